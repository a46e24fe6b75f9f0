/*
 * Binds a VideoOneFragment to its inflated layout, with one required view per field; each list
 * field holds a single view. unbind nulls those fields and throws if called again.
 */
package com.elmebex.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.activity.PlaySurfaceView;

public class VideoOneFragment_ViewBinding implements Unbinder {
  private VideoOneFragment target;

  @UiThread
  public VideoOneFragment_ViewBinding(VideoOneFragment target, View source) {
    this.target = target;

    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    // Each list has one element, so index 0 is the only valid position. Code that indexes these
    // lists must not assume more slots.
    target.mPlaySurfaceViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.videoPlay1, "field 'mPlaySurfaceViews'", PlaySurfaceView.class));
    target.mProgressBars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pbVideo1, "field 'mProgressBars'", ProgressBar.class));
    target.fl_videos = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fl_video1, "field 'fl_videos'", FrameLayout.class));
    target.fr_sufs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fr_suf1, "field 'fr_sufs'", FrameLayout.class));
    target.TvNumbers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.TvNumber1, "field 'TvNumbers'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoOneFragment target = this.target;
    // A repeated unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_video = null;
    target.mPlaySurfaceViews = null;
    target.mProgressBars = null;
    target.fl_videos = null;
    target.fr_sufs = null;
    target.TvNumbers = null;
  }
}
