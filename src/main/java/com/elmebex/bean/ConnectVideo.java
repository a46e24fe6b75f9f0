package com.elmebex.bean;

import javolution.io.Struct;

/**
 * 32-byte head of the 176-byte media request: GUID, two flag bytes, then (aligned to offset 20)
 * the session header whose dataLength counts from offset 20 to the end.
 */
public class ConnectVideo extends Struct {
    public Unsigned8[] uuid = array(new Unsigned8[16]);
    public Unsigned8 def1 = new Unsigned8();
    public Unsigned8 connectTypeU8 = new Unsigned8();
    public Unsigned32 dataLength = new Unsigned32();
    public Unsigned16 msgType = new Unsigned16();
    public Unsigned16 msgName = new Unsigned16();
    public Unsigned16 number = new Unsigned16();
    public Unsigned16 version = new Unsigned16();
}
