/*
 * Binds CommonActivity's title bar by id after its layout is inflated and clears that field again
 * on unbind. The one-argument constructor looks the view up in the activity's decor view.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class CommonActivity_ViewBinding implements Unbinder {
  private CommonActivity target;

  @UiThread
  public CommonActivity_ViewBinding(CommonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonActivity_ViewBinding(CommonActivity target, View source) {
    this.target = target;

    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonActivity target = this.target;
    // A second unbind() throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
  }
}
