package com.elmebex.bean;

import java.io.Serializable;

/**
 * A GPS point of a device; also carries the track server address (ip, port).
 */
public class GpsData implements Serializable {
    public String deviceId;
    public String deviceName;
    public String clienId;
    public String clienName;
    public String latitude;
    public String longitude;
    public String direction;
    public String speed;
    public String height;
    public String dateTime;
    public String date;
    public String km;
    public byte ns;
    public byte ew;
    public String[] Alarms;
    public String[] Status;
    public String alarmStr;
    public String address;
    public String ip;
    public int port;
}
