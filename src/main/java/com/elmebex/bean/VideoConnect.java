package com.elmebex.bean;

import java.util.Date;

/**
 * Time of the last frame of one video channel, for the reconnect watchdog.
 */
public class VideoConnect {
    public Date date;
    public int index;
    public int count;

    public VideoConnect(Date date, int index, int count) {
        this.date = date;
        this.index = index;
        this.count = count;
    }

    @Override
    public String toString() {
        return "VideoConnect{date=" + date + ", index=" + index + ", count=" + count + "}";
    }
}
