/*
 * Butter Knife binding for the locus test activity. The constructor copies the map view, title
 * bar, search row, radio group and four buttons into the activity's fields and sends clicks on
 * five views to onClick. unbind nulls those fields and removes the listeners. A missing or wrongly
 * typed required id throws during construction.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class LocusActivityTest_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and a second unbind then throws.
   */
  private LocusActivityTest target;

  private View viewBtnStartTime;
  private View viewBtnStopTime;
  private View viewbtnDate;
  private View viewbtnPlay;
  private View viewbtnSearch;

  @UiThread
  public LocusActivityTest_ViewBinding(LocusActivityTest target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocusActivityTest_ViewBinding(final LocusActivityTest target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is found as a View, cast when the activity
    // keeps a field, saved for unbind, then given a listener.
    View view;
    // The map view is stored like any other view; nothing here forwards lifecycle calls to it.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);
    target.rgRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgMap, "field 'rgRadioGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.BtnStartTime, "field 'BtnStartTime' and method 'onClick'");
    target.BtnStartTime = Utils.castView(view, R.id.BtnStartTime, "field 'BtnStartTime'", Button.class);
    viewBtnStartTime = view;
    // Clicks posted in the same frame as one already handled are dropped by the debouncing
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls the same onClick, and the activity branches on the clicked view.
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
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'onClick'");
    target.btnDate = Utils.castView(view, R.id.btnDate, "field 'btnDate'", Button.class);
    viewbtnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", Button.class);
    viewbtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btnSearch has a listener but no field in the activity, so unbind only detaches it and nulls
    // nothing on the target for it.
    view = Utils.findRequiredView(source, R.id.btnSearch, "method 'onClick'");
    viewbtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocusActivityTest target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views held in activity fields are nulled here.
    target.mMapView = null;
    target.titleBarView = null;
    target.ll_search = null;
    target.rgRadioGroup = null;
    target.BtnStartTime = null;
    target.BtnStopTime = null;
    target.btnDate = null;
    target.btnPlay = null;

    // The listeners capture target; detaching them lets it be freed.
    viewBtnStartTime.setOnClickListener(null);
    // The private reference is dropped after its listener is removed, so this binding holds no
    // view either.
    viewBtnStartTime = null;
    viewBtnStopTime.setOnClickListener(null);
    viewBtnStopTime = null;
    viewbtnDate.setOnClickListener(null);
    viewbtnDate = null;
    viewbtnPlay.setOnClickListener(null);
    viewbtnPlay = null;
    viewbtnSearch.setOnClickListener(null);
    viewbtnSearch = null;
  }
}
