package com.elmebex.bean;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

/**
 * Sends bytes already built by the caller.
 */
public class OkSendMes implements ISendable {
    private byte[] bytes;

    public OkSendMes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] parse() {
        return bytes;
    }
}
