// Working replacement, written from the app's calls, of EpMedia's Jni.FileUtils: file sizes as text.
package Jni;

import java.text.DecimalFormat;

public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** e.g. 1536 -> "1.50KB"; unit forces one of B, KB, MB, GB, TB, null picks the largest that keeps the value >= 1. */
    public static String sizeValueToString(long size, String unit) {
        int i = 0;
        double value = size;
        while (unit == null ? value >= 1024 && i < UNITS.length - 1 : !UNITS[i].equalsIgnoreCase(unit) && i < UNITS.length - 1) {
            value /= 1024;
            i++;
        }
        return new DecimalFormat("0.00").format(value) + UNITS[i];
    }
}
