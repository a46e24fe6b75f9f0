/*
 * Binds VideoFourFragmentTest's view fields to views found by id under a source view, and clears
 * them again on unbind. Each group of four ids numbered 1 to 4 becomes a list in that order, so
 * index i in mPlaySurfaceViews, mProgressBars, fl_videos, fr_sufs and TvNumbers all comes from the
 * ids numbered i+1. Two dimension values are read once at bind time.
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

public class VideoFourFragmentTest_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private VideoFourFragmentTest target;

  @UiThread
  public VideoFourFragmentTest_ViewBinding(VideoFourFragmentTest target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // quoted field name goes into that message.
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_video2 = Utils.findRequiredViewAsType(source, R.id.ll_video2, "field 'll_video2'", LinearLayout.class);
    // Four lookups per list; any one failing throws before the field is assigned.
    target.mPlaySurfaceViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.videoPlay1, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay2, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay3, "field 'mPlaySurfaceViews'", PlaySurfaceView.class), 
        Utils.findRequiredViewAsType(source, R.id.videoPlay4, "field 'mPlaySurfaceViews'", PlaySurfaceView.class));
    target.mProgressBars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.pbVideo1, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo2, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo3, "field 'mProgressBars'", ProgressBar.class), 
        Utils.findRequiredViewAsType(source, R.id.pbVideo4, "field 'mProgressBars'", ProgressBar.class));
    target.fl_videos = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fl_video1, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video2, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video3, "field 'fl_videos'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fl_video4, "field 'fl_videos'", FrameLayout.class));
    target.fr_sufs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.fr_suf1, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf2, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf3, "field 'fr_sufs'", FrameLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.fr_suf4, "field 'fr_sufs'", FrameLayout.class));
    target.TvNumbers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.TvNumber1, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber2, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber3, "field 'TvNumbers'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.TvNumber4, "field 'TvNumbers'", TextView.class));

    // Both dimensions are read in whole pixels from the source view's resources.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.videoHeight = res.getDimensionPixelSize(R.dimen.videoHeight);
    target.videoHeight_l = res.getDimensionPixelSize(R.dimen.videoHeight_l);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFourFragmentTest target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; videoHeight and videoHeight_l are plain numbers and keep
    // their values.
    target.ll_video = null;
    target.ll_video2 = null;
    target.mPlaySurfaceViews = null;
    target.mProgressBars = null;
    target.fl_videos = null;
    target.fr_sufs = null;
    target.TvNumbers = null;
  }
}
