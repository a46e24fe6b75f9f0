package com.elmebex.bean;

import java.io.Serializable;

/**
 * A vehicle of the device tree (state "1" online, "0" offline), or the home counts holder.
 */
public class Device implements Serializable {
    public String deviceId;
    public String deviceName;
    public String text;
    public String iconCls;
    public String state;
    public String group;
    public String onlineNumber;
    public String offlineNumber;
    public String alarNumber;
}
