/*
 * Connects a TCP socket to a video server, sends a handshake built by VideoSocket, then reads
 * framed packets in a loop until isWhileVideo is cleared or the thread is interrupted. Each packet
 * is a fixed-size header followed by a body whose length comes from the header. Bytes read past
 * the end of one body are kept in mRemainingBuf, and the next read() call uses them before it
 * reads the socket again. Packets are dropped until a header marks a key frame; after that, every
 * non-empty body goes to onReceive. Subclasses learn of connection and read outcomes through the
 * four abstract callbacks.
 */
package com.elmebex.common;

import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.activity.VideoSocket;
import com.elmebex.util.Const;
import com.elmebex.util.Utils;
import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.pojo.OriginalData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读取视频数据的接口
 */
public abstract class ReadVideoImpl implements Runnable {
    /**
     * Created by init(). closeRemove() closes it, which also makes a read blocked on it in the
     * loop thread fail.
     */
    Socket sock_Video = null;
    private InputStream dis;
    OutputStream dos;
    /**
     * Volatile so that a close() or closeRemove() call from another thread is seen by the loop in
     * init(), which checks it before each packet; a read already under way still finishes or fails
     * first.
     */
    public volatile boolean isWhileVideo = true;

    /**
     * Header size for the next read(). The first packet after the handshake has an 8-byte header
     * and every later one 23 bytes, because init() sets it to 23 after each read() returns.
     */
    private int headerLength = 8;
    /**
     * Body size parsed from the current header; readBodyFromChannel also uses it as the size of
     * each socket read.
     */
    private int bodyLength = 0;
    /**
     * Becomes true at the first header whose byte at offset 2 is 5 or 3, and stays true, so
     * packets are passed on only from that point.
     */
    private boolean keyFrameSeen = false;
     String ip;
     int port;
     String clientID;
     String deviceId;
     int index;
     int linkId;
     int tag;
    /**
     * Bytes read from the socket beyond the end of a body, with the position at their end, so the
     * next read() can flip the buffer and take its header and body from these bytes before
     * touching the socket; null when nothing is carried over.
     */
    private ByteBuffer mRemainingBuf;

    public ReadVideoImpl(String ip, int port, String clientID, String deviceId, int index, int linkId, int tag) {
        this.ip = ip;
        this.port = port;
        this.clientID = clientID;
        this.deviceId = deviceId;
        this.index = index;
        this.linkId = linkId;
        this.tag = tag;
    }

    public ReadVideoImpl() {
    }

    public Socket getSocket() {
        return sock_Video;
    }


    /**
     * Blocks the calling thread in init() until the read loop ends.
     */
    @Override
    public void run() {
        LogUtils.e("run init");
        init();
    }


