/*
 * Binds a VideoFourFragment to its inflated layout. The constructor looks up each required view by
 * id, casts it and stores it on the fragment, with the numbered per-slot views grouped into lists;
 * it then reads two pixel sizes from resources. unbind undoes the view part by nulling those
 * fields and dropping its own target reference. Binding must happen first, on the UI thread, and
 * unbind may run only once.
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

public class VideoFourFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null here is how a second unbind is detected.
   */
  private VideoFourFragment target;

  @UiThread
  public VideoFourFragment_ViewBinding(VideoFourFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if source has no view with this id or the
    // view is not of the given class, so a layout missing any id below stops binding at that
    // point.
    target.ll_video = Utils.findRequiredViewAsType(source, R.id.ll_video, "field 'll_video'", LinearLayout.class);
    target.ll_video2 = Utils.findRequiredViewAsType(source, R.id.ll_video2, "field 'll_video2'", LinearLayout.class);
    // List order follows argument order, so index 0 holds the view with id videoPlay1 and index 3
    // the one with videoPlay4. The same index picks the matching views in the other lists.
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

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize scales the dimension for the screen density and rounds it to whole
    // pixels.
    target.videoHeight = res.getDimensionPixelSize(R.dimen.videoHeight);
    target.videoHeight_l = res.getDimensionPixelSize(R.dimen.videoHeight_l);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local first so the field can be cleared while the views are still
    // being released.
    VideoFourFragment target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_video = null;
    target.ll_video2 = null;
    // Only view references are cleared; the int size fields keep their values.
    target.mPlaySurfaceViews = null;
    target.mProgressBars = null;
    target.fl_videos = null;
    target.fr_sufs = null;
    target.TvNumbers = null;
  }
}
