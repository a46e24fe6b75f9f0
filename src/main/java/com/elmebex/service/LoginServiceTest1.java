/*
 * Runs a background login and messaging session with a server over two socket paths.
 * onStartCommand dispatches on the "action" extra. "login" and "BgLogin" build a protobuf login
 * request, put a header in front of it, and open a Netty connection through initSocketTcp. "mes"
 * sends a byte payload on the OkSocket manager when it is connected; otherwise it queues the
 * payload in isConnectByte and logs in first. initSocket sets up an OkSocket connection with a
 * 76-byte header protocol and sends the credentials once connected. It parses each reply by its
 * status field, passing bodies to ControllerValue, which posts the results as EventBus
 * MessageEvents. The fields manager, infoClient and isConnectByte, plus the static Const flags,
 * carry state between these paths.
 */
package com.elmebex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.OkSend;
import com.elmebex.bean.OkSendMes;
import com.elmebex.bean.PulseData;
import com.elmebex.util.Const;
import com.elmebex.util.IPUtil;
import com.elmebex.util.PreferencesUtils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tlcsprotobuf.TlcsProtobuf;

import static com.elmebex.util.Utils.byteMerger;
import static com.elmebex.util.Utils.conver;
import static com.elmebex.util.Utils.subBytes;
import static com.elmebex.util.Utils.toStr;

public class LoginServiceTest1 extends Service {