    /**
     * 初始化socket
     * 开启读取
     */
    public void init() {
        try {
            sock_Video = new Socket();
            // The connect attempt gives up after 10 s; afterwards any read that waits 30 s without
            // data throws.
            sock_Video.connect(new InetSocketAddress(ip, port), 10000);
            sock_Video.setSoTimeout(30000);

            // onCreate runs before the handshake is sent, so a subclass sees the socket even if
            // the handshake write fails next.
            onCreate("ok", sock_Video);
            dos = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);
            // The handshake is built from the constructor's ip, port, ids and tag plus
            // Const.VideoType, and must be written before reading starts.
            VideoSocket videoSocket = new VideoSocket(ip, port, clientID, deviceId, index, linkId, Const.VideoType, tag);
            byte[] send = videoSocket.init();
            dos.write(send);
            dos.flush();
            dis = sock_Video.getInputStream();
            // Reads one packet per pass. read() swallows its own exceptions, so the loop ends only
            // when isWhileVideo is cleared (for example by close() on end of stream or on an
            // oversize body) or the thread is interrupted.
            while (isWhileVideo && !Thread.currentThread().isInterrupted()) {
                read();
                headerLength = 23;
            }
        } catch (Exception e) {
            // A failure to connect, set up the streams or write the handshake lands here: the
            // subclass gets onCreateErr and the loop flag is cleared.
            LogUtils.e("err=" + e.getMessage());
            // socket error
            onCreateErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            close();
        }
    }





    /**
     * Reads one packet. It fills the header from carried-over bytes first and then from the
     * socket, parses the body length, fills the body the same way, and hands head and body to
     * onReceive once a key frame has been seen. Errors are reported through onReadErr and are not
     * rethrown.
     */
    public void read() {
        OriginalData originalData = new OriginalData();
        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);

        try {
            if (mRemainingBuf != null) {
                // flip makes the carried bytes readable from position 0. Example: with 30 bytes
                // carried and a 23-byte header, 23 bytes go to headBuf, the position moves to 23,
                // and 7 bytes are left for the body.
                mRemainingBuf.flip();
                int length = Math.min(mRemainingBuf.remaining(), headerLength);
                // Copying from index 0 of the backing array matches the flipped start, because
                // every carried buffer is newly allocated with its data beginning at index 0.
                headBuf.put(mRemainingBuf.array(), 0, length);
                // There are fewer carried bytes than a header needs, so all of them are used here,
                // the buffer is dropped, and the rest of the header comes from the socket.
                if (length < headerLength) {
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - length);
                } else {
                    mRemainingBuf.position(headerLength);
                }
            } else {
                readHeaderFromChannel(headBuf, headBuf.capacity());
                headerLength = 23;
            }
            originalData.setHeadBytes(headBuf.array());
            // Example: first byte 98 and bytes 11 to 14 equal to 00 00 10 00 give a body length of
            // 4096.
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            Log.d("video", isWhileVideo + "----" + index + "---need read readVideo body length:-->" + bodyLength);
            if (bodyLength > 0) {
                // Bodies larger than 5,242,880 bytes are reported as bodyMax and end the read loop
                // instead of being allocated.
                if (bodyLength > 1024 * 1024 * 5) {
                    onReadErr("bodyMax", sock_Video);
                    close();
                    //body解析异常
                    throw new ReadException("Need to follow the transmission protocol.\r\n" +
                            "Please check the client/server code.\r\n" +
                            "According to the packet header data in the transport protocol, the package length is " + bodyLength + " Bytes.\r\n" +
                            "You need check your <ReaderProtocol> definition");
                }


                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                if (mRemainingBuf != null) {
                    // Body bytes still in the carried buffer start where the header step left the
                    // position.
                    int bodyStartPosition = mRemainingBuf.position();
                    int length = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, length);
                    mRemainingBuf.position(bodyStartPosition + length);
                    // Body filled entirely from carried bytes; any extra is copied to a fresh
                    // buffer, position at its end for the next flip, and readBodyFromChannel reads
                    // nothing from the socket.
                    if (length == bodyLength) {
                        if (mRemainingBuf.remaining() > 0) {
                            ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                            temp.order(ByteOrder.BIG_ENDIAN);
                            temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                            mRemainingBuf = temp;
                        } else {
                            mRemainingBuf = null;
                        }
                    } else {
                        // The carried bytes covered only part of the body; all of them are used,
                        // so the buffer is dropped and readBodyFromChannel reads the rest from the
                        // socket.
                        mRemainingBuf = null;
                    }
                }
                // Reads until byteBuffer is full, or returns with it part filled if the stream
                // ends.
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());
            } else if (bodyLength == 0) {
                // For a header-only packet, any bytes left after the header are compacted into a
                // new buffer for the next packet.
                originalData.setBodyBytes(new byte[0]);
                if (mRemainingBuf != null) {
                    if (mRemainingBuf.hasRemaining()) {
                        ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                        temp.order(ByteOrder.BIG_ENDIAN);
                        temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                        mRemainingBuf = temp;
                    } else {
                        mRemainingBuf = null;
                    }
                }
            } else if (bodyLength < 0) {
                //body解析异常
                onReadErr("read body is wrong", sock_Video);
                // A negative length can come only from a 98 or 99 header whose length field has
                // its top bit set; this throw skips the packet through the catch below.
                throw new Exception("read body is wrong,this socket input stream is end of file read " + bodyLength + " ,that mean this socket is disconnected by server");
            }

            byte[] bodyByte = originalData.getBodyBytes();// body信息


            byte[] head;
            head = originalData.getHeadBytes();// head信息
            // The byte at offset 2 of the header decides whether this packet starts delivery.
            byte byteHead = ByteBuffer.wrap(Utils.subBytes(head, 2, 1)).get();

            // 找到关键帧的开始位置
            if (head != null) {
                if (byteHead == 5 || byteHead == 3) {
                    keyFrameSeen = true;
                }
            }

            // Before the first key frame each packet is still read in full and then discarded,
            // which keeps the stream aligned with its headers.
            if (keyFrameSeen) {
                if (bodyByte != null && bodyByte.length > 0) {
                    // The tag argument is always 0 here; the tag field is not passed.
                    onReceive(head, bodyByte, 0);
                }
            } else {
                return;
            }

        } catch (Exception e) {
            // The failure is reported but not rethrown, so the loop in init() keeps going unless
            // close() was also called.
            onReadErr(e.getMessage(), sock_Video);

            e.printStackTrace();
        }
    }

    /**
     * 获取body的长度
     */
    private int getBodyLength(byte[] headBytes, ByteOrder bigEndian) {
        // Only headers whose first byte is 98 or 99 carry a body. For them the length is the
        // big-endian int at offsets 11 to 14; any other type gives 0.
        int tempsizeMax = 0;
        final byte temptype = ByteBuffer.wrap(Utils.subBytes(headBytes, 0, 1)).get();
        if (temptype == 98 || temptype == 99) {
            tempsizeMax = ByteBuffer.wrap(Utils.subBytes(headBytes, 11, 4)).getInt();
        }
        return tempsizeMax;
    }

    /**
     * 读取头部数据
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int readLength) throws Exception {
        // Reads one byte per call so that exactly readLength bytes are taken and no body bytes are
        // consumed here.
        for (int i = 0; i < readLength; i++) {
            final byte[] bytes = new byte[1];
            final int value = dis.read(bytes);
            // At end of stream the loop flag is cleared before the throw, so init() stops after
            // this packet.
            if (value == -1) {
                onReadErr("read head is wrong", sock_Video);
                close();
                //body解析异常
                throw new Exception("read head is wrong, this socket input stream is end of file read " + value + " ,that mean this socket is disconnected by server");
            }
            headBuf.put(bytes);
        }
    }

    /**
     * 读取body数据
     */
    private void readBodyFromChannel(ByteBuffer byteBuffer) throws Exception {
        boolean outLoop = false;
        while (byteBuffer.hasRemaining()) {
            if (dis == null) {
                break;
            }
            try {
                // Each read takes at most bodyLength bytes, so a single read can run into the next
                // packet.
                byte[] bufArray = new byte[bodyLength];
                int len;
                len = dis.read(bufArray);
                if (len != -1) {
                    // The bytes past this body become the new carried buffer, with the position at
                    // their end, for the next read().
                    if (len > byteBuffer.remaining()) {
                        int remaining = byteBuffer.remaining();
                        byteBuffer.put(bufArray, 0, remaining);
                        mRemainingBuf = ByteBuffer.allocate(len - remaining);
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(bufArray, remaining, len - remaining);
                    } else {
                        byteBuffer.put(bufArray, 0, len);
                    }
                } else {
                    // End of stream stops the filling and leaves the body part filled.
                    outLoop = true;
                }
            } catch (Exception e) {
                // I/O errors, including the 30 s timeout, are reported and rethrown with the
                // stream index, so read() skips this packet.
                e.printStackTrace();
               LogUtils.e(e.getMessage());
                onReadErr("read head is wrong", sock_Video);
                throw new Exception("readBodyFromChannel(" + index + ")");
            }
            if (outLoop) {
                break;
            }
        }

    }

    /**
     * 关闭视频
     */
    public void close() {
        try {
            // Only clears the loop flag; the socket stays open and a blocked read is not
            // interrupted.
            isWhileVideo = false;
            LogUtils.e("closeVideo---close---end----------------------------------------------------------------->" + index);

        } catch (Exception e) {
            LogUtils.e("closeVideo-----err----err--err" + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * 关闭视频
     */
    public void closeRemove() {
        try {
            // Clears the flag and closes the socket, which also makes a read blocked on it fail,
            // so the loop can end at once.
            isWhileVideo = false;
            if (sock_Video != null)
            sock_Video.close();
            LogUtils.e("closeVideo---close---end----------------------------------------------------------------->" + index);

        } catch (Exception e) {
            LogUtils.e("closeVideo-----err----err--err" + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * socket 创建成功
     */
    public abstract void onCreate(final String msg, Socket sock_Video);

    /**
     * socket 创建失败
     */
    public abstract void onCreateErr(String msg, Socket sock_Video);

    /**
     * socket 读取失败
     */
    public abstract void onReadErr(String msg, Socket sock_Video);

    /**
     * 读到数据了
     */
    public abstract void onReceive(byte[] headBuf, byte[] byteBuffer, int tag);


}
