/*
 * Requests a live video stream for one device channel over a short TCP exchange and posts the
 * result to the EventBus. run sends the 176-byte request from init, reads one reply and always
 * decodes a link id from it. When the reply code is 33333 it also decodes an address and a port.
 * Every posted event carries tag, not the channel. The socket and streams are stored in fields so
 * the finally block can close whatever was opened.
 */
package com.elmebex.activity;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.bean.ConnectVideo;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoPlay;
import com.elmebex.util.Const;
import com.elmebex.util.IPUtil;
import com.elmebex.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.greenrobot.eventbus.EventBus;

public class VideoSocket implements Runnable {
    InputStream inDevice;
    OutputStream out;
    Socket sock_video;
    private int port;
    private String ip, devicesId, clientId;
    private int indexVideo, videoType, tag;
    private long linkId;


    public VideoSocket(String ip, int port, String clientId, String devicesId, int indexVideo, long linkId, int videoType, int tag) {
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.linkId = linkId;
        this.videoType = videoType;
        this.tag = tag;
    }

    /**
     * Uses the same 176-byte layout as the playback request: the header at 0, clientId at 32, the
     * GBK device id at 64 and a VideoPlay body at 96. The body sets type 0, the stream type and
     * the channel.
     */
    public byte[] init() {
        byte[] bufVideo = new byte[176];
        //head
        ConnectVideo connectPing = new ConnectVideo();
        int kk = 0;
        for (int uuid : Const.GUID) {
            connectPing.uuid[kk].set((short) uuid);
            kk++;
        }
        connectPing.def1.set((short) 01);
        connectPing.connectTypeU8.set((short) 02);
        connectPing.dataLength.set(156L);
        connectPing.msgType.set(0);
        connectPing.msgName.set(40004);
        connectPing.number.set(205);
        connectPing.version.set(256);
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);

        // clientId must fit in the 32 bytes before offset 64, or the device id copy overwrites its
        // tail.
        bytePing = clientId.getBytes();
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        try {
            bytePing = devicesId.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);

        VideoPlay connectPing_ = new VideoPlay();
        connectPing_.type.set((short) 00);
        connectPing_.videoType.set((short) videoType);
        connectPing_.channel.set((short) indexVideo);
        // The link id field carries linkId only when it is positive.
        if (linkId > 0)
            connectPing_.linkId.set(linkId);
        byte[] connectPingByte = Utils.conver(connectPing_.getByteBuffer());
        System.arraycopy(connectPingByte, 0, bufVideo, 96, connectPingByte.length);
        return bufVideo;
    }

    @Override
    public void run() {
        try {
            sock_video = new Socket(ip, port);
            out = sock_video.getOutputStream();
            byte[] bufVideo = init();
            out.write(bufVideo);
            out.flush();

            inDevice = sock_video.getInputStream();
            byte[] ping = new byte[1024];
            // One read only. Reply bytes that do not arrive stay zero, so their fields decode as
            // 0.
            int s = inDevice.read(ping);
            LogUtils.e(s + "=video=" + Utils.bytesToHex(ping));
            int code = ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            // The link id from bytes 4-7 is decoded before the code check, so both event branches
            // carry it.
            int lindkId = ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt();
            if (code == 33333) {
                // Bytes 8-11 are read as an unsigned number and passed to IPUtil.longToIP. For
                // example, 0A 00 00 02 gives 167772162.
                String ip_code = new BigInteger(1, Utils.subBytes(ping, 8, 4)).toString(10);
                String ip = IPUtil.longToIP(Long.valueOf(ip_code));
                // getShort takes only bytes 12-13 as a big-endian port, read as unsigned.
                int port = ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort() & 0xFFFF;
                LogUtils.e(clientId + "===getvideo==1=" + ip + "," + port + "," + clientId + "," + devicesId + "," + lindkId);
                // Events are keyed by tag rather than indexVideo, with status 200, the decoded
                // address and port, and the link id.
                EventBus.getDefault().post(new MessageEvent("Success", 200, ip, port, lindkId, tag));
            } else {
                LogUtils.e(clientId + "===getvideo==2=" + ip + "," + port + "," + clientId + "," + devicesId + "," + lindkId);
                // Any other code still posts status 200, but with an empty address and port 0.
                EventBus.getDefault().post(new MessageEvent("Success", 200, "", 0, lindkId, tag));
            }
            sock_video.close();
            inDevice.close();
            out.close();

        } catch (Exception e) {
            // A connection or read failure posts Const.ERR with the exception message and link id
            // 0.
            EventBus.getDefault().post(new MessageEvent(e.getMessage(), Const.ERR, "", 0, 0, tag));
            e.printStackTrace();
        } finally {
            // Each close is guarded by a null check because the exception may come before the
            // socket or a stream was assigned.
            try {
                if (sock_video != null)
                    sock_video.close();
                if (inDevice != null)
                    inDevice.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
