package com.elmebex.bean;

import com.elmebex.util.Utils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

/**
 * Heartbeat of the older session protocol; the server answers with number 200.
 */
public class PulseData implements IPulseSendable {

    @Override
    public byte[] parse() {
        return Utils.conver(new HeadData(76, 0, 40002, 200, 256).getByteBuffer());
    }
}
