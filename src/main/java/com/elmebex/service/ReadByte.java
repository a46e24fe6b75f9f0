package com.elmebex.service;

/**
 * One message from Decoder: the header's code and the raw protobuf body.
 */
public class ReadByte {
    public int type;
    public byte[] content;
}
