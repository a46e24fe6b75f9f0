// Working replacement, written from the app's calls, of OkSocket's connection: a TCP client with a reader and a
// writer thread, packets framed by the options' IReaderProtocol, listener callbacks on the main thread.
package com.xuhao.didi.socket.client.sdk.client.connection;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConnectionManager implements IConnectionManager {
    /**
     * The connect timeout is fixed at five seconds here, whereas OkSocket takes it from
     * OkSocketOptions.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final long RECONNECT_DELAY = 3000;
    /**
     * Bodies above this fixed 5 MB limit end the read thread with a ReadException, whereas
     * OkSocket takes its read limit from OkSocketOptions.
     */
    private static final int MAX_BODY = 5 * 1024 * 1024;

    private final ConnectionInfo info;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<ISendable> queue = new LinkedBlockingQueue<>();
    private final PulseManager pulseManager = new PulseManager(this);
    private volatile OkSocketOptions options = new OkSocketOptions();
    private Socket socket;
    private int generation;
    private volatile boolean connected, connecting, disconnecting;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public void option(OkSocketOptions options) {
        this.options = options;
    }

    @Override
    public void registerReceiver(ISocketActionListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void unRegisterReceiver(ISocketActionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isConnect() {
        return connected;
    }

    @Override
    public boolean isDisconnecting() {
        return disconnecting;
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    @Override
    public void send(ISendable sendable) {
        if (connected && sendable != null) queue.offer(sendable);
    }

    @Override
    public synchronized void connect() {
        main.removeCallbacks(reconnect);
        if (connected || connecting) return;
        connecting = true;
        final int gen = ++generation;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(gen, s);
            }
        }, "OkSocket-connect").start();
    }

    private void open(final int gen, final Socket s) {
        try {
            s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT);
        } catch (final Exception e) {
            close(s);
            synchronized (this) {
                if (gen != generation) return;
                connecting = false;
                socket = null;
            }
            dispatch(new Event() {
                void to(ISocketActionListener l) {
                    l.onSocketConnectionFailed(info, "action_connection_failed", e);
                }
            });
            return;
        }
        synchronized (this) {
            if (gen != generation) {
                close(s);
                return;
            }
            queue.clear();
            connecting = false;
            connected = true;
        }
        dispatch(new Event() {
            void to(ISocketActionListener l) {
                l.onSocketConnectionSuccess(info, "action_connection_success");
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(gen, s);
            }
        }, "OkSocket-write").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(gen, s);
            }
        }, "OkSocket-read").start();
    }

    private void read(int gen, Socket s) {
        threadStart("read_thread");
        Exception cause;
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                OkSocketOptions o = options;
                IReaderProtocol protocol = o.getReaderProtocol();
                byte[] head = new byte[protocol.getHeaderLength()];
                in.readFully(head);
                int bodyLength = protocol.getBodyLength(head, o.getReadByteOrder());
                if (bodyLength < 0 || bodyLength > MAX_BODY) {
                    throw new ReadException("body length " + bodyLength + " does not follow the reader protocol");
                }
                byte[] body = new byte[bodyLength];
                in.readFully(body);
                final OriginalData data = new OriginalData();
                data.setHeadBytes(head);
                data.setBodyBytes(body);
                dispatch(new Event() {
                    void to(ISocketActionListener l) {
                        l.onSocketReadResponse(info, "action_read_response", data);
                    }
                });
            }
        } catch (Exception e) {
            cause = e;
        }
        threadShutdown("read_thread", cause);
        dropped(gen, cause);
    }

    private void write(int gen, Socket s) {
        threadStart("write_thread");
        Exception cause = null;
        try {
            OutputStream out = s.getOutputStream();
            while (isCurrent(gen)) {
                final ISendable item = queue.poll(200, TimeUnit.MILLISECONDS);
                if (item == null) continue;
                out.write(item.parse());
                out.flush();
                dispatch(new Event() {
                    void to(ISocketActionListener l) {
                        if (item instanceof IPulseSendable) {
                            l.onPulseSend(info, (IPulseSendable) item);
                        } else {
                            l.onSocketWriteResponse(info, "action_write_response", item);
                        }
                    }
                });
            }
        } catch (Exception e) {
            cause = e;
        }
        threadShutdown("write_thread", cause);
        if (cause != null) dropped(gen, cause);
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    /** The connection broke (read or write failed) while nobody asked to disconnect. */
    private void dropped(int gen, final Exception cause) {
        synchronized (this) {
            if (gen != generation || !connected) return;
            generation++;
            connected = false;
            close(socket);
            socket = null;
        }
        pulseManager.dead();
        dispatch(new Event() {
            void to(ISocketActionListener l) {
                l.onSocketDisconnection(info, "action_disconnection", cause);
            }
        });
        if (options.isConnectionHolden()) main.postDelayed(reconnect, RECONNECT_DELAY);
    }

    @Override
    public void disconnect() {
        main.removeCallbacks(reconnect);
        pulseManager.dead();
        synchronized (this) {
            if (!connected && !connecting) return;
            boolean wasConnected = connected;
            generation++;
            connected = false;
            connecting = false;
            close(socket);
            socket = null;
            if (!wasConnected) return;
            disconnecting = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ISocketActionListener l : listeners) {
                    l.onSocketDisconnection(info, "action_disconnection", null);
                }
                disconnecting = false;
            }
        });
    }

    /** Closes the socket so that the reader reports a dropped connection (heartbeats not answered). */
    void pulseLost() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        close(s);
    }

    private void threadStart(final String action) {
        dispatch(new Event() {
            void to(ISocketActionListener l) {
                l.onSocketIOThreadStart(action);
            }
        });
    }

    private void threadShutdown(final String action, final Exception e) {
        dispatch(new Event() {
            void to(ISocketActionListener l) {
                l.onSocketIOThreadShutdown(action, e);
            }
        });
    }

    private static void close(Socket s) {
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    private void dispatch(final Event event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ISocketActionListener l : listeners) {
                    event.to(l);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void to(ISocketActionListener l);
    }
}
