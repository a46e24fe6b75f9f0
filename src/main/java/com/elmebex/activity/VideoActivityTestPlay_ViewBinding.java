/*
 * Looks up the views of a VideoActivityTestPlay screen under a root view, stores them in the
 * activity's fields and routes clicks on five of them to the activity's OnClick. The constructor
 * does all the lookup and wiring at once. unbind reverses it by nulling the activity's view fields
 * and detaching each listener the constructor attached, and it may succeed only once per binding.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class VideoActivityTestPlay_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private VideoActivityTestPlay target;

  /**
   * Clickable views are kept here as well as in the activity, because iv_back and iv_scr have no
   * activity field and unbind still has to remove their listeners.
   */
  private View viewVideoPlay;
  private View viewIvAudio;
  private View viewIvPlay;
  private View viewIvBack;
  private View viewIvScr;

  @UiThread
  public VideoActivityTestPlay_ViewBinding(VideoActivityTestPlay target) {
    // Uses the activity window's decor view as the search root, so every id below must exist
    // somewhere in the activity's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivityTestPlay_ViewBinding(final VideoActivityTestPlay target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not the
    // stated class. The quoted text names the field or method in that error.
    view = Utils.findRequiredView(source, R.id.videoPlay, "field 'mPlaySurfaceView' and method 'OnClick'");
    target.mPlaySurfaceView = Utils.castView(view, R.id.videoPlay, "field 'mPlaySurfaceView'", SurfaceView.class);
    viewVideoPlay = view;
    // All five listeners forward to the same OnClick, so that method must tell the views apart by
    // the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.ll_title = Utils.findRequiredView(source, R.id.ll_title, "field 'll_title'");
    target.ll_Bottom = Utils.findRequiredView(source, R.id.ll_Bottom, "field 'll_Bottom'");
    view = Utils.findRequiredView(source, R.id.iv_audio, "field 'iv_audio' and method 'OnClick'");
    target.iv_audio = Utils.castView(view, R.id.iv_audio, "field 'iv_audio'", TextView.class);
    viewIvAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.Tvtitle = Utils.findRequiredViewAsType(source, R.id.Tvtitle, "field 'Tvtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'OnClick'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scr, "method 'OnClick'");
    viewIvScr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivityTestPlay target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaySurfaceView = null;
    target.ll_title = null;
    target.ll_Bottom = null;
    target.iv_audio = null;
    target.Tvtitle = null;
    target.iv_play = null;

    // Clearing the listeners means the views no longer reach the activity through the target
    // captured by the anonymous listeners.
    viewVideoPlay.setOnClickListener(null);
    viewVideoPlay = null;
    viewIvAudio.setOnClickListener(null);
    viewIvAudio = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvScr.setOnClickListener(null);
    viewIvScr = null;
  }
}
