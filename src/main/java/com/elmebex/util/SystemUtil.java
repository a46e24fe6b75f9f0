package com.elmebex.util;

import java.util.Locale;

public class SystemUtil {
    /**
     * A player position in milliseconds as mm:ss, or HH:mm:ss from one hour on.
     */
    public static String getMediaTime(int millis) {
        int s = millis / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
