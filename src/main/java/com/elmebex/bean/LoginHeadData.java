package com.elmebex.bean;

import javolution.io.Struct;

/**
 * 76-byte message of the older session protocol: 12-byte header, then two 32-byte slots that
 * carry the user name and password of a login.
 */
public class LoginHeadData extends Struct {
    public Unsigned32 dataLength = new Unsigned32();
    public Unsigned16 msgType = new Unsigned16();
    public Unsigned16 event = new Unsigned16();
    public Unsigned16 number = new Unsigned16();
    public Unsigned16 version = new Unsigned16();
    public UTF8String user = new UTF8String(32);
    public UTF8String password = new UTF8String(32);
}
