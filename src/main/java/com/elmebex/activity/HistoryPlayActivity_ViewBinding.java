/*
 * Butter Knife binding that fills the history-play activity's view fields from its layout and
 * sends clicks on six buttons to the activity's onClick. The constructor looks up each view by id,
 * throws when a required id is missing or has the wrong type, and keeps the clickable views in
 * private fields. It also reads a string array and a string resource into the activity. unbind
 * reverses this once: it nulls the activity's view fields and detaches every listener it attached.
 */
package com.elmebex.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class HistoryPlayActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value here marks the binding as spent.
   */
  private HistoryPlayActivity target;

  /**
   * These six are kept only so unbind can remove their listeners; the activity's own fields are
   * nulled separately.
   */
  private View viewbtnChannel;
  private View viewbtnSearch;
  private View viewBtnStartTime;
  private View viewBtnStopTime;
  private View viewbtnDate;
  private View viewbtnType;

  @UiThread
  public HistoryPlayActivity_ViewBinding(HistoryPlayActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryPlayActivity_ViewBinding(final HistoryPlayActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found as a plain View, cast for the activity's field,
    // saved for unbind, then given a listener.
    View view;
    // Lookups run in order; if an id is absent, an IllegalStateException stops the constructor,
    // and the fields bound so far stay set with their listeners attached.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    view = Utils.findRequiredView(source, R.id.btnChannel, "field 'btnChannel' and method 'onClick'");
    target.btnChannel = Utils.castView(view, R.id.btnChannel, "field 'btnChannel'", Button.class);
    viewbtnChannel = view;
    // The debouncing listener drops further clicks posted in the same frame, so a fast double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six buttons share onClick, which must tell them apart by the view passed in.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    viewbtnSearch = view;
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
    view = Utils.findRequiredView(source, R.id.btnDate, "field 'btnDate' and method 'onClick'");
    target.btnDate = Utils.castView(view, R.id.btnDate, "field 'btnDate'", Button.class);
    viewbtnDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnType, "field 'btnType' and method 'onClick'");
    target.btnType = Utils.castView(view, R.id.btnType, "field 'btnType'", Button.class);
    viewbtnType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_search = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'll_search'", LinearLayout.class);

    // The resources come from the source view's context, which is the activity's window when the
    // one-argument constructor is used.
    Context context = source.getContext();
    Resources res = context.getResources();
    // These are resource values, not views, so unbind leaves them in place.
    target.RecType = res.getStringArray(R.array.video_array);
    target.chs = res.getString(R.string.channels);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryPlayActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, any later use of the fields in the activity throws
    // NullPointerException instead of touching a stale view.
    target.recyclerView = null;
    target.titleBarView = null;
    target.btnChannel = null;
    target.btnSearch = null;
    target.BtnStartTime = null;
    target.BtnStopTime = null;
    target.btnDate = null;
    target.btnType = null;
    target.ll_search = null;

    // The listeners capture target; detaching them lets it be freed.
    viewbtnChannel.setOnClickListener(null);
    viewbtnChannel = null;
    viewbtnSearch.setOnClickListener(null);
    viewbtnSearch = null;
    viewBtnStartTime.setOnClickListener(null);
    viewBtnStartTime = null;
    viewBtnStopTime.setOnClickListener(null);
    viewBtnStopTime = null;
    viewbtnDate.setOnClickListener(null);
    viewbtnDate = null;
    viewbtnType.setOnClickListener(null);
    viewbtnType = null;
  }
}
