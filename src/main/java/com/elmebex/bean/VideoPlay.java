package com.elmebex.bean;

import javolution.io.Struct;

/**
 * Live play block at offset 96 of the media request: request type, stream type, channel and the
 * link id (at 4).
 */
public class VideoPlay extends Struct {
    public Unsigned8 type = new Unsigned8();
    public Unsigned8 videoType = new Unsigned8();
    public Unsigned8 channel = new Unsigned8();
    public Unsigned32 linkId = new Unsigned32();
}
