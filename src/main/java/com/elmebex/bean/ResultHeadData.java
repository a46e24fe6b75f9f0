package com.elmebex.bean;

import javolution.io.Struct;

/**
 * 76-byte reply header of the older session protocol: dataLength (whole message), msgType,
 * event (0 = success), tag (the request's command number) and version, then the client id and
 * device id slots.
 */
public class ResultHeadData extends Struct {
    public Unsigned32 dataLength = new Unsigned32();
    public Unsigned16 msgType = new Unsigned16();
    public Unsigned16 event = new Unsigned16();
    public Unsigned16 tag = new Unsigned16();
    public Unsigned16 version = new Unsigned16();
    private Unsigned8[] ids = array(new Unsigned8[64]);
}
