package com.elmebex.common;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a single tap from a double tap: presses are counted, and 300 ms after the first one the
 * count decides which callback runs. It never consumes the touch, so the screen still sees the
 * whole gesture (for example a swipe).
 */
public class PopuClickListener implements View.OnTouchListener {

    public interface MyClickCallBack {
        void oneClick(View v, MotionEvent event);

        void doubleClick(View v, MotionEvent event);
    }

    private static final int TIMEOUT = 300;
    private final MyClickCallBack myClickCallBack;
    private final Handler handler = new Handler();
    private int clickCount = 0;

    public PopuClickListener(MyClickCallBack myClickCallBack) {
        this.myClickCallBack = myClickCallBack;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                final MotionEvent down = MotionEvent.obtain(event);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (clickCount == 1) {
                            myClickCallBack.oneClick(v, down);
                        } else {
                            myClickCallBack.doubleClick(v, down);
                        }
                        clickCount = 0;
                        down.recycle();
                    }
                }, TIMEOUT);
            }
        }
        return false;
    }
}
