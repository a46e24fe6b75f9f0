// Working replacement, written from the app's calls, of OkSocket's pulse manager: sends the heartbeat every
// PULSE_FREQUENCY ms once pulse() is called; feed() marks it answered, too many unanswered ones drop the connection.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

public class PulseManager {
    /**
     * The interval and the number of unanswered beats are fixed here, whereas OkSocket takes the
     * pulse frequency and the allowed lost feeds from OkSocketOptions.
     */
    private static final long PULSE_FREQUENCY = 5000;
    private static final int MAX_UNANSWERED = 5;

    private final ConnectionManager manager;
    private IPulseSendable sendable;
    private int unanswered;
    private Thread thread;

    PulseManager(ConnectionManager manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    public synchronized void pulse() {
        dead();
        thread = new Thread("OkSocket-pulse") {
            @Override
            public void run() {
                try {
                    while (true) {
                        IPulseSendable beat;
                        synchronized (PulseManager.this) {
                            if (thread != this) return;
                            if (unanswered >= MAX_UNANSWERED) {
                                thread = null;
                                break;
                            }
                            unanswered++;
                            beat = sendable;
                        }
                        manager.send(beat);
                        Thread.sleep(PULSE_FREQUENCY);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                manager.pulseLost();
            }
        };
        thread.start();
    }

    public synchronized void feed() {
        unanswered = 0;
    }

    synchronized void dead() {
        if (thread != null) thread.interrupt();
        thread = null;
        unanswered = 0;
    }
}
