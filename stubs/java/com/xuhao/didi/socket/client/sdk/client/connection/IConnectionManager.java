// Working replacement, written from the app's calls, of OkSocket's IConnectionManager: one TCP connection.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

public interface IConnectionManager {
    OkSocketOptions getOption();

    void option(OkSocketOptions options);

    void registerReceiver(ISocketActionListener listener);

    void unRegisterReceiver(ISocketActionListener listener);

    void connect();

    void disconnect();

    boolean isConnect();

    boolean isDisconnecting();

    void send(ISendable sendable);

    PulseManager getPulseManager();
}
