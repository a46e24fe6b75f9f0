/*
 * Javolution struct laying out a 12-byte header as three unsigned 32-bit fields: code, length and
 * mask.
 */
package com.elmebex.service;

import javolution.io.Struct;

public class HeadProtoBuf extends Struct {
    public Unsigned32 code = new Unsigned32();
    public Unsigned32 length = new Unsigned32();
    public Unsigned32 mask = new Unsigned32();

}
