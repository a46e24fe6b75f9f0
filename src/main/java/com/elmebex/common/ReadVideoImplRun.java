/*
 * Opens a TCP socket, sends one request built by VideoSocket, then reads length-prefixed frames
 * and passes their raw header and body to a subclass. run() connects, writes the request, calls
 * onCreate and then calls read() in a loop until isWhileVideo is cleared or the thread is
 * interrupted. The first header is 8 bytes and every later one is 23, because headerLength
 * switches once the first header has been read from the socket. Bytes read past the end of a body
 * wait in mRemainingBuf for the next read(), and frames are held back until a frame of type 0x05
 * or 0x03 is seen.
 */
package com.elmebex.common;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.activity.VideoSocket;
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

public abstract class ReadVideoImplRun implements Runnable {
    Socket sock_Video = null;
    OutputStream outStream;
    /**
     * Not volatile; close() from another thread also closes the streams and socket, which ends a
     * blocked read.
     */
    boolean isWhileVideo = true;
    private InputStream mInputStream;
    /**
     * Header size for the next read(): 8 for the first frame, then 23.
     */
    private int headerLength = 8;
    private int bodyLength = 0;
    /**
     * Bytes read past the end of a body, kept in write mode so the next read() can flip them; null
     * when none are pending.
     */
    private ByteBuffer mRemainingBuf;
    private boolean keyFrameSeen = false;
    private String ip;
    private int port, index, linkId, tag;
    private String clientID;
    private String deviceId;

    public ReadVideoImplRun( ) {
    }

