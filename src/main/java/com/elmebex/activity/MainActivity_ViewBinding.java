/*
 * Butter Knife binding that copies seven views from the main activity's layout into its fields,
 * with no click listeners; unbind nulls them again and may be called only once.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing or has another type, so the
    // layout must define all seven ids.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.title_recycler_view = Utils.findRequiredViewAsType(source, R.id.title_recycler_view, "field 'title_recycler_view'", RecyclerView.class);
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.mWebView, "field 'wvContent'", WebView.class);
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    // These two are bound as plain View with no cast, so a view of any type with that id is
    // accepted.
    target.fileState_rel = Utils.findRequiredView(source, R.id.fileState_rel, "field 'fileState_rel'");
    target.rlTree = Utils.findRequiredView(source, R.id.rlTree, "field 'rlTree'");
    target.empty_rel = Utils.findRequiredViewAsType(source, R.id.empty_rel, "field 'empty_rel'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, later use of the fields in the activity throws NullPointerException.
    target.recyclerView = null;
    target.title_recycler_view = null;
    target.wvContent = null;
    target.titleBarView = null;
    target.fileState_rel = null;
    target.rlTree = null;
    target.empty_rel = null;
  }
}
