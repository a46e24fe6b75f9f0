package com.elmebex.bean;

import javolution.io.Struct;

/**
 * Playback block at offset 96 of the media request: command, file type, channel, then start and
 * stop time (epoch seconds) and the link id at 4, 8 and 12.
 */
public class VideoHistoryPlay extends Struct {
    public Unsigned8 command = new Unsigned8();
    public Unsigned8 type = new Unsigned8();
    public Unsigned8 channel = new Unsigned8();
    public Unsigned32 startTime = new Unsigned32();
    public Unsigned32 stopTime = new Unsigned32();
    public Unsigned32 linkId = new Unsigned32();
}
