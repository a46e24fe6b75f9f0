/*
 * Converts dip to pixels by screen density, rounding half away from zero.
 */
package com.elmebex.util;

import android.content.Context;

public class SizeFactory {
    public static int dip2Px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + (dip < 0 ? -0.5f : 0.5f));
    }
}
