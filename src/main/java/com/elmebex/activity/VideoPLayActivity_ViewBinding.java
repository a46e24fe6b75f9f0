/*
 * Binds the surface view, time text and time row of a VideoPLayActivity from a root view into the
 * activity and sends clicks on the surface and the time row to OnclickView. unbind clears those
 * three fields and both listeners, and it throws if called twice.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class VideoPLayActivity_ViewBinding implements Unbinder {
  private VideoPLayActivity target;

  private View viewPlayVideo1;
  private View viewLlTime;

  @UiThread
  public VideoPLayActivity_ViewBinding(VideoPLayActivity target) {
    // Uses the activity window's decor view as the root in which every id must be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPLayActivity_ViewBinding(final VideoPLayActivity target, View source) {
    this.target = target;

    View view;
    // The surface is found, cast to SurfaceView and given the listener as one View object. A
    // missing id or a wrong class throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.play_video1, "field 'mTestSurface1' and method 'OnclickView'");
    target.mTestSurface1 = Utils.castView(view, R.id.play_video1, "field 'mTestSurface1'", SurfaceView.class);
    viewPlayVideo1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickView(p0);
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_Time, "field 'll_Time' and method 'OnclickView'");
    target.ll_Time = Utils.castView(view, R.id.ll_Time, "field 'll_Time'", LinearLayout.class);
    viewLlTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnclickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPLayActivity target = this.target;
    // target doubles as the bound flag, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTestSurface1 = null;
    target.tvTime = null;
    target.ll_Time = null;

    viewPlayVideo1.setOnClickListener(null);
    viewPlayVideo1 = null;
    viewLlTime.setOnClickListener(null);
    viewLlTime = null;
  }
}
