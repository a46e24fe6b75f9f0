/*
 * Binds the views of a VideoActivityTest screen. The constructor finds each view by id under a
 * root view, assigns it to the matching activity field and sends clicks on six frame views to the
 * activity's onClick. unbind undoes this by nulling the activity's fields and removing those six
 * listeners, and it may run only once per binding.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;
import com.elmebex.common.TitleBarView;

public class VideoActivityTest_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private VideoActivityTest target;

  /**
   * Views that carry listeners are kept so unbind can reach fr_voice, which has no activity field,
   * as well as the five that do.
   */
  private View viewFrRec;
  private View viewFrPlay;
  private View viewFrScr;
  private View viewFrAduio;
  private View viewFrVh;
  private View viewFrVoice;

  @UiThread
  public VideoActivityTest_ViewBinding(VideoActivityTest target) {
    // Searches the activity window's decor view, so each id below must be present in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivityTest_ViewBinding(final VideoActivityTest target, View source) {
    this.target = target;

    View view;
    // Views that only need a field use findRequiredViewAsType, which finds and type-checks in one
    // call and throws if the id is absent or of another class.
    target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
    // Clickable views are found once and then cast, so the same View object both fills the field
    // and receives the listener.
    view = Utils.findRequiredView(source, R.id.fr_rec, "field 'frRec' and method 'onClick'");
    target.frRec = Utils.castView(view, R.id.fr_rec, "field 'frRec'", FrameLayout.class);
    viewFrRec = view;
    // Every listener calls the same onClick with the clicked view, so that method tells the six
    // frames apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_play, "field 'frPlay' and method 'onClick'");
    target.frPlay = Utils.castView(view, R.id.fr_play, "field 'frPlay'", FrameLayout.class);
    viewFrPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_scr, "field 'frScr' and method 'onClick'");
    target.frScr = Utils.castView(view, R.id.fr_scr, "field 'frScr'", FrameLayout.class);
    viewFrScr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_aduio, "field 'frAduio' and method 'onClick'");
    target.frAduio = Utils.castView(view, R.id.fr_aduio, "field 'frAduio'", FrameLayout.class);
    viewFrAduio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_vh, "field 'frVh' and method 'onClick'");
    target.frVh = Utils.castView(view, R.id.fr_vh, "field 'frVh'", FrameLayout.class);
    viewFrVh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ll_action = Utils.findRequiredViewAsType(source, R.id.ll_action, "field 'll_action'", LinearLayout.class);
    target.imAudio = Utils.findRequiredViewAsType(source, R.id.imAudio, "field 'imAudio'", ImageView.class);
    target.ivRec = Utils.findRequiredViewAsType(source, R.id.ivRec, "field 'ivRec'", ImageView.class);
    target.imVideo = Utils.findRequiredViewAsType(source, R.id.imVideo, "field 'imVideo'", ImageView.class);
    // fr_voice is bound only for its click. Its description names just the method, so a missing id
    // is reported against onClick.
    view = Utils.findRequiredView(source, R.id.fr_voice, "method 'onClick'");
    viewFrVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivityTest target = this.target;
    // A second unbind finds target null and throws instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBarView = null;
    target.frRec = null;
    target.frPlay = null;
    target.frScr = null;
    target.frAduio = null;
    target.frVh = null;
    target.ll_action = null;
    target.imAudio = null;
    target.ivRec = null;
    target.imVideo = null;

    // Removing the listeners stops the views from reaching the activity through the captured
    // target.
    viewFrRec.setOnClickListener(null);
    viewFrRec = null;
    viewFrPlay.setOnClickListener(null);
    viewFrPlay = null;
    viewFrScr.setOnClickListener(null);
    viewFrScr = null;
    viewFrAduio.setOnClickListener(null);
    viewFrAduio = null;
    viewFrVh.setOnClickListener(null);
    viewFrVh = null;
    viewFrVoice.setOnClickListener(null);
    viewFrVoice = null;
  }
}
