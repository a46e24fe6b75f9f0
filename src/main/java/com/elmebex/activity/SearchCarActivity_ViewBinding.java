/*
 * Butter Knife binding for the search activity. It copies three text views, the title bar and the
 * list view into the activity's fields, and sends clicks on four text views to the activity's
 * click method. unbind is allowed once; it nulls those fields and detaches the four listeners.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class SearchCarActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbound, which turns a second unbind into an exception.
   */
  private SearchCarActivity target;

  private View viewall;
  private View viewtv_Online;
  private View viewtv_offline;
  private View viewtvGroup;

  @UiThread
  public SearchCarActivity_ViewBinding(SearchCarActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchCarActivity_ViewBinding(final SearchCarActivity target, View source) {
    this.target = target;

    View view;
    // The view with id all goes into the field tv_all; field names follow the activity, not the
    // layout ids.
    view = Utils.findRequiredView(source, R.id.all, "field 'tv_all' and method 'click'");
    target.tv_all = Utils.castView(view, R.id.all, "field 'tv_all'", TextView.class);
    viewall = view;
    // The debouncing listener drops clicks posted in the same frame as one already handled, so a
    // double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four views share click, which branches on the view passed in.
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_Online, "field 'tv_Online' and method 'click'");
    target.tv_Online = Utils.castView(view, R.id.tv_Online, "field 'tv_Online'", TextView.class);
    viewtv_Online = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_offline, "field 'tv_offline' and method 'click'");
    target.tv_offline = Utils.castView(view, R.id.tv_offline, "field 'tv_offline'", TextView.class);
    viewtv_offline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    // A missing or mistyped id throws IllegalStateException here, and the views bound above stay
    // in place.
    target.lvCar = Utils.findRequiredViewAsType(source, R.id.lvCar, "field 'lvCar'", ListView.class);
    // tvGroup gets a listener but no activity field, so unbind only detaches it.
    view = Utils.findRequiredView(source, R.id.tvGroup, "method 'click'");
    viewtvGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCarActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that uses these fields throws NullPointerException instead of
    // reaching stale views.
    target.tv_all = null;
    target.tv_Online = null;
    target.tv_offline = null;
    target.titleBarView = null;
    target.lvCar = null;

    // The listeners capture target; detaching them lets it be freed.
    viewall.setOnClickListener(null);
    viewall = null;
    viewtv_Online.setOnClickListener(null);
    viewtv_Online = null;
    viewtv_offline.setOnClickListener(null);
    viewtv_offline = null;
    viewtvGroup.setOnClickListener(null);
    viewtvGroup = null;
  }
}
