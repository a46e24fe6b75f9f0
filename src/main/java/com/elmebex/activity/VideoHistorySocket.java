/*
 * Asks a server, over one short TCP exchange, to play back recorded video of one device channel
 * between a start and a stop time, then reports the outcome on the EventBus. run opens the socket,
 * sends the 176-byte request built by init and reads a single reply. On reply code 33333 it
 * decodes an address, a port and a link id from that reply. Any other code or any exception is
 * posted as an error event carrying the channel index.
 */
package com.elmebex.activity;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.bean.ConnectVideo;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoHistoryPlay;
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

public class VideoHistorySocket implements Runnable {

    private String ip, devicesId, clientId;
    private int port, indexVideo;
    private long startTime, stopTime;
    /**
     * linkId stays 0 unless the caller passes one. type is copied into the playback request body.
     */
    private int linkId = 0, type;

    public VideoHistorySocket(String ip, int port, String clientId, String devicesId, int indexVideo, long startTime, long stopTime, int linkId, int type) {
        this.ip = ip;
        this.port = port;
        this.clientId = clientId;
        this.devicesId = devicesId;
        this.indexVideo = indexVideo;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.linkId = linkId;
        this.type = type;
        LogUtils.e("VideoSocket8888 play=video" + ip + "==" + port + "==" + clientId + "==" + devicesId + "==type=" + indexVideo
                + "==" + startTime + "==stopTime==" + stopTime + "=linkId=" + linkId);
    }

    /**
     * Request layout: the ConnectVideo header from offset 0, clientId bytes from 32, the GBK bytes
     * of devicesId from 64 and the VideoHistoryPlay body from 96, with unused bytes left zero.
     * flag appears only in log text.
     */
    public byte[] init(boolean flag) {
        byte[] bufVideo = new byte[176];
        //head
        ConnectVideo connectPing = new ConnectVideo();
        int kk = 0;
        // Const.GUID is copied entry by entry into the header's uuid slots, each narrowed to a
        // short, so GUID must not have more entries than uuid has slots.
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
        LogUtils.e(bytePing.length + "--video=--" + flag + "->" + "16===" + Utils.bytesToHex(bytePing));
        System.arraycopy(bytePing, 0, bufVideo, 0, bytePing.length);

        // clientId is encoded with the platform default charset and must fit in the 32 bytes
        // before offset 64, or the device id copy overwrites its tail.
        bytePing = clientId.getBytes();
        LogUtils.e("video= clientId=" + clientId);
        System.arraycopy(bytePing, 0, bufVideo, 32, bytePing.length);
        try {
            bytePing = devicesId.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.e("video= deviceId=" + devicesId);
        System.arraycopy(bytePing, 0, bufVideo, 64, bytePing.length);


        VideoHistoryPlay connectPing_ = new VideoHistoryPlay();
        connectPing_.command.set((short) 02);
        connectPing_.type.set((short) type);
        connectPing_.channel.set((short) indexVideo);
        connectPing_.startTime.set(startTime);
        connectPing_.stopTime.set(stopTime);
        // The link id is written only when positive; zero or negative leaves the field at its default.
        if (linkId > 0)
            connectPing_.linkId.set(linkId);
        byte[] connectPingByte = Utils.conver(connectPing_.getByteBuffer());
        LogUtils.e(connectPingByte.length + "--video=80--" + flag + "->" + "16==connectPingByte=" + Utils.bytesToHex(connectPingByte));
        System.arraycopy(connectPingByte, 0, bufVideo, 96, connectPingByte.length);
        LogUtils.e(bufVideo.length + "--video=176--" + flag + "->" + "16===" + Utils.bytesToHex(bufVideo));
        return bufVideo;
    }

    @Override
    public void run() {
        try {
            Socket sock_video = new Socket(ip, port);
            OutputStream out = sock_video.getOutputStream();
            byte[] bufVideo = init(true);
            out.write(bufVideo);
            out.flush();

            InputStream inDevice = sock_video.getInputStream();
            byte[] ping = new byte[1024];
            // Only one read is made. Any of the first 16 reply bytes that do not arrive stay zero
            // in ping, and s is only logged.
            int s = inDevice.read(ping);
            LogUtils.e(s + "=video=" + Utils.bytesToHex(ping));
            // ByteBuffer reads big-endian, so the bytes 00 00 82 35 give code 33333.
            int code = ByteBuffer.wrap(Utils.subBytes(ping, 0, 4)).getInt();
            LogUtils.e("video code=" + code);
            if (code == 33333) {
                int lindkId = ByteBuffer.wrap(Utils.subBytes(ping, 4, 4)).getInt();
                LogUtils.e("video lindkId=" + lindkId);
                // Bytes 8-11 are taken as an unsigned 32-bit number and handed to IPUtil.longToIP.
                // For example, C0 A8 00 01 gives 3232235521.
                String ip_code = new BigInteger(1, Utils.subBytes(ping, 8, 4)).toString(10);
                String ip = IPUtil.longToIP(Long.valueOf(ip_code));
                LogUtils.e("video ip=" + ip);
                // getShort reads only bytes 12-13 of the 4-byte window, as an unsigned port.
                int port = ByteBuffer.wrap(Utils.subBytes(ping, 12, 4)).getShort() & 0xFFFF;
                LogUtils.e("video port=" + port);
                // The success event carries status 200, the decoded address and port, the returned
                // link id and the channel index.
                MessageEvent event = new MessageEvent("成功", 200, ip, port, lindkId, indexVideo);
                EventBus.getDefault().post(event);
            } else {
                LogUtils.e("video code=" + code);
                EventBus.getDefault().post(new MessageEvent("无法连接", Const.ERR, "", 0, 0, indexVideo));
            }
            sock_video.close();

        } catch (Exception e) {
            // Connection or read failures post Const.ERR with the exception message and empty
            // address fields.
            EventBus.getDefault().post(new MessageEvent(e.getMessage(), Const.ERR, "", 0, 0, indexVideo));
            e.printStackTrace();
        }
    }
}