    /**
     * Only stores the values; no connection is made until run().
     */
    public ReadVideoImplRun(String ip, int port, String clientID, String deviceId, int index, int linkId, int tag) throws IOException {
        isWhileVideo = true;
        this.ip = ip;
        this.port = port;
        this.clientID = clientID;
        this.deviceId = deviceId;
        this.index = index;
        this.linkId = linkId;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            sock_Video = new Socket();
            // 10-second connect timeout and 30-second read timeout. A silent stream makes a read
            // throw SocketTimeoutException, which read() reports without stopping the loop.
            sock_Video.connect(new InetSocketAddress(ip, port), 1000 * 10);
            sock_Video.setSoTimeout(1000 * 30);
            outStream = sock_Video.getOutputStream();
            sock_Video.setTcpNoDelay(true);
            // The request bytes come from VideoSocket.init(); onCreate is called only after they
            // are sent and the input stream is open.
            outStream.write(new VideoSocket(ip, port, clientID, this.deviceId, index, linkId,2, tag).init());
            outStream.flush();
            mInputStream = sock_Video.getInputStream();
            onCreate("ok", sock_Video);
            // An interrupt or close() ends this loop. read() reports its own errors; an ended stream
            // or an oversize body closes.
            while (isWhileVideo && !Thread.currentThread().isInterrupted())  {
                read();
                headerLength = 23;
            }
        } catch (Exception e) {
            LogUtils.e("err=" + e.getMessage());
            onCreateErr(e.getMessage(), sock_Video);
            e.printStackTrace();
            close();
        }
    }

    /**
     * Reads one frame. The header comes from pending bytes or the socket, the body length from the
     * header, and the body from pending bytes and then the socket. Exceptions are caught and
     * reported, so the run loop goes on unless close() was called.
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
                // Pending bytes too short for a header: they all go into the header and the socket
                // supplies the rest.
                if (length < headerLength) {
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - length);
                } else {
                    ((Buffer) mRemainingBuf).position(headerLength);
                }
            } else {
                //正常读
                readHeaderFromChannel(headBuf, headBuf.capacity());
                // Set once the first header has been read from the socket, so the first frame uses
                // 8 bytes and later frames 23. The current headBuf is already allocated and keeps
                // its size.
                headerLength = 23;
            }
            originalData.setHeadBytes(headBuf.array());
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);

            System.out.println("need read body length: " + bodyLength );
            if (bodyLength > 0) {
                // Bodies over 5,242,880 bytes close the streams and socket; the catch then reports
                // the thrown ReadException a second time.
                if (bodyLength > 1024 * 1024 * 5) {
                    onReadErr("bodyMax", sock_Video);
                    close();
                    throw new ReadException("Need to follow the transmission protocol.\r\n" +
                            "Please check the client/server code.\r\n" +
                            "According to the packet header data in the transport protocol, the package length is " +
                            bodyLength+ " Bytes.\r\n" +
                            "You need check your <ReaderProtocol> definition");
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                if (mRemainingBuf != null) {
                    int bodyStartPosition = mRemainingBuf.position();
                    int length = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, length);
                    ((Buffer) mRemainingBuf).position(bodyStartPosition + length);
                    // The pending bytes covered the whole body, so later bytes are copied to a new
                    // buffer in write mode for the next header, and readBodyFromChannel reads
                    // nothing.
                    if (length == bodyLength) {
                        //把剩余数据拷贝到新的buffer，赋值给mRemainingBuf
                        if (mRemainingBuf.remaining() > 0) {
                            ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                            temp.order( ByteOrder.BIG_ENDIAN);
                            temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                            mRemainingBuf = temp;
                        } else {
                            mRemainingBuf = null;
                        }
                        //如果剩余buffer还能读出一个body的大小，则不读了。
                    } else {
                        mRemainingBuf = null;
                    }
                }
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());
            } else if (bodyLength == 0) {
                // No body: pending bytes after the header are carried forward for the next frame.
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
                // A negative length also closes the streams and socket before throwing.
                close();
                throw new Exception("read body is wrong,this socket input stream is end of file read " + bodyLength+ " ,that mean this socket is disconnected by server");
            }
            byte[] bodyByte = originalData.getBodyBytes();
            byte[] head = originalData.getHeadBytes();
            // The frame type is header byte 2.
            byte typeCheck =(byte)((byte) 0xff & ByteBuffer.wrap(Utils.subBytes(head,2,1)).get());
            // keyFrameSeen is never cleared. Once a 0x05 or 0x03 frame arrives, every later frame
            // with a non-empty body is delivered, whatever its type. Frames before that are read
            // and dropped.
            if (head != null&&typeCheck==0x05||typeCheck==0x03) {
                this.keyFrameSeen = true;
            }
            if (this.keyFrameSeen &&bodyByte!=null&& bodyByte.length>0 ) {
                onReceive(head,bodyByte,0);
            }

        } catch (Exception e) {
            onReadErr(e.getMessage(), sock_Video);
            e.printStackTrace();
        }
    }

    /**
     * A length is taken only when header byte 0 is 0x62, as four big-endian bytes from offsets 11
     * to 14. Any other first byte gives 0, so the frame is treated as having no body.
     */
    private int getBodyLength(byte[] headBytes, ByteOrder bigEndian) {
        byte temptype =(byte)((byte) 0xff & ByteBuffer.wrap(Utils.subBytes(headBytes,0,1)).get());
        int tempsizeMax = 0;
        if (temptype == 0x62){
            tempsizeMax = ByteBuffer.wrap(Utils.subBytes(headBytes,11,4)).getInt();
        }

        return tempsizeMax;
    }

    /**
     * Reads one byte per call so no body bytes are consumed. End of stream closes the socket and
     * throws.
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int readLength) throws Exception {
        for (int i = 0; i < readLength; i++) {
            byte[] bytes = new byte[1];
            int  value = mInputStream.read(bytes);
            if (value  == -1) {
                onReadErr("read head is wrong", sock_Video);
                close();
                throw new Exception("read head is wrong, this socket input stream is end of file read " + value + " ,that mean this socket is disconnected by server");
            }
            headBuf.put(bytes);
        }
    }

    /**
     * Fills byteBuffer with whatever each read returns. Each read asks for at most bodyLength
     * bytes, so it can overrun the body only when part of the body was already filled; the overrun
     * is kept in mRemainingBuf. Example: bodyLength 50, 30 bytes filled from pending data, read
     * returns 50: 20 finish the body and 30 are kept.
     */
    private void readBodyFromChannel(ByteBuffer byteBuffer) throws Exception {
        //b本阻塞式读取socket的方法是不求甚解的，能读多少就读多少，并不会读完一个完整的包
        while (byteBuffer.hasRemaining()) {
            try {
                byte[] bufArray = new byte[bodyLength];
                int len  = mInputStream.read(bufArray);
                if (len != -1) {
                    int remaining = byteBuffer.remaining();
                    if (len> remaining) {
                        byteBuffer.put(bufArray, 0, remaining);
                        mRemainingBuf = ByteBuffer.allocate(len - remaining );
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(bufArray, remaining, len - remaining);
                    } else {
                        byteBuffer.put(bufArray, 0, len);
                    }
                } else {
                    // End of stream leaves the unfilled part of the body as zero bytes and returns
                    // normally; the next header read then meets end of stream and closes.
                    break;
                }
            } catch (Exception e) {
             // Read errors, timeouts included, pass to read() unchanged.
             throw e;
            }
        }
    }

    /**
     * Clears the loop flag and closes the input stream, output stream and socket, which makes a
     * read blocked on the socket throw. An error while closing one of them skips the ones after
     * it.
     */
    public void close() {
        try {
            isWhileVideo = false;
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }

            if (sock_Video != null) {
                sock_Video.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from run() after the request has been sent.
     */
    public abstract void onCreate(String msg, Socket socket);

    public abstract void onCreateErr(String err, Socket socket);

    public abstract void onReadErr(String err, Socket socket);

    /**
     * read() always passes 0 as the third argument; head is the full header array.
     */
    public abstract void onReceive(byte[] head, byte[] body, int startLen);

}
