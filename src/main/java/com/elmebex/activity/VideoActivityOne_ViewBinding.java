/*
 * Connects VideoActivityOne to its layout. The constructor looks up the title bar, the action bar,
 * three icons and six tappable frames, and stores all but the voice frame in the activity's
 * fields. It also routes taps on the six frames to the activity's single onClick, keeping each
 * tapped view in a private field so unbind can detach its listener. unbind must run once, after
 * construction; it nulls the activity's fields and the listeners, and a second call throws.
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

public class VideoActivityOne_ViewBinding implements Unbinder {
    private VideoActivityOne target;

    private View viewFrRec;
    private View viewFrPlay;
    private View viewFrScr;
    private View viewFrAduio;
    private View viewFrVh;
    private View viewFrVoice;

    @UiThread
    public VideoActivityOne_ViewBinding(VideoActivityOne target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoActivityOne_ViewBinding(final VideoActivityOne target, View source) {
        this.target = target;

        target.titleBarView = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBarView'", TitleBarView.class);
        View view;
        // findRequiredView throws an exception naming the field and method when the id is missing;
        // castView then checks that the view is a FrameLayout.
        view =Utils.findRequiredView(source, R.id.fr_rec, "field 'frRec' and method 'onClick'");
        target.frRec = Utils.castView(view, R.id.fr_rec, "field 'frRec'", FrameLayout.class);
        viewFrRec = view;
        // DebouncingOnClickListener ignores a tap that arrives while an earlier debounced tap is
        // still being handled; otherwise it calls the activity.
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
        // The voice frame has no field in the activity; it is kept here only so unbind can remove
        // its listener.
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
        VideoActivityOne target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail at the check above.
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

        // Removing the listeners drops their references to the activity, which would otherwise
        // stay reachable through the views.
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
