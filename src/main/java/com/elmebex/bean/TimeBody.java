package com.elmebex.bean;

import javolution.io.Struct;

/**
 * Track search period in epoch seconds, at offset 76 of the 84-byte request.
 */
public class TimeBody extends Struct {
    public Unsigned32 timeStart = new Unsigned32();
    public Unsigned32 timeStop = new Unsigned32();
}
