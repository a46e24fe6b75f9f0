/*
 * Binds a VideoNineFragment to its inflated layout. It finds three row containers and groups the
 * numbered per-slot views into lists, each in numbered order. It then reads three pixel sizes from
 * resources. unbind undoes the view part by nulling those fields and dropping its own target
 * reference. Binding must happen first, on the UI thread, and unbind may run only once.
 */
package com.elmebex.activity.fragment;

import android.content.Context;
import android.content.res.Resources;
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

public class VideoNineFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null here is how a repeated unbind is
   * detected.
   */
  private VideoNineFragment target;

  @UiThread
  public VideoNineFragment_ViewBinding(VideoNineFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if source has no view with this id or the
    // view is not of the given class. Any id missing from the layout therefore stops binding at
    // that line.
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_video2 = Utils.findRequiredViewAsType(source, R.id.ll_video2, "field 'll_video2'", LinearLayout.class);
    target.ll_video3 = Utils.findRequiredViewAsType(source, R.id.ll_video3, "field 'll_video3'", LinearLayout.class);
    // Index i of this list holds the view whose id ends in i + 1. For example, index 0 is
    // videoPlay1 and index 7 is videoPlay8.
    target.mPlaySurfaceViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.videoPlay1, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay2, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay3, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay4, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay5, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay6, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay7, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay8, "field 'mPlaySurfaceViews'", PlaySurfaceView.class));
    // The lists below follow the same numbering: index 0 is the view with suffix 1 and index 8 the
    // one with suffix 9.
    target.mProgressBars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pbVideo1, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo2, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo3, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo4, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo5, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo6, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo7, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo8, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo9, "field 'mProgressBars'", ProgressBar.class));
    target.fl_videos = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fl_video1, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video2, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video3, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video4, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video5, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video6, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video7, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video8, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video9, "field 'fl_videos'", FrameLayout.class));
    target.fr_sufs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fr_suf1, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf2, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf3, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf4, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf5, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf6, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf7, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf8, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf9, "field 'fr_sufs'", FrameLayout.class));
    target.TvNumbers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.TvNumber1, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber2, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber3, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber4, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber5, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber6, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber7, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber8, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber9, "field 'TvNumbers'", TextView.class));

    Context context = source.getContext();
    Resources res = context.getResources();
    // The field names do not match the resource names. videoHeight takes videoHeight_9,
    // videoHeight_Max takes videoHeight, and videoHeight_l takes videoHeight_l_min.
    target.videoHeight = res.getDimensionPixelSize(R.dimen.videoHeight_9);
    target.videoHeight_Max = res.getDimensionPixelSize(R.dimen.videoHeight);
    // Each value is the dimension scaled for the screen density and rounded to whole pixels.
    target.videoHeight_l = res.getDimensionPixelSize(R.dimen.videoHeight_l_min);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local before clearing it, so the fragment's fields can still be
    // nulled through the local.
    VideoNineFragment target = this.target;
    // A second unbind finds target null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared. The three int size fields keep their values after unbind.
    target.ll_video = null;
    target.ll_video2 = null;
    target.ll_video3 = null;
    target.mPlaySurfaceViews = null;
    target.mProgressBars = null;
    target.fl_videos = null;
    target.fr_sufs = null;
    target.TvNumbers = null;
  }
}
