/*
 * Collects app-wide constants and mutable static state: message and status codes, settings flags,
 * parallel arrays of category icons and labels, shared maps and lists, and alarm and status label
 * tables built by splitting comma-separated strings. Mutable fields are process-wide statics, so
 * any class that writes them changes the value every other class reads.
 */
package com.elmebex.util;

import com.elmebex.R;
import com.elmebex.bean.Device;
import com.elmebex.bean.GpsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Const {
    /**
     * A static flag of its own, separate from NettyClient's per-instance isConnect.
     */
    public static boolean isConnect =true;
    public static final boolean isChina =true;
    public static final boolean isGaode =true;
    /**
     * CONNECT and ISOK both equal 200, so one switch cannot use both as case labels.
     */
    public static final int CONNECT =200;
    public static final int LOGIN =201;
    public static final int DEVICESARE =203;
    public static final int DEVICESARELIST =204;
    public static final int PLAYSOCKET =205;
    public static final int Map =206;
    public static final int HISTORYPALY =207;
    public static final int HISTORYMAP =208;
    public static final int HISTORYMAPLIST =209;
    public static final int ISOKLogin =2010;
    public static final int ONLINE =20003;
    public static final int ADDRESS =301;
    public static final int PALYSPEED =10023;
    public static final int TEXTRES =303;
    public static final int CONNECT_VIDEO =500;
    public static final int LocLogin =501;
    public static final int LocLoginTrack =502;



    public static  int VideoType =2;
    public static final int MSG_CONNECT = 1;
    public static final int MSG_RECEIVE = 2;
    public static final int MSG_SEND_ERROR = 3;
    public static final int ISOK = 200;
    public static final int ERR = 400;
    /**
     * NettyClient's IdleStateHandler read and write idle time, in seconds.
     */
    public static final int IDLE_SECONDS = 30;
    public static final int TIME = 6;
    public static  boolean isLog =true;
    public static   String PACKAGE ="com.WallCam";//程序名字
    public static final String DATA_RECEIVE = "data_receive";
    /**
     * Null until assigned elsewhere, as for any static reference.
     */
    public static byte[] videoData;
    public static byte[] groupByte;
    public static int maxNumber =2000;
    public static final String READHEAD = "read head is wrong";
    public static final String READBODY = "read body is wrong";
    public static boolean isIpLogin =false;
    public static boolean isRead =true;

    /**
     * Sixteen values stored as int within 0 to 255; turning them into bytes needs a cast on each.
     */
    public static final int[] GUID = new int[]{0x61, 0x78, 0xda, 0xb5, 0xd3, 0x8e, 0x43, 0xdb,
            0x9e, 0xd7, 0xf2, 0x20, 0x78, 0x36, 0x18, 0x79};
    public static int STREAM = 1000;


    /**
     * imageList and stringList each hold seven entries in the same order, so index i gives the
     * icon and label of one category.
     */
    public static int[] imageList =new int[]{R.drawable.main_category_live, R.drawable.main_category_video, R.drawable.main_category_image, R.drawable.main_category_record,
            R.drawable.main_category_track, R.drawable.main_category_option, R.drawable.main_category_about};
    public static int[] stringList = new int[]{R.string.main_category_live, R.string.main_category_video, R.string.main_category_image, R.string.main_category_record,
        R.string.main_category_track, R.string.main_category_option, R.string.main_category_about};


    /**
     * Raw HashMap instances assigned to typed maps, which compiles with an unchecked warning.
     */
    public static Map<String, String> mapIds =new HashMap();
    public static Map<String, String> mapAddress =new HashMap();
    public static Map<String, GpsData> deviceGps =new HashMap();
    public static boolean isDebug =true;
    public static List<String> dataTree =new ArrayList();
    public static List<Device> dataCar =new ArrayList();


    /**
     * alarm and alarmEn both split into 34 entries in the same order, so index i names one alarm
     * in either language; indexes 15 to 17 are empty strings from adjacent commas.
     */
    public static String[] alarm = ("紧急报警,超速报警,疲劳驾驶,危险预警,GNSS 模块发生故障,GNSS 天线未接或被剪断,GNSS 天线短路,终端主电源欠压,终端主电源掉电,终端 LCD 或显示器故障,TTS 模块故障,摄像头故障,道路运输证 IC 卡模块故障,超速预警,疲劳驾驶预警,,,,当天累计驾驶超时,超时停车,进出区域,进出路线,路段行驶时间不足/过长,路线偏离报警,车辆 VSS 故障,车辆油量异常,车辆被盗,车辆非法点火,车辆非法位移,碰撞预警,侧翻预警,非法开门报警,1,1").split(",");
    public static String[] alarmEn = ("Emergency Alert,OverSpeed Alert,Fatigue driving,Danger warning,Failure of GNSS module,Unconnected or snipped GNSS Antenna,Short circuit of GNSS Antenna,Terminal main power supply undervoltage,Terminal power outage,Terminal LCD or display failure,TTS module failure,Camera failure,IC card module failure,OverSpeed warning,Fatigue driving warning,,,,Intraday cumulative driving overtime,Parking overtime,In/Out of the area,In/Out of the route,Insufficient/overlong driving time in the road section,Route deviation alarm,VSS failure,Abnormal oil mass,Vehicle was stolen,Illegal ignition of vehicle,Illegal displacement of vehicle,Collision warning,Rollover warning,Illegal door open alarm,1,1").split(",");
    /**
     * statusOK and statusNO pair the set and cleared text for a position, for example index 0
     * gives ACC 开 or ACC 关.
     */
    public static String[] statusOK = ("ACC 开,定位,南纬,西经,停运状态,经纬度已经保密插件加密,1,1,1,1,车辆油路断开,车辆电路断开,车门加锁,门1 开,门2开,门3 开,门4 开,门5 开,使用GPS 卫星进行定位,使用北斗卫星进行定位,使用GLONASS 卫星进行定位,使用Galileo 卫星进行定位,1,1,1,1,1,1,1,1,1,1,1").split(",");
    public static String[] statusNO = ("ACC 关,未定位,北纬,东经,运营状态,经纬度未经保密插件加密,0,0,0,0,车辆油路正常,车辆电路正常,车门解锁,门1 关,门2关,门3 关,门4 关,门5 关,未使用GPS 卫星进行定位,未使用北斗卫星进行定位,未使用GLONASS 卫星进行定位,未使用Galileo 卫星进行定位,0,0,0,0,0,0,0,0,0,0").split(",");

    /**
     * split does not trim, so entries written after a comma and space begin with a space.
     */
    public static String[] statusOK_EN = ("Acc on,Located,South Latitude,West Longitude,Out of service state, latitude and longitude have been encrypted by plug-in, 1,1,1,1, vehicle oil circuit is disconnected, vehicle circuit is disconnected, door is locked, door 1 open, door 2 open, door 3 open, door 4 open, door 5 On, use GPS satellites for positioning, Beidou satellites for positioning, GLONASS satellites for positioning, Galileo satellites for positioning, 1,1,1,1,1,1,1,1,1,1,1").split(",");
    public static String[] statusNO_EN = ("Acc off,Unlocated,North Latitude,East Longitude,Operating status, longitude and latitude are not encrypted by the confidential plug-in, 0,0,0,0, vehicle oil circuit is normal, vehicle circuit is normal, door unlocked, door 1 closed, door 2 closed, door 3 closed, door 4 closed, door 5 closed, GPS satellites are not used for positioning, Beidou satellites are not used for positioning, GLONASS satellites are not used for positioning, Galileo satellites are not used for positioning, 0,0,0,0,0,0,0,0,0,0").split(",");

}
