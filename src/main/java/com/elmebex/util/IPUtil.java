package com.elmebex.util;

public class IPUtil {
    /**
     * An IPv4 address held as a big-endian number, first octet in the high byte.
     */
    public static String longToIP(long ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
