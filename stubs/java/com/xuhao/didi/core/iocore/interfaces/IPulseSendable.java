// Working replacement, written from the app's calls, of OkSocket's IPulseSendable: the heartbeat message.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
