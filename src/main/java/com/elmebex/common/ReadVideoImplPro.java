/*
 * Opens a TCP connection to a media server and sends a protobuf real-time preview request behind a
 * 12-byte HeadProtoBuf header with code 30000. It then reads framed replies in a loop while
 * isWhileVideo is set. Each reply has a 12-byte header whose bytes 4 to 7 give the body length;
 * the body is parsed as a TlcsMediaBytesResponse, and its stream data goes to onReceive with the
 * response type as the tag. Bytes read past one body are kept in mRemainingBuf and used before the
 * socket for the next packet. close() sends a header with code 30005 from a background thread and
 * ends the loop.
 */
package com.elmebex.common;

import SystemDep.TLMediaServer;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Utils;
import com.xuhao.didi.core.exceptions.ReadException;
import com.xuhao.didi.core.pojo.OriginalData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Meant to run on its own thread: run() blocks in init() for the life of the connection, and
 * subclasses receive results through the four abstract callbacks.
 */
public abstract class ReadVideoImplPro implements Runnable {
    /**
     * Created in init(). The close paths send a stop header through the output stream but do not
     * close this socket.
     */
    Socket sock_Video = null;
    private InputStream dis;
    OutputStream dos;
    /**
     * Volatile so that close() called from another thread stops the loop in init() after the
     * packet being read.
     */
    public volatile boolean isWhileVideo = true;

    /**
     * Every header is 12 bytes; init() and read() reassign the same value.
     */
    private int headerLength = 12;
    /**
     * Also the size of each socket read while filling the body.
     */
    private int bodyLength = 0;
    private boolean keyFrameSeen = false;
    String ip;
    int port;
    String clientID;
    String deviceId;
    int index;
    /**
     * Bytes read past the end of a body, with the position at their end; the next read() flips the
     * buffer and uses these bytes before the socket. Null when nothing is carried over.
     */
    private ByteBuffer mRemainingBuf;

    /**
     * index becomes both the channel number and the user data of the preview request sent by
     * init().
     */
    public ReadVideoImplPro(String ip, int port, String clientID, String deviceId, int index, int linkId, int tag) {
        this.ip = ip;
        this.port = port;
        this.clientID = clientID;
        this.deviceId = deviceId;
        this.index = index;
    }

    public ReadVideoImplPro() {
    }

    public Socket getSocket() {
        return sock_Video;
    }


    @Override
    public void run() {
        init();
    }


