package com.elmebex.bean;

import javolution.io.Struct;

/**
 * 76-byte request of the older session protocol: 12-byte header (dataLength counts the whole
 * message), then the 32-byte client id and 32-byte device id slots, left empty here.
 */
public class HeadData extends Struct {
    public Unsigned32 dataLength = new Unsigned32();
    public Unsigned16 msgType = new Unsigned16();
    public Unsigned16 event = new Unsigned16();
    public Unsigned16 number = new Unsigned16();
    public Unsigned16 version = new Unsigned16();
    private Unsigned8[] ids = array(new Unsigned8[64]);

    public HeadData(int dataLength, int msgType, int event, int number, int version) {
        this.dataLength.set(dataLength);
        this.msgType.set(msgType);
        this.event.set(event);
        this.number.set(number);
        this.version.set(version);
    }
}
