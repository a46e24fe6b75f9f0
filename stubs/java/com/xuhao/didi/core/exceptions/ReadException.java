// Working replacement, written from the app's calls, of OkSocket's ReadException: a packet that breaks the protocol.
package com.xuhao.didi.core.exceptions;

public class ReadException extends RuntimeException {
    public ReadException(String message) {
        super(message);
    }
}