    /**
     * 初始化socket
     * 开启读取
     */
    public void init() {
        try {
            sock_Video = new Socket();
            // The connect attempt gives up after 10 s; afterwards any read that waits 30 s for
            // data throws.
            sock_Video.connect(new InetSocketAddress(ip, port), 10000);
            sock_Video.setSoTimeout(30000);
            onCreate("ok", sock_Video);
            dos = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);

            HeadProtoBuf headProtoBuf = new HeadProtoBuf();
            // Code 30000 goes with the preview request built below; code 30005 is the one sent on
            // close.
            headProtoBuf.code.set(30000L);

            TLMediaServer.TlcsRealtimePreviewRequest.Builder request = TLMediaServer.TlcsRealtimePreviewRequest.newBuilder();
            request.setNChn(index);
            request.setStrDeviceID(deviceId);
            request.setUserData(index);
            request.setRecvDataType(1);
            request.setNStream(1);

            byte[] body = request.build().toByteArray();
            // The header's length field must equal the serialized body size, so the body is built
            // before the header.
            headProtoBuf.length.set(body.length);
            byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
            // Header bytes followed by body bytes are sent in one write.
            byte[] send = Utils.byteMerger(tempHead, body);
            dos.write(send);
            dos.flush();
            dis = sock_Video.getInputStream();
            // Ends only when isWhileVideo is cleared, for example by close() or by a failed header
            // read; read() swallows its own errors.
            while (isWhileVideo) {
                read();
                headerLength = 12;
            }
        } catch (Exception e) {
            // A failure to connect or to send the request reports onCreateErr, and close() then
            // tries to send the stop header.
            LogUtils.e("err=" + e.getMessage());
            // socket error
            onCreateErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            close();
        }
    }


    /**
     * Reads one reply: it fills the header and body from carried-over bytes first and then from
     * the socket, parses the body as protobuf, and passes the media bytes on. Errors go to
     * onReadErr and are not rethrown.
     */
    public void read() {
        OriginalData originalData = new OriginalData();
        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);

        try {
            if (mRemainingBuf != null) {
                // Example: with 20 carried bytes, the header takes 12, the position is set to 12,
                // and the body starts there with 8 bytes available.
                mRemainingBuf.flip();
                int length = Math.min(mRemainingBuf.remaining(), headerLength);
                headBuf.put(mRemainingBuf.array(), 0, length);
                if (length < headerLength) {
                    mRemainingBuf = null;
                    // The carried bytes ran out inside the header; the rest of it comes from the
                    // socket.
                    readHeaderFromChannel(headBuf, headerLength - length);
                } else {
                    mRemainingBuf.position(headerLength);
                }
            } else {
                readHeaderFromChannel(headBuf, headBuf.capacity());
                headerLength = 12;
            }
            originalData.setHeadBytes(headBuf.array());
            // Example: header bytes 4 to 7 equal to 00 00 01 00 give a 256-byte body.
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            if (bodyLength > 0) {
                // A body over 5,242,880 bytes is reported as bodyMax; close() sends the stop
                // header, and the throw skips the packet.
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
                    // Body filled entirely from carried bytes; the extra is compacted for the next
                    // packet and readBodyFromChannel reads nothing from the socket.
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
                        // The carried bytes covered only the start of the body; the rest comes
                        // from the socket.
                        mRemainingBuf = null;
                    }
                }
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());
            } else if (bodyLength == 0) {
                // For a header-only reply, the bytes left after the header are compacted for the
                // next packet.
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
                // A negative length also ends the loop through close(), not just this packet.
                close();
                throw new Exception("read body is wrong,this socket input stream is end of file read " + bodyLength + " ,that mean this socket is disconnected by server");
            }

            byte[] bodyByte = originalData.getBodyBytes();// body信息


            byte[] head = originalData.getHeadBytes();// head信息

            // An empty body parses to a default message, so media is empty and the length check
            // below skips onReceive.
            TLMediaServer.TlcsMediaBytesResponse response = TLMediaServer.TlcsMediaBytesResponse.parseFrom(bodyByte);
            byte[] media = response.getStreamData().toByteArray();

            if (media != null && bodyByte.length > 0) {
                // The response's nType is passed as the tag argument.
                onReceive(head, media, response.getNType());
            }

        } catch (Exception e) {
            // Reported, not rethrown, so the loop continues unless isWhileVideo was cleared.
            onReadErr(e.getMessage(), sock_Video);

            e.printStackTrace();
        }
    }

    /**
     * 获取body的长度
     */
    private int getBodyLength(byte[] headBytes, ByteOrder bigEndian) {

        // The body length is the big-endian int in header bytes 4 to 7; there is no check on
        // header type, so any positive value is read as a body.
        int tempsizeMax = ByteBuffer.wrap(Utils.subBytes(headBytes, 4, 4)).getInt();
        return tempsizeMax;
    }

    /**
     * 读取头部数据
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int readLength) throws Exception {

        // Reads one byte per call so that no body bytes are consumed here.
        for (int i = 0; i < readLength; i++) {
            try {
                final byte[] bytes = new byte[1];
                final int value;
                value = dis.read(bytes);
                if (value == -1) {
                    onReadErr("read head is wrong", sock_Video);
                    close();
                    //body解析异常
                    throw new Exception("read head is wrong, this socket input stream is end of file read " + value + " ,that mean this socket is disconnected by server");
                }
                headBuf.put(bytes);
            } catch (Exception e) {
                // Any failure, including end of stream after close() and the 30 s timeout, clears
                // the loop flag and leaves the header part filled; read() still parses that header
                // once before init() stops.
                e.printStackTrace();
                isWhileVideo = false;
                break;
            }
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
                    // The bytes past this body become the new carried buffer for the next read().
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
                e.printStackTrace();
                LogUtils.e(e.getMessage());
                onReadErr("read head is wrong", sock_Video);
                close(); // a body cut short leaves the stream out of step with its headers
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
            // Sends the stop header through closeRemove and then clears the loop flag; the socket
            // itself is left open here.
            closeRemove();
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
            // Sends a header with code 30005; the write happens on a separate thread.
            sendHeartBeat(30005);
            LogUtils.e("closeVideo---close---end-------->" + index);

        } catch (Exception e) {
            LogUtils.e("closeVideo-----err----err--err" + e.getMessage());
            e.printStackTrace();

        }
    }


    /**
     * Writes a 12-byte header carrying the given code and a length field of 12 from a new thread,
     * so the caller only starts the thread and does not wait on the socket. It writes nothing if
     * the output stream is not yet open, and write errors are only printed.
     */
    public void sendHeartBeat(final int code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HeadProtoBuf headProtoBuf = new HeadProtoBuf();
                headProtoBuf.code.set(code);
                headProtoBuf.length.set(12L);
                byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
                try {
                    // dos stays null until init() obtains the output stream.
                    if (dos != null)
                        dos.write(tempHead);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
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
