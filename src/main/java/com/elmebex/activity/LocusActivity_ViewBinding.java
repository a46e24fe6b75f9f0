/*
 * Butter Knife binding for the locus activity. It copies the search row, title bar, web view,
 * radio group, seek bar and six buttons from the layout into the activity's fields, and routes
 * clicks on the six buttons to onClick. The constructor is marked for the UI thread. unbind may
 * run once; it nulls the eleven fields and removes the six listeners, so neither side keeps the
 * other's views.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class LocusActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value makes a repeat unbind throw.
   */
  private LocusActivity target;

  /**
   * Each of these six keeps a clickable view only so unbind can detach its listener.
   */
  private View viewbtnSearch;
  private View viewbtnAnimation;
  private View viewbtnPlay;
  private View viewbtnDate;
  private View viewBtnStartTime;
  private View viewBtnStopTime;

  @UiThread
  public LocusActivity_ViewBinding(LocusActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocusActivity_ViewBinding(final LocusActivity target, View source) {
    this.target = target;

    // The local view carries each clickable lookup through the find, cast, save and listener
    // steps.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view is of
    // another type, so the layout must contain every id bound here.
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    viewbtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      // The debouncing listener ignores clicks posted in the same frame as one already handled.
      @Override
      public void doClick(View p0) {
        // All six buttons share onClick, and the activity tells them apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAnimation, "field 'btnAnimation' and method 'onClick'");
    target.btnAnimation = Utils.castView(view, R.id.btnAnimation, "field 'btnAnimation'", Button.class);
    viewbtnAnimation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The web view is bound between buttons. The order only matters when a lookup fails, because
    // the fields bound earlier stay set.
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.mWebView, "field 'wvContent'", WebView.class);
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", Button.class);
    viewbtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'onClick'");
    target.btnDate = Utils.castView(view, R.id.btnDate, "field 'btnDate'", Button.class);
    viewbtnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.BtnStartTime, "field 'BtnStartTime' and method 'onClick'");
    target.BtnStartTime = Utils.castView(view, R.id.BtnStartTime, "field 'BtnStartTime'", Button.class);
    viewBtnStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.BtnStopTime, "field 'BtnStopTime' and method 'onClick'");
    target.BtnStopTime = Utils.castView(view, R.id.BtnStopTime, "field 'BtnStopTime'", Button.class);
    viewBtnStopTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rgRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgMap, "field 'rgRadioGroup'", RadioGroup.class);
    // The field named maxSpeed holds the SeekBar with id timeline; field names here follow the
    // activity, not the layout ids.
    target.maxSpeed = Utils.findRequiredViewAsType(source, R.id.timeline, "field 'maxSpeed'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocusActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's fields are null, so code that touches them once unbound throws
    // NullPointerException.
    target.ll_search = null;
    target.titleBarView = null;
    target.btnSearch = null;
    target.btnAnimation = null;
    target.wvContent = null;
    target.btnPlay = null;
    target.btnDate = null;
    target.BtnStartTime = null;
    target.BtnStopTime = null;
    target.rgRadioGroup = null;
    target.maxSpeed = null;

    // The listeners capture target; detaching them lets it be freed.
    viewbtnSearch.setOnClickListener(null);
    // Dropping the saved view as well leaves this binding holding no view.
    viewbtnSearch = null;
    viewbtnAnimation.setOnClickListener(null);
    viewbtnAnimation = null;
    viewbtnPlay.setOnClickListener(null);
    viewbtnPlay = null;
    viewbtnDate.setOnClickListener(null);
    viewbtnDate = null;
    viewBtnStartTime.setOnClickListener(null);
    viewBtnStartTime = null;
    viewBtnStopTime.setOnClickListener(null);
    viewBtnStopTime = null;
  }
}
