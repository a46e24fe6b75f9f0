package com.elmebex.common;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.activity.VideoViopSocket;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * Intercom link: connects, sends the 176-byte talk request (VideoViopSocket's form), then reads the
 * device's sound on the calling thread until close: an 8-byte first header, then frames of a
 * 23-byte header (type byte 0, body length at 11..14) and a body. sendVoice sends the microphone's
 * G.711A frames in the same framing.
 */
public abstract class ReadVoiceImpl {
    private static final int HEAD_LENGTH = 8 + 11 + 4;
    private volatile boolean isWhileVoice = true;
    private Socket sock_Voice;
    private OutputStream outStream;
    private DataInputStream mInputStream;

    public ReadVoiceImpl(String ip, int port, String clientId, String deviceId, int index, int linkId, int tag) {
        try {
            sock_Voice = new Socket(ip, port);
            sock_Voice.setTcpNoDelay(true);
            outStream = sock_Voice.getOutputStream();
            outStream.write(new VideoViopSocket(ip, port, clientId, deviceId, index, linkId, 1, tag).init());
            outStream.flush();
            mInputStream = new DataInputStream(sock_Voice.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            close();
            onCreateErr(e.getMessage(), sock_Voice);
            return;
        }
        onCreate("ok", sock_Voice);
        try {
            mInputStream.readFully(new byte[8]);
            while (isWhileVoice) {
                byte[] head = new byte[HEAD_LENGTH];
                mInputStream.readFully(head);
                int type = getType(head[0]);
                int bodyLength = type == 0 ? 0 : ByteBuffer.wrap(head, 11, 4).getInt();
                byte[] body = new byte[bodyLength];
                mInputStream.readFully(body);
                if (bodyLength > 0) {
                    onReceive(head, body, type);
                }
            }
        } catch (Exception e) {
            if (isWhileVoice) {
                e.printStackTrace();
                close();
                onReadErr(e.getMessage(), sock_Voice);
            }
        }
    }

    /** Header type byte to the codec id AudioTrackPlay takes; 0 for a frame that carries no sound. */
    private int getType(byte type) {
        if (type == 0x15 || type == 0x16) {
            return 0x1100B;
        } else if (type == 0x17) {
            return 0x10007;
        } else if (type == 0x18) {
            return 0x10006;
        }
        return 0;
    }

    /**
     * Sends one frame of G.711A samples: a 23-byte header of type 0x17 with the body length at
     * 11..14, then the body, a 4-byte frame header (00 01, samples / 2, 00) and the samples.
     */
    public synchronized void sendVoice(byte[] g711a) {
        if (outStream == null || !isWhileVoice) {
            return;
        }
        byte[] pack = new byte[HEAD_LENGTH + 4 + g711a.length];
        pack[0] = 0x17;
        ByteBuffer.wrap(pack, 11, 4).putInt(4 + g711a.length);
        pack[HEAD_LENGTH + 1] = 1;
        pack[HEAD_LENGTH + 2] = (byte) (g711a.length / 2);
        System.arraycopy(g711a, 0, pack, HEAD_LENGTH + 4, g711a.length);
        try {
            outStream.write(pack);
            outStream.flush();
        } catch (Exception e) {
            LogUtils.e("voice send err " + e.getMessage());
        }
    }

    public void close() {
        isWhileVoice = false;
        try {
            if (sock_Voice != null) {
                sock_Voice.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onCreate(String result, Socket socket);

    public abstract void onCreateErr(String message, Socket socket);

    public abstract void onReadErr(String message, Socket socket);

    public abstract void onReceive(byte[] head, byte[] result, int type);
}
