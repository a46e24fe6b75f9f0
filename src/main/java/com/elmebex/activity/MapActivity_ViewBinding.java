/*
 * Butter Knife binding that puts the map activity's title bar and web view into its fields and
 * sets them back to null on a single allowed unbind.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  @UiThread
  public MapActivity_ViewBinding(MapActivity target) {
    // Searches from the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivity_ViewBinding(MapActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws IllegalStateException before the fields are usable.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.mWebView, "field 'wvContent'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapActivity target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The web view itself is not destroyed here; only the activity's reference to it is dropped.
    target.titleBarView = null;
    target.wvContent = null;
  }
}