    /**
     * OkSocket connection manager, or null when there is no connection; the disconnect callback
     * resets it to null, which sends the next "mes" request through the login path.
     */
    IConnectionManager manager = null;
    /**
     * Endpoint of the current OkSocket connection; ControllerValue reopens it to send the queued
     * payload after login.
     */
    ConnectionInfo infoClient = null;
    /**
     * Set true on a successful status-201 login and false when a login starts or "stop" arrives.
     */
    boolean isLogin = true;
    int connectCount = 0;
    /**
     * Payload from a "mes" request that arrived with no usable connection; it is sent and cleared
     * once a login succeeds.
     */
    OkSendMes isConnectByte = null;
    private Context mContext;
    /**
     * Replaced by a new client on every initSocketTcp call.
     */
    NettyClient nettyClient;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started through intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context kept for the preference writes made inside socket callbacks.
        mContext = getApplicationContext();
        Log.d("service", "onCreate=" + getClass().getName());
    }

    /**
     * 创建tcp 连接
     */
    private void initSocket(String ip, int port, final String name, final String pass) {
        try {
            infoClient = new ConnectionInfo(ip, port);
            manager = OkSocket.open(infoClient);
            OkSocketOptions options = manager.getOption();
            // The builder starts from the manager's current options, so only the reader protocol
            // changes.
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            //设置自定义协议
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    // Fixed 76-byte (0x4C) header, matching the header offsets read in
                    // onSocketReadResponse.
                    return 0x4C;
                }

                @Override
                public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
                    // The first 4 header bytes hold the total packet length, header included, read
                    // big-endian by the default ByteBuffer order; for example, a total of 100
                    // gives a body of 100 - 76 = 24 bytes.
                    int read = ByteBuffer.wrap(subBytes(bytes, 0, 4)).getInt();
                    return read - 0x4C;
                }

            });
            // Options must be applied before the listener is registered and connect is called.
            manager.option(builder.build());
            manager.registerReceiver(new ISocketActionListener() {
                @Override
                public void onSocketIOThreadStart(String action) {
                    LogUtils.e("onSocketIOThreadStart  serviceERR=" + action);

                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    LogUtils.e("onSocketIOThreadShutdown 异常 serviceERR=" + action);
                }

                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e(manager.isConnect() + "onSocketDisconnection 连接断开 serviceERR=" + info + "=" + action);
                    // On disconnect, this clears the global connected flag, drops this listener
                    // and releases manager and infoClient, so a later "mes" triggers a fresh
                    // login.
                    Const.isConnect = false;
                    manager.unRegisterReceiver(this);
                    manager.disconnect();
                    manager = null;
                    infoClient = null;
                    //网络断开 发送 断开连接
                    EventBus.getDefault().post(new MessageEvent("Connection failed 02", 404));

                }

                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    connectCount = 0;
                    // OkSocket.open with the same info returns the manager for this connection;
                    // the credentials captured from initSocket's arguments are sent as soon as the
                    // link is up.
                    OkSocket.open(info).send(new OkSend(name, pass));
                    //连接成功 发送登录信息
                    LogUtils.e(name + "===onSocketConnectionSuccess连接成功 serviceERR=" + info + "=" + action);

                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    //连接失败
                    EventBus.getDefault().post(new MessageEvent("Connection failed 03", 404));
                    LogUtils.e("onSocketConnectionFailed serviceERR=" + info + "=" + action);
                }

                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    //报文头（76字节
                    int dateLen = ByteBuffer.wrap(subBytes(data.getHeadBytes(), 0, 4)).getInt();   //报文字节数
                    // Header layout: bytes 0-3 are the length, 4-5 the type, 6-7 the ack/event
                    // field, 8-9 the status, 12-43 the client id and 44-75 a second 32-byte id.
                    short status = ByteBuffer.wrap(subBytes(data.getHeadBytes(), 8, 2)).getShort();  //状态码
                    short type = ByteBuffer.wrap(subBytes(data.getHeadBytes(), 4, 2)).getShort();      //报文类型
                    short event = ByteBuffer.wrap(subBytes(data.getHeadBytes(), 6, 2)).getShort();     //应答标记
                    // The same ack bytes read as unsigned decimal, because the signed short cannot
                    // equal 50003; for example, bytes 0xC3 0x53 give event -15533 but ackCode
                    // "50003".
                    String ackCode = new BigInteger(1, subBytes(data.getHeadBytes(), 6, 2)).toString(10);   //应答标记（无符号）

                    // Heartbeat reply: feeding the pulse manager stops it from counting this pulse
                    // as missed.
                    if (status == 200) {
                        LogUtils.d("status=心跳处理--->反馈");
                        manager.getPulseManager().feed();
                    } else if (status == 201 || status == 203 || status == 204 || status == 207 || status == 208) {
                        //登录。接收文件列表 接收设备列表 历史录像
                        if (status == 201 && event == 0) {
                            //用户登录 状态为0： 成功
                            isLogin = true;
                            // Status 201 with event 0 is a successful login; the global connected
                            // flag is set here.
                            Const.isConnect = true;
                            // Client id is the first 32 body bytes; the flag byte sits at body
                            // offset 44 (32+4+4+4) and is stored as a decimal string.
                            String clientID = toStr(data.getBodyBytes(), 32);
                            PreferencesUtils.putString(mContext, "ClientID", clientID);
                            byte isFlag = ByteBuffer.wrap(subBytes(data.getBodyBytes(), 32 + 4 + 4 + 4, 1)).get();
                            PreferencesUtils.putString(mContext, "flag", isFlag + "");

                            // Heartbeats start only after a successful login, using PulseData as
                            // the pulse packet.
                            OkSocket.open(info).getPulseManager().setPulseSendable(new PulseData()).pulse();
                        } else if (status == 201) {
                            // Status 201 with a non-zero event is a rejected login; subscribers
                            // get code 404, and the disconnect leads to the cleanup in
                            // onSocketDisconnection.
                            EventBus.getDefault().post(new MessageEvent(status + "user and password err", 404));
                            if (manager != null) {
                                manager.disconnect();
                            }
                        } else {
                            // Statuses 203, 204, 207 and 208 only log here; their bodies are
                            // parsed in ControllerValue below.
                            LogUtils.d("else -->" + status);
                        }
                        // Every status in this group with event 0 is passed on, including a
                        // successful 201, which posts "login success" and flushes the queued
                        // payload.
                        if (event == 0) {
                            ControllerValue(data.getBodyBytes(), status, event);
                        }

                    } else if (type == 1 && ackCode.equals("50003")) {
                        //上报GPS
                        byte[] body = data.getBodyBytes();
                        // A GPS body must be exactly 0x57 (87) bytes; any other length is dropped
                        // without a notice.
                        if (body != null && body.length == 0x57) {
                            GpsData mGpsData = new GpsData();
                            // Client id comes from header bytes 12-43, not from the body.
                            mGpsData.clienId = toStr(subBytes(data.getHeadBytes(), 0x0C, 0x20), 0x20);
                            // Body offsets: date/time at 0-15, north/south byte at 0x21, east/west
                            // byte at 0x32, a 16-byte field at 0x33 and the last 4 bytes
                            // (0x53-0x56) read as an unsigned decimal.
                            mGpsData.dateTime = toStr(body, 0x10);
                            mGpsData.ns = ByteBuffer.wrap(subBytes(body, 0x21, 1)).get();
                            mGpsData.ew = ByteBuffer.wrap(subBytes(body, 0x32, 1)).get();
                            mGpsData.km = toStr(subBytes(body, 0x33, 0x10), 0x10);
                            mGpsData.date = new BigInteger(1, subBytes(body, 0x53, 4)).toString(10);

                            StringBuilder append = new StringBuilder();
                            append.append("gps=" + body.length);
                            append.append("=gps=clienid=" + toStr(subBytes(data.getHeadBytes(), 0x0C, 32), 32));
                            append.append("=gps=id=" + toStr(subBytes(data.getHeadBytes(), 44, 32), 32));
                            append.append("=gps=time=" + toStr(body, 0x10));
                            append.append("=gps=定位=" + ByteBuffer.wrap(subBytes(body, 0x10, 1)).get());
                            append.append("=gps=纬度=" + toStr(subBytes(body, 0x11, 0x10), 0x10));
                            append.append("=gps=南北纬=" + ByteBuffer.wrap(subBytes(body, 0x21, 1)).get());
                            append.append("=gps=经度=" + toStr(subBytes(body, 0x22, 0x10), 0x10));
                            append.append("=gps=东西经度=" + ByteBuffer.wrap(subBytes(body, 0x32, 1)).get());
                            append.append("=gps=速度=" + toStr(subBytes(body, 0x33, 0x10), 0x10));
                            append.append("=gps=相对方向=" + toStr(subBytes(body, 0x43, 0x10), 0x10));
                            // Posted with the Const.Map code, with the status number prefixed to
                            // the message text.
                            EventBus.getDefault().post(new MessageEvent(status + "gps", Const.Map, mGpsData));
                        }
                    }
                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    LogUtils.d("onSocketWriteResponse service=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    LogUtils.d("onPulseSend 心跳push service=" + info + "=" + data);

                }
            });
            // Connecting is asynchronous; the outcome arrives through the callbacks registered
            // above.
            manager.connect();
            LogUtils.e("--serviceERR-》重新创建连接=" + connectCount);
        } catch (Exception e) {
            // Setup exceptions are only printed; the caller gets no result or event.
            e.printStackTrace();
        }
    }


    /**
     * 数据的拆分
     */
    public void ControllerValue(byte[] data, int status, int event) {
        // Parses a reply body for the status code and posts one EventBus event for it;
        // onSocketReadResponse calls it only when the event field is 0.
        try {
            int dateLen = data.length;
            LogUtils.e("status action=" + status + " =size=" + dateLen + "==event" + event);
            if (status == 200) {
                LogUtils.e(event + "===心跳,不处理==" + status);
            } else if (status == 201 && event == 0) {
                LogUtils.e(event + "===登录成功==" + status);
                EventBus.getDefault().post(new MessageEvent("login success", event));

                // Sends the payload queued by a "mes" request made before login, then clears it so
                // it goes out once.
                if (isConnectByte != null) {
                    OkSocket.open(infoClient).send(isConnectByte);
                    isConnectByte = null;
                }
            } else if (status == 203) {
                if (dateLen > 0) {
                    // Body holds 96-byte records and leftover bytes are ignored; for example, 200
                    // bytes yield 2 records and 8 unused bytes.
                    long fileCount = dateLen / 96;       //文件目录 总长度/96字节  个文件
                    List<Devices> mDeviceAres = new ArrayList<>();
                    int offset = 0;
                    for (int i = 0; i < fileCount; i++) {
                        byte[] device = subBytes(data, offset, 96);
                        offset += 96;
                        // Record layout: name at bytes 0-31, id at 32-63; the third constructor
                        // argument is 1 when the id string is non-empty, else 0.
                        String deviceId = toStr(subBytes(device, 32, 32), 32);
                        boolean isAre = false;
                        if (deviceId != null && deviceId.length() > 0) {
                            isAre = true;
                        } else {
                            isAre = false;
                        }
                        mDeviceAres.add(new Devices(toStr(subBytes(device, 0, 32), 32), deviceId, isAre ? 1 : 0));
                    }
                    // Code 100 marks this list for subscribers.
                    EventBus.getDefault().post(new MessageEvent("file success", 100, mDeviceAres));
                }

            } else if (status == 204) {
                int offset = 0;
                Map<String, List<Devices>> devicesCart = new HashMap<>();
                // Records are 168 bytes; for example, a 340-byte body gives 2 records.
                for (int i = 0; i < dateLen / 168; i++) {
                    // Each record has its own try, so an exception in one record is logged and the
                    // loop goes on.
                    try {
                        byte[] cars = subBytes(data, offset, 168);
                        Devices devices = new Devices();
                        // Record layout: id at 0-31, name at 32-63, area at 64-95, maxConnect from
                        // the first byte at 96, online byte at 103.
                        devices.deviceId = toStr(cars, 32);
                        devices.deviceName = toStr(subBytes(cars, 32 + 0, 32), 32);
                        devices.deviceAre = toStr(subBytes(cars, 32 + 32 + 0, 32), 32);
                        devices.maxConnect = ByteBuffer.wrap(subBytes(cars, 32 + 32 + 32, 2)).get();
                        // Adds the id-to-name pair to the shared Const.mapIds even when the device
                        // has no area.
                        Const.mapIds.put(devices.deviceId, devices.deviceName);
                        devices.online = ByteBuffer.wrap(subBytes(cars, 103, 1)).get();
                        devices.fileType = FileType.video;
                        devices.str = devices.online + "";


                        // Devices are grouped by area; those with an empty or null area are left
                        // out of the posted map.
                        if (devices.deviceAre != null && devices.deviceAre.length() > 0) {
                            List<Devices> listDev = devicesCart.get(devices.deviceAre);
                            // The first device of an area creates its list; later ones append to
                            // it.
                            if (listDev != null && listDev.size() > 0) {
                                listDev.add(devices);
                            } else {
                                List<Devices> mList = new ArrayList<>();
                                mList.add(devices);
                                devicesCart.put(devices.deviceAre, mList);
                            }
                        }
                        offset += 168;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                    }
                }


                // Code 101 marks the area-to-devices map.
                EventBus.getDefault().post(new MessageEvent("devices success", 101, devicesCart));
            } else if (status == 207) {
                List<Devices> historyVideos = new ArrayList<>();
                // A body of 84 bytes or less is treated as "no recordings", and an empty list is
                // posted.
                if (dateLen <= 84) {
                    //未搜索到录像
                    EventBus.getDefault().post(new MessageEvent("history success", Const.HISTORYPALY, historyVideos));
                } else {
                    // Skips 6 leading bytes and drops the last 76; for example, 250 bytes give len
                    // 168, which is 2 records of 84.
                    int len = dateLen - 6 - 76;
                    long fileCount = len / 84;       //录像列表 总长度/84字节  个文件

                    byte[] bytes = subBytes(data, 6, len);
                    int offset = 0;
                    for (int i = 0; i < fileCount; i++) {
                        byte[] device = subBytes(bytes, offset, 84);
                        offset += 84;
                        // Path is at record bytes 20-83; the name is the text after the last '/',
                        // or the whole path when there is no '/' (lastIndexOf gives -1, so
                        // substring starts at 0).
                        String path = toStr(subBytes(device, 20, 64), 64);

                        Devices mDevices = new Devices();
                        mDevices.deviceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        mDevices.fileType = FileType.video;

                        // Record byte 1 is stored as the type, as a decimal string.
                        short typeHis = ByteBuffer.wrap(subBytes(device, 1, 1)).get();
                        mDevices.type = typeHis + "";

                        mDevices.typeFile = 1;
                        historyVideos.add(mDevices);
                    }
                    //列表
                    EventBus.getDefault().post(new MessageEvent("history success", Const.HISTORYPALY, historyVideos));
                }
            } else if (status == 208) {
                GpsData mGpsData = new GpsData();
                // First 4 bytes as an unsigned number, converted to dotted form by
                // IPUtil.longToIP.
                String ipNumber = new BigInteger(1, subBytes(data, 0, 4)).toString(10);
                String ip = IPUtil.longToIP(Long.valueOf(ipNumber));
                // Masking with 0xFFFF makes the port unsigned, so bytes 0xFF 0xFF give 65535, not
                // -1.
                int port = ByteBuffer.wrap(subBytes(data, 4, 2)).getShort() & 0xFFFF;
                mGpsData.ip = ip;
                mGpsData.port = port;
                //服务器IP
                EventBus.getDefault().post(new MessageEvent("track  success", Const.HISTORYMAP, mGpsData));

            }
        } catch (Exception e) {
            // Any parsing exception, such as a body too short for subBytes, is printed, and no
            // event is posted for that reply.
            e.printStackTrace();
        }
    }

    /**
     * Returns true exactly when an OkSocket manager exists; the byte array is not sent here.
     */
    private boolean sendMsg(byte[] mes) {
        if (manager != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds the login request from the "name" and "password" extras plus fixed app type, language
     * and version. It frames the request with a header and hands it to the Netty path, using the
     * "ip" extra and the "port" extra, which defaults to 0.
     */
    void sendLogin(Intent data) {
        try {
            isLogin = false;
            //登录
            TlcsProtobuf.TlcsLogInRequest.Builder builder = TlcsProtobuf.TlcsLogInRequest.newBuilder();
            builder.setUserName(data.getStringExtra("name"));
            builder.setUserPassword(data.getStringExtra("password"));
            builder.setAppType("android");
            builder.setLang("zh");
            builder.setProgVersion("1.0");

            byte[] bytes = builder.build().toByteArray();
            //加包头
            HeadProtoBuf headProtoBuf = new HeadProtoBuf();
            // Header code 10000 is the login request; onMessageResponse handles the reply as type
            // 20000, and the length field holds the size of the serialized body.
            headProtoBuf.code.set(10000L);
            headProtoBuf.length.set(bytes.length);
            // conver turns the header buffer into bytes, and byteMerger puts the header in front
            // of the body.
            byte[] head = conver(headProtoBuf.getByteBuffer());
            byte[] send = byteMerger(head, bytes);
            initSocketTcp(data.getStringExtra("ip"),
                    data.getIntExtra("port", 0),
                    send
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //TCP socket
    private void initSocketTcp(String ip, int port, final byte[] send) {
        // A new client is created on every call, replacing the previous reference.
        nettyClient = new NettyClient(ip, port);
        if (!nettyClient.getConnectStatus()) {
            nettyClient.setListener(new NettyListener() {
                @Override
                public void onServiceStatusConnectChanged(int statusCode) {
                    // The login frame is sent on every status change, whatever statusCode is.
                    LogUtils.e("onServiceStatusConnectChanged--->" + statusCode);
                    // 发送登陆包
                    nettyClient.sendByteToServer(send, new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) throws Exception {
                            if (future.isSuccess()) {
                                LogUtils.e("Write auth successful");
                            } else {
                                LogUtils.e("Write auth error");
                            }
                        }
                    });

                }

                @Override
                public void onMessageResponse(Object obj, ChannelHandlerContext ctx) {
                    // Each reply is routed by its type field; content holds the protobuf body.
                    ReadByte packet = (ReadByte) obj;
                    //返回数据
                    switch (packet.type) {
                        case 20000: {
                            try {
                                // If parsing fails, the exception is printed and the 10002 request
                                // below is still sent.
                                TlcsProtobuf.TlcsLogInResponse login = TlcsProtobuf.TlcsLogInResponse.parseFrom(packet.content);
                                LogUtils.e("login==" + new Gson().toJson(login));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            //收到登录应答后发送 10002 请求
                            HeadProtoBuf headProtoBuf = new HeadProtoBuf();
                            // Header-only request with code 10002 and length 0, sent after the
                            // login reply; replies of type 20002 are parsed as device lists.
                            headProtoBuf.code.set(10002L);
                            headProtoBuf.length.set(0L);
                            byte[] head = conver(headProtoBuf.getByteBuffer());

                            nettyClient.sendByteToServer(head, new ChannelFutureListener() {
                                @Override
                                public void operationComplete(ChannelFuture future) throws Exception {
                                    if (future.isSuccess()) {
                                        LogUtils.e("Write auth successful");
                                    } else {
                                        LogUtils.e("Write auth error");
                                    }
                                }
                            });
                            break;
                        }
                        // Heartbeat replies are only logged.
                        case 200: {
                            LogUtils.e("心跳喂狗");
                            break;

                        }
                        case 20002: {
                            //设备列表

                            try {
                                TlcsProtobuf.TlcsGetDeviceWithChnResponse tlcsGetDeviceWithChnResponse = TlcsProtobuf.TlcsGetDeviceWithChnResponse.parseFrom(packet.content);
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        case 20004: {
                            try {
                                TlcsProtobuf.TlcsJTDeviceGPSResponse tlcsJTDeviceGPSResponse = TlcsProtobuf.TlcsJTDeviceGPSResponse.parseFrom(packet.content);
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Type 500 carries an error message, which is parsed and logged.
                        case 500: {
                            try {
                                TlcsProtobuf.TlcsErrorRequest error = TlcsProtobuf.TlcsErrorRequest.parseFrom(packet.content);
                                LogUtils.e("error==" + new Gson().toJson(error));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;

                        }

                    }

                }
            });
            // The listener is set before connect, so the first status change can send the login
            // frame.
            nettyClient.connect();
        } else {
            // When the new client already reports a connection, it is disconnected and no login is
            // sent.
            nettyClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        // A null intent is ignored; the action is read only from intents that carry one.
        if (data != null) {
            try {
                String action = data.getStringExtra("action");
                LogUtils.e("action=" + action);
                // A missing "action" extra throws NullPointerException here, which the outer catch
                // swallows.
                if (action.equals("login")) {
                    sendLogin(data);
                } else if (action.equals("mes")) {
                    //链接
                    if (manager == null) {
                        // With no manager, the payload is queued and a login is started from the
                        // saved ip, port, name and password; the payload goes out after a
                        // status-201 success.
                        Intent intent = new Intent();
                        isConnectByte = new OkSendMes(data.getByteArrayExtra("byte"));
                        intent.putExtra("ip", PreferencesUtils.getString(getApplicationContext(), "ip", ""));
                        // The port is stored as a string; a non-numeric value throws
                        // NumberFormatException, the outer catch takes it, and no login starts.
                        intent.putExtra("port", Integer.valueOf(PreferencesUtils.getString(getApplicationContext(), "port")));
                        intent.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
                        intent.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
                        sendLogin(intent);
                    } else if (manager != null && manager.isConnect() && infoClient != null) {
                        LogUtils.e(manager + "====mes==" + manager.isConnect() + "---" + manager.isDisconnecting());
                        // A connected manager sends the payload at once, without queuing.
                        OkSocket.open(infoClient).send(new OkSendMes(data.getByteArrayExtra("byte")));
                    } else {
                        Intent intent = new Intent();
                        // A manager that exists but is not connected takes the same
                        // queue-and-login route as a missing one.
                        isConnectByte = new OkSendMes(data.getByteArrayExtra("byte"));
                        intent.putExtra("ip", PreferencesUtils.getString(getApplicationContext(), "ip", ""));
                        intent.putExtra("port", Integer.valueOf(PreferencesUtils.getString(getApplicationContext(), "port")));
                        intent.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
                        intent.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
                        sendLogin(intent);
                    }
                } else if (action.equals("stop")) {
                    LogUtils.e("stop--------------->");
                    // "stop" clears isLogin and disconnects only the OkSocket manager; the Netty
                    // client is not touched.
                    isLogin = false;
                    if (manager != null) {
                        manager.disconnect();
                    }
                } else if (action.equals("BgLogin")) {
                    // Background login from saved preferences without a queued payload.
                    Intent intent = new Intent();
                    intent.putExtra("ip", PreferencesUtils.getString(getApplicationContext(), "ip", ""));
                    intent.putExtra("port", Integer.valueOf(PreferencesUtils.getString(getApplicationContext(), "port")));
                    intent.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
                    intent.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
                    sendLogin(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass result decides how the system treats the service if its process is
        // killed.
        return super.onStartCommand(data, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("service", "onDestroy=" + getClass().getName());
    }
}
