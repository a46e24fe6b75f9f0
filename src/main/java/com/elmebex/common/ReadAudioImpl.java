/*
 * Connects a TCP socket for an audio stream, sends a VideoSocket request, then reads framed
 * packets in a loop and passes each body to the subclass through onReceive. read fills the
 * big-endian header and the body in two separate steps. The header's first byte selects the packet
 * type and its bytes 11 to 14 give the body length. Bytes read past the end of a body are kept in
 * mRemainingBuf for the next packet. The constructor runs the loop itself, so it blocks until
 * close clears isWhileAudio, which also happens when the header read reaches end of stream.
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
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class ReadAudioImpl {
    /* ========================================
    *   * 网络传输之分包 半包  主要思想：把包分成两次读，包头和包体分别读，
      *  1. 所以在读的过程中if(byteBuffer.hasRemaining())循环保证这个问题
      *  2. 还要注意缓存区buffer的问题  mRemainingBuf
    ========================================= */
    boolean isWhileAudio = true;
    /**
     * Type passed to onReceive. getBodyLength overwrites it for recognized header types; for any
     * other type it keeps its earlier value.
     */
    int typeByte = 0x15;
    /**
     * Header size used by read. The first packet uses 8 bytes; the constructor loop sets 23
     * (8+11+4) after each read, so every later packet uses 23.
     */
    private int headerLength = 8;
    int bodyLength = 0;
    /**
     * Bytes already taken from the socket that belong to the following packets; null when none are
     * pending. readBodyFromChannel writes it and the next read consumes it first.
     */
    private ByteBuffer mRemainingBuf;
    private InputStream mInputStream;
    Socket sock_Audio;
    OutputStream outStream;
    public ReadAudioImpl() {

    }
    public ReadAudioImpl(String ip, int port, String clientId, String deviceId,int index,int linkId,int tag) throws IOException {
        try {
            sock_Audio = new Socket(ip, port);
            outStream = sock_Audio.getOutputStream();
            sock_Audio.setTcpNoDelay(true);
            outStream.write(new VideoSocket(ip, port, clientId, deviceId,index, linkId,1,tag).init());
            outStream.flush();
            mInputStream = sock_Audio.getInputStream();
            onCreate("ok", sock_Audio);
            while (isWhileAudio) {
                read();
                headerLength = 8+11+4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            onCreateErr(e.getMessage(), sock_Audio);
        }
    }

    /**********
     * 1.通过包头获取包体长度，然后分两次读出整个包,包头和包体
     * 2.mRemainingBuf是分包处理残留的数据，即已读出的数据减去已处理的数据
     */
    public void read() {
        OriginalData originalData = new OriginalData();
        ByteBuffer headBuf = ByteBuffer.allocate(headerLength);
        headBuf.order(ByteOrder.BIG_ENDIAN);
        try {
            /*********
             * 读包头
             **********/
            if (mRemainingBuf != null) {/*上一次分包留下的*/
                ((Buffer) mRemainingBuf).flip();/*写为读准备*/
                // Example with a 23-byte header: 30 leftover bytes supply the whole header and
                // leave position 23 for the body. 10 leftover bytes supply the first 10, and the
                // other 13 are read from the socket.
                final int length = Math.min(mRemainingBuf.remaining(), headerLength);
                headBuf.put(mRemainingBuf.array(), 0, length);/* remaining()返回（limit - position）*/
                if (length < headerLength) {/*继续分包，从channel读取（headerLength - length）个字节*/
                    // The leftover has been fully used for the header, so it is dropped before the
                    // socket read.
                    mRemainingBuf = null;
                    readHeaderFromChannel(headBuf, headerLength - length);
                } else {
                    ((Buffer) mRemainingBuf).position(headerLength);
                }
            } else {/*全新的一个包*/
                readHeaderFromChannel(headBuf, headBuf.capacity());
            }
            originalData.setHeadBytes(headBuf.array());
            System.out.println("read audio head: " + Utils.bytesToHex(headBuf.array()));
            /*********
             * 读包体
             **********/
            bodyLength = getBodyLength(originalData.getHeadBytes(), ByteOrder.BIG_ENDIAN);
            System.out.println("need read body length: " + bodyLength);
            if (bodyLength > 0) {/*有包体*/
                // Bodies over 5 MiB (5242880 bytes) are rejected as a framing error; the catch
                // below prints the error and the packet is dropped.
                if (bodyLength > 5242880) {
                    throw new ReadException("audio Need to follow the transmission protocol.\r\nPlease check the client/server code.\r\nAccording to the packet header data in the transport protocol, the package length is " + bodyLength + " Bytes.\r\nYou need check your <ReaderProtocol> definition");
                }
                ByteBuffer byteBuffer = ByteBuffer.allocate(bodyLength);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                if (mRemainingBuf != null) {
                    int bodyStartPosition = mRemainingBuf.position();/*分包留下，可能没有包体的全部*/
                    // Takes as much of the body as the leftover holds. If that is the whole body,
                    // the packet is delivered here without reading from the socket.
                    int length = Math.min(mRemainingBuf.remaining(), bodyLength);
                    byteBuffer.put(mRemainingBuf.array(), bodyStartPosition, length);
                    ((Buffer) mRemainingBuf).position(bodyStartPosition + length);
                    if (length == bodyLength) {/*包体留下的足够，继续分包，看看mRemainingBuf*/
                        if (mRemainingBuf.remaining() > 0) {/*第一次分包，留下的有剩余*/
                            ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());//分配剩余空间
                            temp.order(ByteOrder.BIG_ENDIAN);
                            temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());//更新mRemainingBuf
                            mRemainingBuf = temp;
                        } else {
                            mRemainingBuf = null; /*第一次分包，留下的为0*/
                        }
                        originalData.setBodyBytes(byteBuffer.array());/*第一次分包搞定*/
                        System.out.println("head  originalData getHeadBytes audio-->" + Utils.bytesToHex(originalData.getHeadBytes()));
                        System.out.println("head  originalData getBodyBytes audio-->" + Utils.bytesToHex(originalData.getBodyBytes()));
                        // This path returns early, so the onReceive call at the end of the method
                        // does not run again for the same packet.
                        onReceive(originalData.getBodyBytes(), typeByte);
                        return;
                    } else { /*第一次分包，留下的包体不够，需要从channel中读取*/
                        // Body bytes already copied stay in byteBuffer; readBodyFromChannel fills
                        // only the rest, because it writes from the buffer's current position.
                        mRemainingBuf = null;
                    }
                }
                readBodyFromChannel(byteBuffer);
                originalData.setBodyBytes(byteBuffer.array());
            } else if (bodyLength == 0) {/*无包体*/
                originalData.setBodyBytes(new byte[0]);
                if (mRemainingBuf != null) {/*第一次分包，留下的有剩余*/
                    if (mRemainingBuf.hasRemaining()) {
                        ByteBuffer temp = ByteBuffer.allocate(mRemainingBuf.remaining());
                        temp.order(ByteOrder.BIG_ENDIAN);
                        temp.put(mRemainingBuf.array(), mRemainingBuf.position(), mRemainingBuf.remaining());
                        mRemainingBuf = temp;
                    } else {
                        mRemainingBuf = null; /*第一次分包，留下的为0*/
                    }
                }
            } else if (bodyLength < 0) {
                // A negative length is thrown here and, like the other errors in this method, is
                // only printed by the catch below.
                throw new Exception("audio read body is wrong,this socket input stream is end of file read " + bodyLength + " ,that mean this socket is disconnected by server");
            }
            LogUtils.e(originalData.getBodyBytes().length+"audio size=socket=" + originalData.getBodyBytes());
            byte[] bodyByte = originalData.getBodyBytes();
            // Empty bodies are not delivered.
            if (bodyByte!=null&&bodyByte.length>0) {
               onReceive(bodyByte,typeByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************
     * 解析包头拿到包体需要读取的长度（大端）
     * 0:type类型
     * 11-14：包体长度
     *****************/
    private int getBodyLength(byte[] head, ByteOrder byteOrder) {
        int tempSizeMax = 0;
        // Types 0x15/0x16, 0x18 and 0x17 each set their own onReceive type. Any other first byte
        // gives length 0, so that packet is treated as having no body.
        byte temptype = ByteBuffer.wrap(Utils.subBytes(head, 0, 1)).get();
        LogUtils.e("audio temptype="+temptype);
        if (temptype == 0x15||temptype == 0x16) {//
            typeByte=0x1100B;
            // Example: header bytes 11-14 of 00 00 01 40 give a body length of 320.
            tempSizeMax = ByteBuffer.wrap(Utils.subBytes(head, 11, 4)).getInt();
        } else if(temptype == 0x18){//根据类型解析数据
            typeByte=0x10006;//传childByte音频类型
            tempSizeMax = ByteBuffer.wrap(Utils.subBytes(head, 11, 4)).getInt();
        }else if(temptype == 0x17){//根据类型解析数据
            typeByte=0x10007;//传childByte音频类型
            tempSizeMax = ByteBuffer.wrap(Utils.subBytes(head, 11, 4)).getInt();
        }

        LogUtils.e("need read body length tempSizeMax=" + tempSizeMax);
        return tempSizeMax;
    }

    /**************
     * 会阻塞多次
     *
     * @param headBuf  读满后即为完整的包头
     * @param readSize 还需要读取的字节长度
     * @throws Exception
     */
    private void readHeaderFromChannel(ByteBuffer headBuf, int readSize) throws Exception {
        // Reads one byte per call, so a read cannot run past the header into the next packet's
        // bytes.
        for (int i = 0; i < readSize; i++) {
            byte[] oneByte = new byte[1];
            int value = mInputStream.read(oneByte);
            if (value == -1) {
                // The server has ended the stream: the constructor's loop stops here.
                close();
                onCreateErr("audio stream ended", sock_Audio);
                throw new Exception("audio read head is wrong, this socket input stream is end of file read " + value + " ,that mean this socket is disconnected by server");
            }
            headBuf.put(oneByte);
        }
    }

    /********************************************
     * 会阻塞多次
     *********************************************/
    private void readBodyFromChannel(ByteBuffer byteBuffer) throws Exception {
        try {
            while (byteBuffer.hasRemaining()) {
                // Each pass reads up to bodyLength bytes, and bytes beyond the space left in
                // byteBuffer are saved for the next packet. Example: with bodyLength 320 and 300
                // bytes filled, 20 remain; a read of 50 puts 20 here and saves 30 in
                // mRemainingBuf.
                byte[] bufArray = new byte[bodyLength];
                int ret = mInputStream.read(bufArray);
                if (ret != -1) {
                    int remainLength = byteBuffer.remaining();
                    if (ret > remainLength) {/*剩余的空间不够，继续分包*/
                        byteBuffer.put(bufArray, 0, remainLength);
                        mRemainingBuf = ByteBuffer.allocate(ret - remainLength);/*分包*/
                        mRemainingBuf.order(ByteOrder.BIG_ENDIAN);
                        mRemainingBuf.put(bufArray, remainLength, ret - remainLength);/*自带position()*/
                    } else {/*正常读*/
                        byteBuffer.put(bufArray, 0, ret);  /*自带position()*/
                    }
                } else {
                    // At end of stream the body stays partly filled; the caller still delivers the
                    // whole array, with the unfilled tail as zero bytes.
                    break;
                }
            }
            System.out.println("audio read total bytes: " + Utils.bytesToHex(byteBuffer.array()));
            System.out.println("audio read total length:" + (byteBuffer.capacity() - byteBuffer.remaining()));
        } catch (Exception e) {
            throw e;
        }
    }

    /********
     * 关闭socket
     * 关闭流
     **************/
    public void close() {
        LogUtils.e("audio=close");
        try {
            // The flag is cleared first so the constructor's loop stops once the current read
            // returns.
            isWhileAudio = false;
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
            if (sock_Audio != null) {
                sock_Audio.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the request has been sent, before the first read.
     */
    public abstract void onCreate(String result, Socket socket);

    public abstract void onCreateErr(String message, Socket socket);

    public abstract void onReadErr(String message, Socket socket);

    /**
     * Receives each non-empty body with the type chosen from its header.
     */
    public abstract void onReceive(byte[] buf,int type);
}
