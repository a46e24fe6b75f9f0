/*
 * Login request for an OkSocket connection: each parse call builds fresh login bytes from the
 * stored name and password through LoginData.
 */
package com.elmebex.bean;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

/**
 * Login request sent when an OkSocket connection opens.
 */
public class OkSend implements ISendable {
    private String name;
    private String password;

    public OkSend(String name, String password) {
        this.name = name;
        this.password = password;
    }

    @Override
    public byte[] parse() {
        return new LoginData(name, password).getLogin();
    }
}
