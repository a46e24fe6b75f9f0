/*
 * Requests recorded playback of one device channel over a TCP socket and reads the reply as a
 * stream of length-prefixed frames, handing each decoded media payload to a subclass. run() calls
 * init(), which connects, sends one request (a HeadProtoBuf header followed by a protobuf playback
 * request), then calls read() in a loop until isWhileVideo is cleared or the thread is
 * interrupted. Each read() takes a 12-byte header, then a body whose length sits in header bytes 4
 * to 7, and parses the body as a TlcsMediaBytesResponse. Bytes read past the end of a body are
 * kept in mRemainingBuf and used first by the next read(), so read() calls must stay on one thread
 * and in order. Failures reach the subclass through onCreateErr and onReadErr.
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ReadVideoImplProHistory implements Runnable {
    Socket sock_Video = null;

    private InputStream dis;
    /**
     * Volatile so that close() or closeRemove() called from another thread is seen by the read
     * loop at its next check.
     */
    public volatile boolean isWhileVideo = true;
    /**
     * Size in bytes of every frame header; read() allocates its header buffer with this size.
     */
    private int headerLength = 12;
    private int bodyLength = 0;
    /**
     * Bytes read from the socket beyond the end of the last body. The buffer is left in write
     * mode, with its position at the end of the data, so read() can flip it before taking the next
     * header from it. Null means nothing is pending.
     */
    private ByteBuffer mRemainingBuf;
    private boolean keyFrameSeen = false;
    String ip;
    int port, index;
    OutputStream dos;
    String startTime, stopTime, deviceId;
    int channelIndex, avType;

    public ReadVideoImplProHistory() {
    }

    /**
     * Only stores the values; the socket is opened later by init(), on the thread that runs this
     * object.
     */
    public ReadVideoImplProHistory(String ip, int port, String deviceId, int channelIndex, String startTime, String stopTime, int avType) {
        this.ip = ip;
        this.port = port;
        this.channelIndex = channelIndex;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.avType = avType;
    }

    public Socket getSocket() {
        return sock_Video;
    }

    @Override
    public void run() {
        LogUtils.e("run init");
        init();
    }

    /**
     * Connects with a 10-second connect timeout and a 30-second read timeout, so a stream that
     * stays silent for 30 seconds makes a read throw SocketTimeoutException. onCreate is called
     * before any bytes are sent. Any failure here, connect included, goes to onCreateErr and then
     * close().
     */
    public void init() {
        try {
            LogUtils.e(ip + "===server===" + port + "---" + deviceId + "---" + index);
            sock_Video = new Socket();
            sock_Video.connect(new InetSocketAddress(ip, port), 1000 * 10);
            sock_Video.setSoTimeout(1000 * 30);
            onCreate("ok", sock_Video);

            dos = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);
            HeadProtoBuf headProtoBuf = new HeadProtoBuf();
            headProtoBuf.code.set(30003L);
            TLMediaServer.TlcsPlayBackRequest.Builder item = TLMediaServer.TlcsPlayBackRequest.newBuilder();
            item.setStrDeviceID(deviceId);
            // The channel is sent as channelIndex - 1, so channelIndex 1 becomes channel 0; the
            // same value also goes in as user data.
            item.setNChn(channelIndex - 1);
            item.setNStream(avType);
            item.setStrStartTime(startTime);
            item.setStrEndTime(stopTime);
            item.setUserData(channelIndex - 1);
            item.setRecvDataType(1);
            byte[] body = item.build().toByteArray();
            // The header carries the body length, so it must be set from the finished protobuf
            // bytes before the header is turned into bytes.
            headProtoBuf.length.set(body.length);
            byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
            // Header bytes come first, then the request body, written and flushed as one array.
            byte[] send = Utils.byteMerger(tempHead, body);
            dos.write(send);
            dos.flush();
            dis = sock_Video.getInputStream();
            // read() handles its own errors, so this loop ends only when a failure or a close
            // clears isWhileVideo, or the thread is interrupted.
            while (isWhileVideo && !Thread.currentThread().isInterrupted()) {
                read();
                headerLength = 12;
            }
        } catch (Exception e) {
            LogUtils.e("err=" + e.getMessage());
            onCreateErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            close();
        }
    }

    /**
     * Reads exactly one frame. Bytes left in mRemainingBuf are used first for the header and body,
     * and the socket supplies the rest. Example: 20 bytes pending and a header giving length 30:
     * the header takes bytes 0 to 11, the body gets the 8 bytes from 12 to 19, and the socket
     * supplies the other 22.
     */
    public void read() {
        OriginalData originalData = new OriginalData();
        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);

        try {
            if (mRemainingBuf != null) {
                ((Buffer) mRemainingBuf).flip();
                int length = Math.min(mRemainingBuf.remaining(), headerLength);
                headBuf.put(mRemainingBuf.array(), 0, length);
                // Too few pending bytes for a whole header: they all go into the header, the
                // pending buffer is dropped, and the socket supplies the rest of the header and
                // all of the body.
                if (length < headerLength) {
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - length);
                } else {
                    ((Buffer) mRemainingBuf).position(headerLength);
                }
            } else {
                readHeaderFromChannel(headBuf, headBuf.capacity());
                headerLength  = 12;
            }
            originalData.setHeadBytes(headBuf.array());
            // Reads header bytes 4 to 7 as a big-endian int; the other header bytes are not used
            // here.
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            LogUtils.e(isWhileVideo + "----" + index + "---need read readVideo body length:-->" + bodyLength);
            if (bodyLength > 0) {
                // Bodies over 5,242,880 bytes are refused. The error is reported, the loop flag is
                // cleared, and the catch below reports the ReadException a second time.
                if (bodyLength > 1024 * 1024 * 5) {
                    onReadErr("bodyMax", sock_Video);
                    close();
                    throw new ReadException("Need to follow the transmission protocol.\r\n" +
                            "Please check the client/server code.\r\n" +
                            "According to the packet header data in the transport protocol, the package length is " +
                            bodyLength + " Bytes.\r\n" +
                            "You need check your <ReaderProtocol> definition");
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // A whole header came from the pending bytes, so the body starts at the pending
                // buffer's position.
                if (mRemainingBuf != null) {
                    int bodyStartPosition = mRemainingBuf.position();
                    int length = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, length);
                    ((Buffer) mRemainingBuf).position(bodyStartPosition + length);
                    // When the pending bytes covered the whole body, whatever follows is copied
                    // into a fresh buffer left in write mode, ready for the next flip.
                    // readBodyFromChannel then reads nothing because the body buffer is already
                    // full.
                    if (length == bodyLength) {
                        //把剩余数据拷贝到新的buffer，赋值给mRemainingBuf
                        if (mRemainingBuf.remaining() > 0) {
                            ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                            temp.order(ByteOrder.BIG_ENDIAN);
                            temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                            mRemainingBuf = temp;
                        } else {
                            mRemainingBuf = null;
                        }
                        //如果剩余buffer还能读出一个body的大小，则不读了。
                    } else {
                        // The pending bytes ran out partway through the body; all of them were
                        // used, and the socket supplies the rest.
                        mRemainingBuf = null;
                    }
                }
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());
            } else if (bodyLength == 0) {
                // An empty body still consumes its header, so any pending bytes after the header
                // are kept for the next frame.
                originalData.setBodyBytes(new byte[0]);
                if (mRemainingBuf != null) {
                    if (mRemainingBuf.hasRemaining()) {
                        //把剩余数据拷贝到新的buffer，赋值给mRemainingBuf
                        ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                        temp.order(ByteOrder.BIG_ENDIAN);
                        temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                        mRemainingBuf = temp;
                    } else {
                        mRemainingBuf = null;
                    }
                }
            } else if (bodyLength < 0) {
                onReadErr("read body is wrong", sock_Video);
                // This is a plain Exception, so the catch below reports it but does not call
                // close().
                throw new Exception("read body is wrong,this socket input stream is end of file read " + bodyLength + " ,that mean this socket is disconnected by server");
            }
            byte[] bodyByte = originalData.getBodyBytes();
            LogUtils.e(bodyByte.length);
            // The body is parsed even when it is empty; only a non-empty body reaches onReceive,
            // together with the response's stream data and nType.
            TLMediaServer.TlcsMediaBytesResponse response = TLMediaServer.TlcsMediaBytesResponse.parseFrom(bodyByte);
            byte[] media = response.getStreamData().toByteArray();
            if (bodyByte.length > 0) {
                onReceive(originalData.getHeadBytes(), media, response.getNType());
            }
        } catch (Exception e) {
            onReadErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            // Only IOExceptions stop the loop here, the 30-second read timeout among them. Other
            // exceptions are reported, and the next read() begins.
            if (e instanceof IOException) {
                close(); // a broken connection fails every later read at once
            }
        }
    }

    /**
     * Wraps the four bytes at offset 4 and reads them in ByteBuffer's default big-endian order, so
     * the bytes 00 00 01 00 give 256.
     */
    private int getBodyLength(byte[] headBytes, ByteOrder bigEndian) {
        return ByteBuffer.wrap(Utils.subBytes(headBytes, 4, 4)).getInt();
    }

    /**
     * Reads the header one byte per call so that no byte past the header is taken from the stream.
     * At end of stream it reports the error, clears the loop flag and throws.
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int readLength) throws Exception {
        for (int i = 0; i < readLength; i++) {
            byte[] bytes = new byte[1];
            int value = dis.read(bytes);
            if (value == -1) {
                onReadErr("read head is wrong", sock_Video);
                close();
                throw new Exception("read head is wrong, this socket input stream is end of file read " + value + " ,that mean this socket is disconnected by server");
            }
            headBuf.put(bytes);
        }
    }

    /**
     * Fills byteBuffer from the socket, taking whatever each read returns. Each read asks for at
     * most bodyLength bytes, so it can return more than the body still needs only when part of the
     * body was already filled. The excess becomes mRemainingBuf. Example: bodyLength 100, 40 bytes
     * already filled, read returns 100: 60 finish the body and 40 are kept.
     */
    private void readBodyFromChannel(ByteBuffer byteBuffer) throws Exception {
        //b本阻塞式读取socket的方法是不求甚解的，能读多少就读多少，并不会读完一个完整的包
        while (byteBuffer.hasRemaining()) {
            if (dis == null) {
                break;
            }
            try {
                byte[] bufArray = new byte[bodyLength];
                int len = dis.read(bufArray);
                if (len != -1) {
                    int remaining = byteBuffer.remaining();
                    if (len > remaining) {
                        byteBuffer.put(bufArray, 0, remaining);
                        mRemainingBuf = ByteBuffer.allocate(len - remaining);
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(bufArray, remaining, len - remaining);
                    } else {
                        byteBuffer.put(bufArray, 0, len);
                    }
                } else {
                    // End of stream leaves the rest of the body as zero bytes and returns without
                    // an error.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.getMessage());
                onReadErr("read head is wrong", sock_Video);
                // The original exception is replaced by a plain Exception, so read() reports it
                // but does not call close().
                throw new Exception("readBodyFromChannel(" + index + ")");
            }
        }
    }

    /**
     * Only clears the loop flag; the socket stays open. A thread blocked in a read keeps waiting
     * until data arrives, the 30-second timeout passes or the stream ends.
     */
    public void close() {
        try {
            isWhileVideo = false;
            LogUtils.e("closeVideo---close---end----------------------------------------------------------------->" + index);
        } catch (Exception e) {
            LogUtils.e("closeVideo-----err----err--err" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Clears the loop flag and also closes the socket, which makes a read blocked on it throw, so
     * the loop ends promptly.
     */
    public void closeRemove() {
        try {
            isWhileVideo = false;
            if (sock_Video != null) {
                sock_Video.close();
            }
            LogUtils.e("closeVideo---close---end----------------------------------------------------------------->" + index);
        } catch (Exception e) {
            LogUtils.e("closeVideo-----err----err--err" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called for each read failure, sometimes twice for one failure because read() reports again
     * in its catch.
     */
    public abstract void onReadErr(String err, Socket socket);

    public abstract void onCreateErr(String err, Socket socket);

    /**
     * Called from init() once the socket is connected, before the playback request is sent.
     */
    public abstract void onCreate(String msg, Socket socket);

    /**
     * The third argument receives the response's nType.
     */
    public abstract void onReceive(byte[] head, byte[] body, int startLen);

}
