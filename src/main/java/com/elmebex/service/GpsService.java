/*
 * Android service that keeps an OkSocket connection to a GPS track server, logs in, keeps a
 * heartbeat going and turns track replies into GpsData lists posted on EventBus. Start intents
 * drive it: "login" opens the connection, "mes" sends a request or queues it and logs in with
 * saved preferences, and "stop" disconnects. initSocket installs a framing with a 76-byte header
 * and a listener that sends the credentials on connect, retries after failures and routes replies
 * by their tag to ControllerValue. The callbacks share state through the manager, infoClient,
 * isLogin, connectCount and isConnectByte fields.
 */
package com.elmebex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.OkSend;
import com.elmebex.bean.OkSendMes;
import com.elmebex.bean.PulseData;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * GPS轨迹查询
 */
public class GpsService extends Service {
    private Context mContext;
    /**
     * Set by initSocket and null until the first login, which lets the "login" action open a
     * connection just once.
     */
    IConnectionManager manager = null;
    /**
     * Connection info saved on a successful connect and used for later sends and for "stop".
     */
    ConnectionInfo infoClient=null;
    /**
     * Set false when a login starts or on stop, and true when a login success reply arrives. As a
     * result, onSocketDisconnection reconnects only after a successful login and never after stop.
     */
    boolean isLogin=true;
    /**
     * Counts consecutive failed or dropped connections and is reset to zero on each successful
     * connect. Retries stop once it passes 5.
     */
    int connectCount=0;
    /**
     * Holds a single request waiting for login, and a newer "mes" sent while disconnected replaces
     * it. It is sent and cleared on login success.
     */
    OkSendMes isConnectByte=null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d("service", "GpsService onCreate=" + this.getClass().getName());
    }
    /**
     * Opens a connection to ip and port with a custom framing and listener, then starts
     * connecting. name and pass are captured for the login frame and for reconnects, and any setup
     * exception is printed and swallowed.
     */
    private void initSocket(String ip,int port,String name,String pass) {

        try {
            ConnectionInfo info = new ConnectionInfo(ip,port);
            manager = OkSocket.open(info);
            OkSocketOptions options = manager.getOption();
            // 设置读取字节序为小端字节序
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            builder.setReadByteOrder(ByteOrder.LITTLE_ENDIAN);
            /**
             * 设置解析协议类
             */
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    //返回协议的头部大小
                    return 76;
                }

                @Override
                public int getBodyLength(byte[] contentBuffer, ByteOrder order) {
                    // The first 4 header bytes hold the whole frame length, read big-endian by
                    // ByteBuffer whatever the order argument is. Subtracting the 76-byte header
                    // gives the body size, so 130 gives a 54-byte body.
                    int  totalLength=ByteBuffer.wrap(Utils.subBytes(contentBuffer, 0, 4)).getInt();
                    LogUtils.e("GpsService getBodyLength="+totalLength);
                    //返回最终读取的长度
                    return   totalLength-76;

                }
            });
            manager.option(builder.build());
            manager.registerReceiver(new ISocketActionListener() {
                @Override
                public void onSocketIOThreadStart(String action) {
                    LogUtils.e( "GpsService onSocketIOThreadStart  serviceERR=" + action);
                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    LogUtils.e( "GpsService onSocketIOThreadShutdown 异常 serviceERR="  + action);
                }

                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e( manager.isConnect()+"GpsService onSocketDisconnection 连接断开 serviceERR="  + info + "=" + action);
                    // The old listener is removed before reconnecting, because initSocket
                    // registers a fresh one.
                    manager.unRegisterReceiver(this);
                    EventBus.getDefault().post(new MessageEvent("连接异常02", 404));
                    // Reconnects take the host from the saved "gpsip" preference but keep the
                    // captured port and credentials.
                    if (isLogin){
                        connectCount++;
                        if (connectCount<=5){
                            initSocket(PreferencesUtils.getString(getApplicationContext(),"gpsip",""), port, name,pass);
                        }
                    }
                }

                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    // A successful connect resets the retry counter and sends the login frame
                    // built from the credentials.
                    connectCount=0;
                    infoClient=info;
                    OkSocket.open(info).send(new OkSend(name,pass));
                    LogUtils.e("GpsService onSocketConnectionSuccess连接成功 serviceERR=" + info + "=" + action);
                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    LogUtils.e("GpsService onSocketConnectionFailed serviceERR=" +  info + "=" + action);
                    manager.unRegisterReceiver(this);
                    // Failed connects are retried whatever the value of isLogin, up to five times
                    // in a row.
                    connectCount++;
                    if (connectCount<=5){
                        initSocket(PreferencesUtils.getString(getApplicationContext(),"gpsip",""), port, name,pass);
                    }
                }

                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {

                    // Header fields are read big-endian: total size at offset 0, type at 4, event
                    // at 6 and tag at 8.
                    int size=  ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 0, 4)).getInt();
                    short tag=ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 8, 2)).getShort();
                    short type=ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 4, 2)).getShort();
                    short event=ByteBuffer.wrap(Utils.subBytes(data.getHeadBytes(), 6, 2)).getShort();
                    LogUtils.e("GpsService status size="+ size+"==tag="+tag+"=event="+event+"=type="+type);
                    // Tag 200 is a heartbeat reply, and feeding the pulse manager resets its count
                    // of unanswered pulses.
                    if (tag == 200) {
                        LogUtils.e("GpsService status=心跳处理--->反馈");
                        manager.getPulseManager().feed();
                    } else if (tag == 201 || tag == 209) {
                        // Tag 201 with event 0 is a login success, so isLogin is set and PulseData
                        // heartbeats start on this connection.
                        if (tag == 201&&event==0) {
                            isLogin=true;
                            OkSocket.open(info).getPulseManager().setPulseSendable(new PulseData()).pulse();//重新登录，重新开始心跳
                        }
                       // Only events 0 and 10542 are passed on; other events under tags 201 and
                       // 209 are dropped.
                       if (event==0||event==10542){
                           ControllerValue(data.getBodyBytes(), tag,event);
                       }
                    }
                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    LogUtils.d("GpsService onSocketWriteResponse service=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    LogUtils.d( "GpsService onPulseSend service=" + info + "=" + data);
                }
            });
            manager.connect();
            LogUtils.e("--GpsService serviceERR-》重新创建连接=" +  connectCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 相应状态
     */
    public void ControllerValue(byte[] buffer, int tag,int event) {
        // Handles a reply body by its tag. A login success posts an EventBus message and sends any
        // queued request, and tag 209 carries 54-byte track records that are decoded into GpsData.
        try {
            int size = buffer.length;
            LogUtils.e("GpsService status action=" + tag+" =size="+size+"=="+"event"+event);
             if (tag == 200) {
                LogUtils.e(event+"GpsService"
                        + "===心跳,不处理=="+"" + tag);
            }  else if (tag == 201&&event==0) {
                LogUtils.e(event+"GpsService"
                        + "===登录成功==" + tag);
                 EventBus.getDefault().post(new MessageEvent("登录成功", event));
                 // Sending the queued request here lets a "mes" issued while disconnected go out
                 // once the session is logged in.
                 if (isConnectByte!=null){
                     OkSocket.open(infoClient).send(isConnectByte);
                     isConnectByte=null;
                 }
            }else if (tag == 209) {
                int offset = 0;
                int count=0;
                List<GpsData> maps=new ArrayList<>();
                // Each record is 54 bytes, and a partial trailing record is ignored; for example,
                // a 120-byte body gives 2 records.
                for (int i = 0; i < size / (50+4); i++) {
                    count++;
                    try {
                        // count is raised before this check, so at most Const.maxNumber records
                        // are kept.
                        if (Const.maxNumber<count){
                            break;
                        }
                        byte [] cars=Utils.subBytes(buffer, offset, 54);

                        GpsData gpsData=new GpsData();
                        // Latitude and longitude sit at record offsets 26 and 30 and are stored as
                        // the decimal text of little-endian ints.
                        byte[] LatitudeArray = Utils.subBytes(cars, 26, 4);
                        byte[] LongitudeArray = Utils.subBytes(cars, 30, 4);
                        gpsData.latitude = byteArrayToInt(LatitudeArray);
                        gpsData.longitude = byteArrayToInt(LongitudeArray);


                        byte[] kmArray = Utils.subBytes(cars, 4, 4);
                        // The km value is formatted with two decimals, so 1234 becomes "1234.00".
                        DecimalFormat kmFormat = new DecimalFormat("#.00");
                        gpsData.km=kmFormat.format(Long.valueOf(Utils.byteArrayToInt(kmArray)));

                        byte[] dateArray = Utils.subBytes(cars, 0, 4);
                        long date = Utils.byteArrayToInt(dateArray);
                        // The first 4 bytes pack the timestamp. Bits 0-5 hold the years after
                        // 2000, 6-9 the month, 10-14 the day, 15-19 the hour, 20-25 the minute and
                        // 26-31 the second.
                        long ucsecond = (date >> 26) & 0x3f;
                        long ucMinute = (date >> 20) & 0x3f;
                        long ucHour = (date >> 15) & 0x1f;
                        long ucDay = (date >> 10) & 0x1f;
                        long ucMonth = (date >> 6) & 0xf;
                        long ucYear = (date >> 0) & 0x3f;
                        gpsData.dateTime=(ucYear+2000) + "-" + String.format("%02d", ucMonth) + "-" + String.format("%02d", ucDay) + " " +String.format("%02d", ucHour) + ":" + String.format("%02d", ucMinute) + ":" +String.format("%02d", ucsecond);
                        offset += 54;
                        maps.add(gpsData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                        // A bad record posts an error event carrying the records decoded so far,
                        // and the loop then goes on to the next index.
                        EventBus.getDefault().post(new MessageEvent("err", Const.ERR,maps,false));
                    }
                }
                LogUtils.e("GpsService services="+maps.size());
                // The success event carries the list with code 54, which is the record size.
                EventBus.getDefault().post(new MessageEvent("获取设备轨迹成", 50+4,maps,true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * byte[] to int
     */
    public static String byteArrayToInt(byte[] b) {
        try {
           // Reads the first four bytes as a little-endian int and returns its decimal text.
           return  ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt()+"";
        } catch (Exception e) {
           return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong()+"";
        }

    }
    /**
     * Clears isLogin before connecting, so a drop before the login reply does not trigger a
     * reconnect. A missing port extra becomes 0.
     */
    void  sendLogin(Intent data){
        try {
            isLogin = false;
            String ip = data.getStringExtra("ip");
            int port = data.getIntExtra("port", 0);
            String name = data.getStringExtra("name");
            String password = data.getStringExtra("password");
            initSocket(ip, port, name, password);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent data, int flags, int startId) {
        if (data != null) {
            try {
                String action = data.getStringExtra("action");
                LogUtils.e("action=" + action);
                // A start intent without an action throws here, and the catch below swallows the
                // exception.
                if (action.equals("login")) {
                    if (manager == null) {
                        sendLogin(data);
                    }
                } else if (action.equals("mes")) {
                    // While connected, the request bytes are sent at once. Otherwise they are
                    // queued and a login is started from the saved preferences.
                    if (manager!=null&&manager.isConnect()){
                        LogUtils.e(manager+"====mes=="+manager.isConnect());
                        OkSocket.open(infoClient).send(new OkSendMes(data.getByteArrayExtra("byte")));
                    }else{
                        Intent login=new Intent();
                        isConnectByte=new OkSendMes(data.getByteArrayExtra("byte"));
                        login.putExtra("ip",PreferencesUtils.getString(getApplicationContext(),"gpsip",""));
                        // A saved port that is not a number throws here, which leaves the request
                        // queued but starts no login.
                        login.putExtra("port", Integer.valueOf(PreferencesUtils.getString(getApplicationContext(),"gpsport")));
                        login.putExtra("name",PreferencesUtils.getString(getApplicationContext(),"name",""));
                        login.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password",""));
                        sendLogin(login);
                    }
                } else if (action.equals("stop")) {
                    isLogin = false; // so the disconnect callback does not connect again
                    OkSocket.open(infoClient).disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(data, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("service", "onDestroy=" + this.getClass().getName());
    }
}
