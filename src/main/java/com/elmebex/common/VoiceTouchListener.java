package com.elmebex.common;

import android.view.View;

/**
 * Touches of RecDialog's talk button, and the dialog's closing.
 */
public interface VoiceTouchListener extends View.OnTouchListener {
    void dismiss();
}
