/*
 * Connects a HomeFragment to its layout in two groups. Eleven text, layout and web views are
 * assigned to fields. Thirteen views get a click listener that calls the single onViewClicked
 * method with the tapped view, so that method has to tell them apart by the view it receives. None
 * of the thirteen is stored in a fragment field, so each one is held here instead, and unbind uses
 * those fields to remove the listeners. The constructor runs after the layout is inflated, and
 * unbind runs only once.
 */
package com.elmebex.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Each view* field holds one clicked view from the constructor until unbind removes its listener
   * and clears the field.
   */
  private View viewiv_close;
  private View viewinfo;
  private View viewivSelect;
  private View viewtts;
  private View viewvideo;
  private View viewplayBack;
  private View viewtrack;
  private View viewa;
  private View viewb;
  private View viewc;
  /**
   * viewOnline, viewOffline and viewAlarm hold the clickable Online, Offline and Alarm views.
   * These ids are separate from the tv_Online, tv_offline and tv_Alarm text fields.
   */
  private View viewOnline;
  private View viewOffline;
  private View viewAlarm;

  /**
   * The UiThread mark says the constructor and its setOnClickListener calls belong on the main
   * thread.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Field names follow the fragment's own, not the ids: the view with id deviceName is stored in
    // Tv_DeviceName.
    target.Tv_DeviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'Tv_DeviceName'", TextView.class);
    target.tv_Online = Utils.findRequiredViewAsType(source, R.id.tv_Online, "field 'tv_Online'", TextView.class);
    target.tv_offline = Utils.findRequiredViewAsType(source, R.id.tv_offline, "field 'tv_offline'", TextView.class);
    target.tv_Alarm = Utils.findRequiredViewAsType(source, R.id.tv_Alarm, "field 'tv_Alarm'", TextView.class);
    target.llDeviceView = Utils.findRequiredViewAsType(source, R.id.llDeviceView, "field 'llDeviceView'", LinearLayout.class);
    // mWebView must be a WebView in the layout; with any other class the typed lookup throws.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.mWebView, "field 'mWebView'", WebView.class);
    target.alarm = Utils.findRequiredViewAsType(source, R.id.alarm, "field 'alarm'", TextView.class);
    target.Time = Utils.findRequiredViewAsType(source, R.id.Time, "field 'Time'", TextView.class);
    target.Speed = Utils.findRequiredViewAsType(source, R.id.Speed, "field 'Speed'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    // The clicked views are looked up without a type, because only setOnClickListener, which every
    // View has, is needed.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewiv_close = view;
    // Each listener is a separate DebouncingOnClickListener, but all of them pass the tapped view
    // p0 on to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.info, "method 'onViewClicked'");
    viewinfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSelect, "method 'onViewClicked'");
    viewivSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tts, "method 'onViewClicked'");
    viewtts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video, "method 'onViewClicked'");
    viewvideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.playBack, "method 'onViewClicked'");
    viewplayBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.track, "method 'onViewClicked'");
    viewtrack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Ids a, b and c are bound like the others, each to onViewClicked.
    view = Utils.findRequiredView(source, R.id.a, "method 'onViewClicked'");
    viewa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.b, "method 'onViewClicked'");
    viewb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.c, "method 'onViewClicked'");
    viewc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.Online, "method 'onViewClicked'");
    viewOnline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.Offline, "method 'onViewClicked'");
    viewOffline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.Alarm, "method 'onViewClicked'");
    viewAlarm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Unbind runs once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before any field, so if a later step threw, a repeat call would still hit
    // the guard.
    this.target = null;

    // The eleven typed fields are nulled first and the thirteen listeners are removed after;
    // neither group depends on the other.
    target.Tv_DeviceName = null;
    target.tv_Online = null;
    target.tv_offline = null;
    target.tv_Alarm = null;
    target.llDeviceView = null;
    target.mWebView = null;
    target.alarm = null;
    target.Time = null;
    target.Speed = null;
    target.address = null;
    target.status = null;

    // The listeners capture target; detaching them lets it be freed.
    viewiv_close.setOnClickListener(null);
    // Each held view is nulled right after its listener is removed, so this object drops its own
    // view references as well.
    viewiv_close = null;
    viewinfo.setOnClickListener(null);
    viewinfo = null;
    viewivSelect.setOnClickListener(null);
    viewivSelect = null;
    viewtts.setOnClickListener(null);
    viewtts = null;
    viewvideo.setOnClickListener(null);
    viewvideo = null;
    viewplayBack.setOnClickListener(null);
    viewplayBack = null;
    viewtrack.setOnClickListener(null);
    viewtrack = null;
    viewa.setOnClickListener(null);
    viewa = null;
    viewb.setOnClickListener(null);
    viewb = null;
    viewc.setOnClickListener(null);
    viewc = null;
    viewOnline.setOnClickListener(null);
    viewOnline = null;
    viewOffline.setOnClickListener(null);
    viewOffline = null;
    viewAlarm.setOnClickListener(null);
    viewAlarm = null;
  }
}
