/*
 * Runs as an Android service that logs a user in over TCP and turns the server's replies into
 * EventBus events for the rest of the app. onStartCommand reads an "action" extra and either
 * builds a login packet, sends raw bytes, disconnects, or repeats a login from saved preferences.
 * A login packet is a header carrying a request code and the body length, followed by a protobuf
 * login body. It is written only once the NettyClient reports status 1. Each incoming packet is
 * then switched on its type, parsed where needed and posted as a MessageEvent. The nettyClient
 * field is shared by every path and is replaced on each login, so "mes" and "stop" act on the most
 * recent connection.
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
import com.elmebex.R;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tlcsprotobuf.TlcsProtobuf;

public class LoginService extends Service {
    /**
     * Read only by sendMsg, which reports false while this is null.
     */
    IConnectionManager manager = null;
    boolean isLogin = true;
    private Context mContext;
    /**
     * Created anew by every initSocketTcp call. sendDevice dereferences it, so a "mes" action
     * needs an earlier login to have set it.
     */
    NettyClient nettyClient;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only through start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept because the connection listener later uses it for string
        // resources and preferences, after onCreate has returned.
        mContext = getApplicationContext();
        Log.d("service", "onCreate=" + getClass().getName());
    }

    private  boolean  sendMsg(byte[] msg){
        if(manager==null){
            return false;
        }
        return true;
    }

    /**
     * Reads the "name", "password", "ip" and "port" extras. Port defaults to 0 when absent. Any
     * exception while building the packet is caught and printed, so no connection is attempted.
     */
    void sendLogin(Intent dataIntent){
        try {
            isLogin=false;
            TlcsProtobuf.TlcsLogInRequest.Builder builder = TlcsProtobuf.TlcsLogInRequest.newBuilder();
            builder.setUserName(dataIntent.getStringExtra("name"));
            builder.setUserPassword(dataIntent.getStringExtra("password"));
            builder.setAppType("android");
            builder.setLang("zh");
            builder.setProgVersion("1.0");

            byte[] data = builder.build().toByteArray();  //协议数据
            HeadProtoBuf headProtoBuf = new HeadProtoBuf();
            // Code 10000 also marks login failures: the type-500 handler below matches an error's
            // request id against it.
            headProtoBuf.code.set(10000L);         //请求会话码
            // The header declares the body size, e.g. a 40-byte protobuf body puts 40 here and the
            // packet becomes header bytes plus those 40 bytes.
            headProtoBuf.length.set(data.length);
            byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());


            // Header first, then body, in that order, as one buffer handed to the connection.
            byte[] sendData = Utils.byteMerger(tempHead, data);  //发送包数据

            initSocketTcp(dataIntent.getStringExtra("ip"), dataIntent.getIntExtra("port", 0),sendData);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The packet is not sent here; it is captured by the listener and written only after the
     * connection reports status 1.
     */
    private void initSocketTcp(String ip, int port,byte[] send) {
        nettyClient = new NettyClient(ip,port);
        // A freshly built client is checked for an existing connection. Only when it is not
        // connected is a listener attached and connect started; otherwise it is disconnected.
        if (!nettyClient.getConnectStatus()) {
             nettyClient.setListener(new NettyListener() {
                @Override
                public void onServiceStatusConnectChanged(int statusCode) {
                    if (statusCode==1){
                        sendDevice(send);
                    }else if (statusCode==0){
                        // Status 0 is reported to the login screen as a failed login, with "error"
                        // as the message.
                        EventBus.getDefault().post(new MessageEvent("error", Const.LOGIN));
                    }else{
                        LogUtils.e("无法连接了--->"+statusCode);
                    }
                }

                @Override
                public void onMessageResponse(Object obj, ChannelHandlerContext ctx){
                    ReadByte packet = (ReadByte) obj;

                    // Types 20003, 20002 and 20037 forward the raw bytes with different event
                    // codes, leaving parsing to subscribers; the others are parsed here.
                    switch (packet.type) {
                        case 200:
                            Log.d("pqy", "心跳喂狗");
                            break;
                        case 500:
                            try {
                                TlcsProtobuf.TlcsErrorRequest error = TlcsProtobuf.TlcsErrorRequest.parseFrom(packet.content);
                                // Only errors answering the login request (code 10000) reach the
                                // login screen; every error is still logged as JSON.
                                if (error.getRequestCmdId() == 10000) {
                                    EventBus.getDefault().post(new MessageEvent(error.getErrDes(), Const.LOGIN));
                                }
                                LogUtils.e("error==" + new Gson().toJson(error));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20010:
                            try {
                                TlcsProtobuf.GetMediaFilelistResponse searchItem = TlcsProtobuf.GetMediaFilelistResponse.parseFrom(packet.content);
                                List<Devices> historyVideos = new ArrayList<>();
                                List<TlcsProtobuf.MediaFileInfo> medias = searchItem.getMediaFileListsList();
                                String mainStreamLabel = mContext.getString(R.string.streamStr);
                                String subStreamLabel = mContext.getString(R.string.streamChildStr);
                                for (int i = 0; i < medias.size(); i++) {
                                    TlcsProtobuf.MediaFileInfo item = medias.get(i);
                                    Devices mDevices = new Devices();
                                    // Stream type 0 picks the main-stream label and any other
                                    // value the sub-stream label, e.g. channel 2 with stream type
                                    // 1 gives "File CH2 " plus the sub-stream string.
                                    mDevices.deviceName = "File CH" + item.getLogicalChannel() + " " + (item.getStreamType() == 0 ? mainStreamLabel : subStreamLabel);
                                    mDevices.fileType = FileType.video;
                                    mDevices.avType = item.getAvType();
                                    mDevices.channel = item.getLogicalChannel() ;
                                    mDevices.startTime = getTime(item.getStartTimeList());
                                    mDevices.stopTime = getTime(item.getEndTimeList());
                                    mDevices.typeFile = 1; //录像文件
                                    // Display range such as "start~stop", built from the two
                                    // formatted times above.
                                    mDevices.str = mDevices.startTime + "~" + mDevices.stopTime;
                                    historyVideos.add(mDevices);
                                }
                                EventBus.getDefault().post(new MessageEvent("history success", Const.HISTORYPALY, historyVideos));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20037:
                            EventBus.getDefault().post(new MessageEvent("Info", 203, packet.content));
                            break;
                        case 20000:
                            try {
                                TlcsProtobuf.TlcsLogInResponse login = TlcsProtobuf.TlcsLogInResponse.parseFrom(packet.content);
                                // The same session id is saved under both keys, so later readers
                                // of either get the login session.
                                PreferencesUtils.putString(mContext, "sessionId", login.getSessionId());
                                PreferencesUtils.putString(mContext, "ClientID", login.getSessionId());
                                EventBus.getDefault().post(new MessageEvent("success", Const.LOGIN));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20003:
                            EventBus.getDefault().post(new MessageEvent("devices", Const.ONLINE, packet.content));
                            break;
                        case 20005:
                            try {
                                TlcsProtobuf.TlcsGetServerInfoResponse serverInfo = TlcsProtobuf.TlcsGetServerInfoResponse.parseFrom(packet.content);
                                // Only the server address and port come from the reply; the two
                                // trailing arguments are passed as 0.
                                EventBus.getDefault().post(new MessageEvent("video", Const.CONNECT_VIDEO, serverInfo.getServerIp(), serverInfo.getServerPort(), 0, 0));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20002:
                            EventBus.getDefault().post(new MessageEvent("devices", 204, packet.content));
                            break;
                        case 20004://GPS数据
                            try {
                                TlcsProtobuf.TlcsJTDeviceGPSResponse gpsResponse=TlcsProtobuf.TlcsJTDeviceGPSResponse.parseFrom(packet.content);
                                GpsData mGpsData = new GpsData();
                                // Coordinates arrive scaled by one million, e.g. 31234567 becomes
                                // 31.234567 before Utils.getFormat formats it.
                                mGpsData.latitude = Utils.getFormat(gpsResponse.getLatitude() / 1000000.0); //纬度
                                mGpsData.longitude = Utils.getFormat(gpsResponse.getLongitude() / 1000000.0); //经度
                                mGpsData.deviceId = (gpsResponse.getDeviceId());//设备号
                                mGpsData.direction = gpsResponse.getDirection() + "";//方向
                                // Speed arrives in tenths and is divided by 10 before formatting.
                                mGpsData.speed = Utils.getFormatSpeed(gpsResponse.getSpeed()/10); //速度
                                mGpsData.dateTime = gpsResponse.getGpsTime();//时间
                                StringBuilder stringBuilder = new StringBuilder();
                                List<Integer> alarmInfo = gpsResponse.getAlarmInfoList(); //报警信息
                                // Position u in the alarm list selects Const.alarm[u]. A set flag
                                // appends that name and comma; any other value appends a bare
                                // comma so later positions still separate.
                                for (int u = 0; u < alarmInfo.size(); u++) {
                                    if (alarmInfo.get(u) == 1) {
                                        stringBuilder.append(Const.alarm[u] + ",");
                                    } else {
                                        stringBuilder.append(",");
                                    }
                                }
                                // String.split drops trailing empty strings, e.g. flags [1,0] give
                                // "name,," and split to a one-element array.
                                mGpsData.Alarms = (stringBuilder.toString().split(",")); //报警数组

                                stringBuilder = new StringBuilder();
                                List<Integer> stateInfo = gpsResponse.getStateInfoList(); //设备状态信息
                                // Each state position picks the matching entry from statusOK when
                                // the code is 1 and from statusNO otherwise, so every position
                                // contributes a text.
                                for (int j = 0; j < stateInfo.size(); j++) {
                                    int item_code = stateInfo.get(j);
                                    if (item_code == 1) {
                                        stringBuilder.append(Const.statusOK[j] + ",");
                                    } else {
                                        stringBuilder.append(Const.statusNO[j] + ",");
                                    }
                                }
                                mGpsData.Status =(stringBuilder.toString().split(","));
                                EventBus.getDefault().post(new MessageEvent("gps", Const.Map, mGpsData));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 20058:

                            try {
                                TlcsProtobuf.GetDeviceConfigByTextResponse itemContent = TlcsProtobuf.GetDeviceConfigByTextResponse.parseFrom(packet.content);
                                String mes = itemContent.getConfigStr();
                                // The config text becomes the event message, and the raw bytes
                                // travel with it.
                                EventBus.getDefault().post(new MessageEvent(mes, Const.TEXTRES, packet.content));
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }

                            break;
                        default:
                            LogUtils.e("未知type->"+packet.type);
                            break;
                    }

                }

            });
            nettyClient.connect();
        }else{
            nettyClient.disconnect();
        }

    }


    /**
     * Expects at least six values: year offset from 2000, month, day, hour, minute, second.
     * Shorter or null lists yield an empty string.
     */
    public String getTime(List<Integer> times) {
        StringBuilder time = new StringBuilder();
        if (times == null || times.size() < 6) {
            return time.toString();
        }
        // The year field is stored as an offset, so 2000 is added back; the remaining parts are
        // zero-padded through getFormat.
        time.append(times.get(0) + 2000);
        time.append("-");
        time.append(getFormat(times.get(1)));
        time.append("-");
        time.append(getFormat(times.get(2)));
        time.append(" ");
        time.append(getFormat(times.get(3)));
        time.append(":");
        time.append(getFormat(times.get(4)));
        time.append(":");
        time.append(getFormat(times.get(5)));
        return time.toString();
    }

    /**
     * Pads single digits to two characters, e.g. 7 becomes "07" while 12 stays "12"; values of 9
     * or less, including negatives, get a leading zero.
     */
    public String getFormat(Integer time) {
        if (time <= 9) {
            return "0" + time;
        }
        return time + "";
    }

    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        // A null intent is ignored; otherwise every branch runs inside one try, so any exception
        // is printed and the start command still returns normally.
        if (null != data) {
            try {
                String action = data.getStringExtra("action");
                if (action.equals("login")) {
                    sendLogin(data);
                } else if (action.equals("mes")) {
                    // Sends caller-built bytes as they are on the current connection, without
                    // adding a header.
                    sendDevice(data.getByteArrayExtra("byte"));
                } else if (action.equals("stop")) {
                    LogUtils.e("stop--------------->");
                    isLogin=false;
                    // The guard lets "stop" arrive before any login without touching a missing
                    // client.
                    if (nettyClient != null) {
                        nettyClient.disconnect();
                    }
                } else if (action.equals("BgLogin")) {
                    Intent login = new Intent();
                    login.putExtra("ip", PreferencesUtils.getString(getApplicationContext(), "ip", ""));
                    // The port is stored as a string and parsed here. A missing or non-numeric
                    // value throws, and the catch below aborts the background login.
                    login.putExtra("port", Integer.valueOf(PreferencesUtils.getString(getApplicationContext(), "port")));
                    login.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
                    login.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
                    sendLogin(login);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onStartCommand(data, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("service", "onDestroy=" + getClass().getName());
    }

    /**
     * Serves both the first login write from the connection callback and later "mes" actions. The
     * result is only logged, never reported back to callers.
     */
    public void sendDevice(byte[] mes) {
         nettyClient.sendByteToServer(mes, new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (future.isSuccess()) {
                    Log.e("send","send status--> Write auth successful");
                } else {
                    Log.e("send","send status-->Write auth error");
                }
            }
        });
    }


}
