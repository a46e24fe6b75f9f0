/*
 * Connects VLCPlayerActivity to its layout: the constructor looks up the seek bar, the two time
 * labels and the play image and stores them in the activity's fields, then sends taps on the
 * full-screen button to onclickBtn. unbind undoes both steps, so it must run once, after
 * construction, and leaves those fields null.
 */
package com.elmebex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elmebex.R;

public class VLCPlayerActivity_ViewBinding implements Unbinder {
    private VLCPlayerActivity target;

    private View viewIbFullScreen;

    @UiThread
    public VLCPlayerActivity_ViewBinding(VLCPlayerActivity target) {
        // With no root given, the search starts at the window's decor view, so the activity's
        // content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VLCPlayerActivity_ViewBinding(final VLCPlayerActivity target, View source) {
        this.target = target;

        target.seekBarTime = Utils.findRequiredViewAsType(source, R.id.seekBarTime, "field 'seekBarTime'", SeekBar.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tvTotalTime, "field 'tvTotalTime'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tvCurrentTime, "field 'tvCurrentTime'", TextView.class);
        target.imgPlay = Utils.findRequiredViewAsType(source, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
        // Only the listener needs this view, so it is kept here instead of in the activity, and
        // unbind uses it to detach the listener.
        viewIbFullScreen = Utils.findRequiredView(source, R.id.ib_full_screen, "method 'onclickBtn'");
        viewIbFullScreen.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onclickBtn(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VLCPlayerActivity target = this.target;
        // A second call fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBarTime = null;
        target.tvTotalTime = null;
        target.tvCurrentTime = null;
        target.imgPlay = null;

        viewIbFullScreen.setOnClickListener(null);
        viewIbFullScreen = null;
    }
}
