/*
 * Fills a LoginHeadData with the fixed header values and the given user and password, and returns
 * the bytes Utils.conver makes from the struct's buffer.
 */
package com.elmebex.bean;

import com.elmebex.util.Const;
import com.elmebex.util.Utils;

/**
 * Builds the login request of the older session protocol (number 201, as its reply).
 */
public class LoginData {
    private String user;
    private String password;

    public LoginData(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public byte[] getLogin() {
        LoginHeadData head = new LoginHeadData();
        // The length field counts the whole struct, so it is taken from size() rather than from a
        // fixed number.
        head.dataLength.set(head.size());
        head.msgType.set(0);
        head.event.set(40001);
        head.number.set(Const.LOGIN);
        head.version.set(256);
        head.user.set(user);
        head.password.set(password);
        return Utils.conver(head.getByteBuffer());
    }
}
