package com.elmebex.activity;

import com.elmebex.common.WjApplication;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

/**
 * One LibVLC engine for the app, made on first use with the given options (none when null).
 */
public class LibVLCUtil {
    private static LibVLC libVLC = null;

    public static synchronized LibVLC getLibVLC(ArrayList<String> options) {
        if (libVLC == null) {
            libVLC = new LibVLC(WjApplication.getInstance(), options == null ? new ArrayList<String>() : options);
        }
        return libVLC;
    }
}
