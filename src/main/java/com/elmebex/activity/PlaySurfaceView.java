/*
 * A SurfaceView that registers itself as its own holder's callback and forwards each newly created
 * surface to an optional listener.
 */
package com.elmebex.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * One channel's picture. Each time its surface is created (first layout, or shown again after
 * being hidden) the holder goes to the callBack, which starts that channel's stream.
 */
public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface callBack {
        void callBackSurface(SurfaceHolder holder);
    }

    /**
     * Null until setCall; a surface created before then is not reported, only the next one.
     */
    private callBack mCallBack;
    private SurfaceHolder mSurfaceHolder;

    public PlaySurfaceView(Context context) {
        this(context, null);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The holder exists before its surface does, so adding the callback here catches the first
        // creation.
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
    }

    public void setCall(callBack call) {
        mCallBack = call;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the holder that was last created, so getSurfaceHolder returns it.
        mSurfaceHolder = holder;
        if (mCallBack != null) {
            mCallBack.callBackSurface(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
