/*
 * Resolves string and color resource ids through the WjApplication instance, so callers need no
 * Context of their own.
 */
package com.elmebex.util;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.elmebex.common.WjApplication;

public class ResourceUtil {
    public static String getString(@StringRes  int strId) {
        return WjApplication.getInstance().getResources().getString(strId);
    }

    public static int getColor(@ColorRes int colorId) {
        return ContextCompat.getColor(WjApplication.getInstance(), colorId);
    }
}
