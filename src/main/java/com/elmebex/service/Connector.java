/*
 * Runs one blocking socket session to the ip and port kept in preferences. Callers queue request
 * bytes with putRequest, and a writer thread started by connect takes them off the shared queue
 * and writes each in order. Meanwhile connect's own thread reads framed replies and hands header
 * plus body to the listener. The queue belongs to the singleton rather than to a session, so
 * requests queued before connect are sent once the socket opens. Set the listener first, because
 * replies read while it is null are dropped.
 */
package com.elmebex.service;

import android.util.Log;

import com.elmebex.common.WjApplication;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The older session client: one socket to the stored login address, requests written in order
 * from a queue, and replies in the 76-byte header form (total length in its first 4 bytes)
 * handed whole to the listener.
 */
public class Connector {
    /**
     * Header size; its first four bytes give the whole message length, header included.
     */
    private static final int HEAD_LENGTH = 76;
    private static Connector instance;
    /**
     * Unbounded, so putRequest never blocks and never refuses.
     */
    private final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
    private ConnectorListener listener;

    public interface ConnectorListener {
        void pushData(byte[] data);
    }

    public static synchronized Connector getInstance() {
        if (instance == null) {
            instance = new Connector();
        }
        return instance;
    }

    public void setConnectorListener(ConnectorListener listener) {
        this.listener = listener;
    }

    public void putRequest(byte[] data) {
        requests.offer(data);
    }

    /**
     * Connects and then reads replies on the calling thread until the socket closes.
     */
    public void connect(String tag) {
        String ip = PreferencesUtils.getString(WjApplication.getInstance(), "ip");
        String port = PreferencesUtils.getString(WjApplication.getInstance(), "port");
        Log.d("Connector", tag + " " + ip + ":" + port);
        // Closing the socket on exit makes a blocked write fail. A missing or non-numeric port
        // throws here and lands in the catch below.
        try (Socket socket = new Socket(ip, Integer.parseInt(port))) {
            final OutputStream out = socket.getOutputStream();
            Thread writer = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            out.write(requests.take());
                            out.flush();
                        }
                    } catch (InterruptedException | IOException e) {
                        Log.d("Connector", "writer stopped: " + e);
                    }
                }
            };
            writer.start();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            try {
                while (true) {
                    byte[] head = new byte[HEAD_LENGTH];
                    in.readFully(head);
                    // The body length is the big-endian length field minus the header. A field of
                    // 100 gives a 24-byte body, and any field under 76 gives an empty body instead
                    // of a negative array size.
                    byte[] body = new byte[Math.max(0, ByteBuffer.wrap(head, 0, 4).getInt() - HEAD_LENGTH)];
                    in.readFully(body);
                    if (listener != null) {
                        listener.pushData(Utils.byteMerger(head, body));
                    }
                }
            } finally {
                // Wakes the writer out of take once reading ends, so it does not wait on a closed
                // socket.
                writer.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
