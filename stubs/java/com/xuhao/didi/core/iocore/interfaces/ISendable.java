// Working replacement, written from the app's calls, of OkSocket's ISendable: a message the client writes.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    /** The bytes written to the socket. */
    byte[] parse();
}
