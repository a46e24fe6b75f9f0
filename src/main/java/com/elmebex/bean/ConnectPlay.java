package com.elmebex.bean;

import javolution.io.Struct;

/**
 * 12-byte header of a track server request; client id follows at 12, device id at 44.
 */
public class ConnectPlay extends Struct {
    public Unsigned32 dataLength = new Unsigned32();
    public Unsigned16 msgType = new Unsigned16();
    public Unsigned16 msgName = new Unsigned16();
    public Unsigned16 number = new Unsigned16();
    public Unsigned16 version = new Unsigned16();
}
