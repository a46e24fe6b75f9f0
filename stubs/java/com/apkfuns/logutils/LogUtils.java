// Working replacement, written from the app's calls, of LogUtils: writes to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

import java.util.IllegalFormatException;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * In this stub, objects other than a Throwable become String.valueOf; LogUtils itself prints
     * arrays, collections and maps element by element.
     */
    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) return String.valueOf(format);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
