package com.elmebex.util;

import android.content.Context;

/**
 * The LightLoader spinner that a tap outside or Back also closes; it shows itself.
 */
public class CancelableLightLoader extends LightLoader {

    public CancelableLightLoader(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }
}
