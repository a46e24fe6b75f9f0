/*
 * Opens a TCP connection to a device server, sends one fixed 176-byte request for a video channel,
 * then keeps reading and logging whatever the server returns. init() builds the request from a
 * ConnectVideo header, the client and device ids, and a VideoPlay block. run() blocks until the
 * stream fails, so it is meant to execute on its own thread. Any error, end of stream included,
 * ends run(): the message is posted on the default EventBus as a Const.ERR event carrying this
 * instance's tag, and the socket is closed.
 */
package com.elmebex.activity;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.bean.ConnectVideo;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoPlay;
import com.elmebex.util.Const;
import com.elmebex.util.IPUtil;
import com.elmebex.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class VideoViopSocket implements Runnable {

    private String ip;
    private int port;

    private String clientId;
    private String devicesId;
    private int indexVideo;
    private int videoType;
    private long linkId;

    /**
     * Stays null until a connect succeeds, which the cleanup in run() checks before closing.
     */
    Socket sock_video;

    private int tag;

    public VideoViopSocket(String ip, int port, String clientId, String devicesId, int indexVideo, long linkId, int videoType, int tag) {
        super();
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.linkId = linkId;
        this.videoType = videoType;
        this.tag = tag;
        LogUtils.e("VideoSocket8888 play=vide0 ip= " + ip + "=port=" + port + "=clientId=" + clientId + "=devicesId=" + devicesId + "=indexVideo=" + indexVideo + "=linkId=" + linkId + "==videoType=" + videoType);
    }

    /**
     * Uses fixed offsets: header at 0, clientId at 32, devicesId at 64 and the VideoPlay block at
     * 96. Each id must fit in 32 bytes or it overwrites the next slot, and anything past byte 176
     * makes arraycopy throw. Bytes not written stay zero.
     */
    public byte[] init() {
        byte[] bufVideo = new byte[176];
        ConnectVideo connectPing = new ConnectVideo();
        int kk =0 ;
        // Copies Const.GUID into uuid in order, so GUID must not have more entries than uuid has
        // slots.
        for (int uuid : Const.GUID) {
            connectPing.uuid[kk].set((short) uuid);
            kk = kk+1;
        }

        connectPing.def1.set((short) 1);
        connectPing.connectTypeU8.set((short) 2);
        connectPing.dataLength.set(156L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(40004);
        connectPing.number.set(205);
        connectPing.version.set(256);

        // 二进制 转换成 字节数组
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);


        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        try {
            // The device id is encoded as GBK, while the client id above uses the platform default
            // charset.
            bytePing = devicesId.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);
        VideoPlay connectPing_ = new VideoPlay();
        connectPing_.type.set((short) 5);
        connectPing_.videoType.set((short) videoType);
        connectPing_.channel.set((short) indexVideo);
        // A linkId of 0 or less leaves the link id field at its default.
        if (linkId > 0) {
            connectPing_.linkId.set(linkId);
        }

        bytePing = Utils.conver(connectPing_.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 96, bytePing.length);

        return bufVideo;
    }

    @Override
    public void run() {
        try {
            // The constructor blocks until connected; a refused or unreachable host throws
            // straight to the error path with sock_video still null.
            sock_video = new Socket(this.ip, this.port);//如果没有连接成功，下面的代码不会运行
            OutputStream out = sock_video.getOutputStream();//获取输出流
            byte[] ping = init();
            out.write(ping);
            out.flush();
            InputStream  inDevice = sock_video.getInputStream();

            ping = new byte[1024];
            // Only one read is done, so the reply must arrive in a single chunk of up to 1024
            // bytes for the fields below to be filled.
            int s =     inDevice.read(ping);
            LogUtils.e(s+    "=video=" + Utils.bytesToHex(ping));
            LogUtils.e(   "=video= type="+ByteBuffer.wrap(Utils.subBytes(ping, 0, 1)).get());
            // ByteBuffer reads big-endian, so bytes 00 00 00 01 give code 1.
            int code     =  ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            LogUtils.e( "=video=="+ code);
            LogUtils.e(  "=video= lindkId="+ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt());
            // BigInteger with signum 1 reads the four bytes as unsigned: C0 A8 00 01 becomes
            // 3232235521 rather than a negative int.
            String codeip = new BigInteger(1,  Utils.subBytes(ping, 8, 4)).toString(10);

            LogUtils.e(  "=video= ip="+IPUtil.longToIP( Long.valueOf(codeip)));
            // getShort uses only bytes 12 and 13 of the four copied.
            LogUtils.e(  "=video= ip="+ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort());
            LogUtils.e(  "=video= code="+  code);

            while (true) {
                ping = new byte[1024];
                s =     inDevice.read(ping);
                // read returns -1 once the peer closes. Throwing sends that case through the same
                // error event and socket close as other failures; without it the loop would spin
                // forever.
                if (s < 0) {
                    throw new IOException("end of stream");
                }
                if(s>0)
                {
                    LogUtils.e(s+    "=video=" + Utils.bytesToHex(ping));
                }
            }
        } catch (Exception e) {
            LogUtils.e( "=video="+ e.getMessage());
            // Subscribers use the tag to tell which socket failed; getMessage() may be null for
            // exceptions created without a message.
            EventBus.getDefault().post(new MessageEvent(e.getMessage(), Const.ERR, "", 0,0,tag));

            if (null != sock_video) {
                try {
                    sock_video.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

}
