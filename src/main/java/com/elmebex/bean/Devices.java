package com.elmebex.bean;

import java.io.File;
import java.io.Serializable;

/**
 * A row of the file lists: a directory (group), a device channel, a recorded file on the device
 * or a local recording.
 */
public class Devices implements Serializable {
    public String deviceId;
    public String deviceName;
    public String deviceAre;
    public byte maxConnect;
    public int online;
    public FileType fileType;
    public String str;
    public String location;
    public String startTime;
    public String stopTime;
    public String type;
    public int typeFile;
    public int avType;
    public int channel;
    public File file;

    public Devices() {
    }

    /**
     * A directory entry of the file list reply.
     */
    public Devices(String deviceName, String deviceId, int online) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.online = online;
        this.fileType = FileType.directory;
    }
}
