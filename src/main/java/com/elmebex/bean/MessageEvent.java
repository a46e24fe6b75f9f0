/*
 * Each constructor sets msg and the event code through the two-argument constructor, then fills
 * only the payload fields its case needs. The other fields stay null, zero or false. A subscriber
 * reads the payload that matches the event code through the getters.
 */
package com.elmebex.bean;

import java.util.List;
import java.util.Map;

/**
 * EventBus event: event is the code the subscribers switch on, the other fields are its payload.
 */
public class MessageEvent {
    private String msg;
    private int event;
    private String deviceId;
    private String ip;
    private int port;
    private int linkId;
    private int index;
    private GpsData mGpsData;
    private List<GpsData> gpsData;
    private boolean flag;
    private List<Devices> deviceAres;
    private Map<String, List<Devices>> devicesCart;
    private byte[] bytes;

    public MessageEvent(String msg, int event) {
        this.msg = msg;
        this.event = event;
    }

    public MessageEvent(String msg, String deviceId, int event) {
        this(msg, event);
        this.deviceId = deviceId;
    }

    /**
     * For stream links, the address, port, link id and index travel together in one event.
     */
    public MessageEvent(String msg, int event, String ip, int port, int linkId, int index) {
        this(msg, event);
        this.ip = ip;
        this.port = port;
        this.linkId = linkId;
        this.index = index;
    }

    /**
     * The GpsData, List, Map and byte[] overloads differ only in their third argument's type, so a
     * bare null passed there is ambiguous to the compiler and needs a cast.
     */
    public MessageEvent(String msg, int event, GpsData mGpsData) {
        this(msg, event);
        this.mGpsData = mGpsData;
    }

    public MessageEvent(String msg, int event, List<GpsData> gpsData, boolean flag) {
        this(msg, event);
        this.gpsData = gpsData;
        this.flag = flag;
    }

    public MessageEvent(String msg, int event, List<Devices> deviceAres) {
        this(msg, event);
        this.deviceAres = deviceAres;
    }

    public MessageEvent(String msg, int event, Map<String, List<Devices>> devicesCart) {
        this(msg, event);
        this.devicesCart = devicesCart;
    }

    /**
     * The array is kept as given, not copied, so later changes by the sender show through
     * getBytes.
     */
    public MessageEvent(String msg, int event, byte[] bytes) {
        this(msg, event);
        this.bytes = bytes;
    }

    public String getMsg() {
        return msg;
    }

    public int getEvent() {
        return event;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getLinkId() {
        return linkId;
    }

    public int getIndex() {
        return index;
    }

    public GpsData getmGpsData() {
        return mGpsData;
    }

    public List<GpsData> getGpsData() {
        return gpsData;
    }

    public List<Devices> getDeviceAres() {
        return deviceAres;
    }

    public Map<String, List<Devices>> getDevicesCart() {
        return devicesCart;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        // Only the scalar fields are printed. The lists, map, single position and bytes are left
        // out, so a logged event stays one short line whatever it carries.
        return "MessageEvent{event=" + event + ", msg=" + msg + ", deviceId=" + deviceId + ", ip=" + ip
                + ", port=" + port + ", linkId=" + linkId + ", index=" + index + ", flag=" + flag + "}";
    }
}
