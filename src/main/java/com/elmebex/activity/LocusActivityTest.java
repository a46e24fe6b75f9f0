/*
 * Shows a device's recorded track for one chosen day and time window on a map, and can replay it.
 * initData reads the title and device ID from the launching intent and sends an initial request.
 * The search button builds an 84-byte binary request from the chosen date, start time and stop
 * time, and sends it again. Results arrive as EventBus MessageEvents on the main thread: one kind
 * logs into GpsService with a server address, and another carries GPS records that are converted,
 * drawn as a green polyline and marked with a custom marker. The play button then steps that
 * marker backward through the stored points on a Handler timer.
 */
package com.elmebex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.elmebex.R;
import com.elmebex.bean.ConnectPlay;
import com.elmebex.bean.Devices;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.TimeBody;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.service.GpsService;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocusActivityTest extends BaseActivity {
    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    @BindView(R.id.rgMap)
    RadioGroup rgRadioGroup;
    @BindView(R.id.BtnStartTime)
    Button BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button BtnStopTime;
    @BindView(R.id.btnDate)
    Button btnDate;
    /**
     * Selected day as yyyy-MM-dd. getInit joins it with the start and stop button texts, so it
     * must be set before any request is built; initData does this first.
     */
    String dateStr;
    private Map<String, List<Devices>> devicesCart;
    /**
     * Formats coordinates with at most six decimals and drops trailing zeros, before getLL parses
     * them back.
     */
    DecimalFormat df = new DecimalFormat("#.######");

    @Override
    public int initLayout() {
        return R.layout.activity_map_history_test;
    }

    /**
     * 外部传过来的数据
     */
    Bundle mBundle;
    String title, deviceId;

    TimePickerView pvTime;

    @Override
    public void initData() {
        // Must run before sendMes below, because getInit reads dateStr; the start and stop times
        // come from the buttons' current text.
        setInitDate(new Date());
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            title = mBundle.getString("title");
            // getInit encodes deviceId into the request, so the launching intent must supply the
            // "deviceId" extra.
            deviceId = mBundle.getString("deviceId");
        }
        rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Copies the checked button's label into the shared Const.maxNumber, so each label
                // must be a plain integer or Integer.valueOf throws.
                for (int i = 0; i < rgRadioGroup.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rgRadioGroup.getChildAt(i);
                    if (rb.isChecked()) {
                        Const.maxNumber = Integer.valueOf(rb.getText().toString());
                        break;
                    }
                }
            }
        });
        sendMes();
    }

    /**
     * Keeps dateStr and the date button's label in step; it is called at start with today and
     * again from the date picker.
     */
    void setInitDate(Date date) {
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a reply that arrives while the
        // screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    List<LatLng> latLngs;
    Marker addMarker;
    LatLng mLatLng;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // HISTORYMAP carries the GPS server address: it is saved to preferences, and GpsService is
        // started with a login action plus the stored name and password.
        if (event.getEvent() == Const.HISTORYMAP) {
            dismissProgressDialog();
            GpsData mGpsData = event.getmGpsData();
            LogUtils.e("HISTORYMAP-->ip=" + mGpsData.ip);
            LogUtils.e("HISTORYMAP-->port=" + mGpsData.port);
            PreferencesUtils.putString(this, "gpsip", mGpsData.ip);
            PreferencesUtils.putString(this, "gpsport", mGpsData.port + "");
            Intent mIntent = new Intent(this, GpsService.class);
            mIntent.putExtra("action", "login");
            mIntent.putExtra("gpsip", mGpsData.ip);
            mIntent.putExtra("gpsport", mGpsData.port);
            mIntent.putExtra("name", PreferencesUtils.getString(getApplicationContext(), "name", ""));
            mIntent.putExtra("password", PreferencesUtils.getString(getApplicationContext(), "password", ""));
            startService(mIntent);
        } else if (event.getEvent() == 0) {

        } else if (event.getEvent() == 54) {
            // Event code 54 delivers the track records. latLngs and mLatLng are rebuilt from
            // scratch, so play() only sees the latest result.
            btnPlay.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            latLngs = new ArrayList<>();
            mLatLng = null;
            LatLng mLatLngFirst = null;
            List<GpsData> gpsDatas = event.getGpsData();
            LogUtils.e("GpsService>>--test---11------->" + gpsDatas.size());
            StringBuffer mStringBuffer = new StringBuffer();
            GpsData dataFirst = null;
            int numberIndex = 0;
            // Each record's latitude and longitude are divided by 10000 and converted from
            // degrees-minutes to decimal degrees. Points with a non-positive coordinate are
            // skipped, and a record that fails to parse only raises a toast.
            for (GpsData data : gpsDatas) {
                try {
                    double lat;
                    double lon;
                    lat = getFormat(Double.valueOf(data.latitude) / 10000);
                    lon = getFormat(Double.valueOf(data.longitude) / 10000);
                    if (lat > 0 && lon > 0) {
                        mLatLng = getLL(df.format(lat), df.format(lon));
                        // The first point kept (numberIndex 0) is passed over, so dataFirst is set
                        // only once a second valid point exists, and that in turn gates the marker
                        // below.
                        if (mLatLngFirst == null && numberIndex >= 1) {
                            mLatLngFirst = mLatLng;
                            dataFirst = data;
                        }
                        latLngs.add(mLatLng);
                        numberIndex++;
                        LogUtils.e(df.format(lon) + "," + df.format(lat) + "---GpsService>>--mLatLng----" + mLatLng.toString());
                    }
                } catch (Exception e) {
                    showToast("绘制err-->" + e.getMessage());
                    e.printStackTrace();
                }

            }
            // Shows the number of records received in a dialog.
            new MaterialDialog.Builder(this).show().setMessage(gpsDatas.size() + "\n" + mStringBuffer.toString());
            // A marker is created only once per search, because btnSearch resets addMarker. It is
            // placed at mLatLng, which after the loop is the last valid point, and play() later
            // moves it backward from there.
            if (addMarker == null && mLatLng != null && dataFirst != null) {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(mLatLng);
                markerOption.title(title).snippet("location:" + mLatLng.latitude + ", " + mLatLng.longitude);
                markerOption.draggable(true);

                // The marker icon is a view inflated from custom_marker_layout, holding the title
                // text and a car image, rendered to a bitmap.
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // 引入窗口配置文件
                View view = mInflater.inflate(R.layout.custom_marker_layout, null);
                com.amap.api.maps2d.model.BitmapDescriptor icon;
                TextView numTxt = view.findViewById(R.id.num_txt);
                ImageView iv = view.findViewById(R.id.carIcon);
                iv.setImageResource(R.drawable.east_green);
                numTxt.setText(title);
                icon = BitmapDescriptorFactory.fromBitmap(Utils.createDrawableFromView(this, view));
                markerOption.icon(icon);
                addMarker = mMap.addMarker(markerOption);

            }
            // Centres on the last point at zoom 11; the polyline is drawn even when latLngs is
            // empty.
            if (mLatLng != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 11));
            mMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10).color(Color.GREEN));
        } else if (event.getEvent() == Const.ERR) {
            dismissProgressDialog();
            showToast(getString(R.string.track_playback) + " err");
        }
    }

    //度分格式转换为十进制度
    double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        // Worked example: 3123.4567 gives dd = (int)3123.4567 / 100 = 31, because the cast applies
        // before the division. It gives mm = 23, and the fraction 0.4567 times 100 is 45.67 after
        // the float cast. The result is 31 + 23/60 + 45.67/6000 ≈ 31.3909.
        int dd = (int) f_latitude / 100;
        int mm = (int) (f_latitude - dd * 100);   //分
        double result = (float) ((f_latitude - (int) (f_latitude)) * 100);
        result = dd + (mm * 1.0) / 60.0 + result / 6000.0;
        LogUtils.e("map=result>>>" + result);
        return result;
    }

    /**
     * Parses the formatted strings back into a LatLng and converts it from GPS coordinates into
     * the map's coordinate system with CoordinateConverter; the returned point is what gets drawn.
     */
    LatLng getLL(String lat, String lon) {
        LatLng sourceLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        CoordinateConverter converter = new CoordinateConverter();
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
// 执行转换操作
        LatLng desLatLng = converter.convert();
        return desLatLng;
    }

    AMap mMap;

    @Override
    public void initView(Bundle savedInstanceState) {
        // This call and the ones in onResume, onPause, onSaveInstanceState and onDestroy forward
        // the activity lifecycle to the map view. mMap must be obtained here before any event
        // draws on it.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        titleBarView.setTitle(getString(R.string.track_playback));
        titleBarView.setRightVisable(true);
        titleBarView.setRightText(getString(R.string.GONE));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                // Toggles the search panel, and the label always names the action the next tap
                // will take.
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                    titleBarView.setRightText(getString(R.string.VISIBLE));
                } else {
                    titleBarView.setRightText(getString(R.string.GONE));
                    ll_search.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Drops any pending playback step so it cannot move the marker after the map view is
        // destroyed.
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    // 调用这个方法保存地图的当前状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 发送初始请求
     */
    void sendMes() {
        // The initial request uses message name 10541 and number 0xd0; the search button instead
        // sends 10542 and 0xd1 through sendMesMap.
        sendMes(getInit(10541, 0x000000d0));
    }


    /**
     * Builds the request in an 84-byte array: the serialized ConnectPlay header at offset 0, the
     * stored ClientID at 12, the GBK-encoded deviceId at 44 and the serialized TimeBody at 76.
     * ClientID and deviceId each have 32 bytes before the next field, so each must fit in 32
     * bytes.
     */
    byte[] getInit(int msgName, int number) {
        byte[] headData = new byte[84];
        ConnectPlay connectPing = new ConnectPlay();
        // dataLength is the full 84-byte size, and msgType and version are fixed.
        connectPing.dataLength.set(84);
        connectPing.msgType.set(0);
        connectPing.msgName.set(msgName);
        connectPing.number.set(number);
        connectPing.version.set(0x00000100);
        byte[] bytePing = Utils.conver(connectPing.getByteBuffer());
        System.arraycopy(bytePing, 0, headData, 0, bytePing.length);
        byte[] client = PreferencesUtils.getString(LocusActivityTest.this, "ClientID").getBytes();
        System.arraycopy(client, 0, headData, 12, client.length);
        byte[] device = null;
        try {
            device = deviceId.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(device, 0, headData, 44, device.length);
        TimeBody body = new TimeBody();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Each time is the chosen day plus the button text, shifted forward by 6 h 30 min; for
            // example, 20:00:00 becomes 02:30:00 of the next day. Both are then stored as whole
            // seconds since the epoch.
            Date myDatestart = format.parse(dateStr + " " + BtnStartTime.getText().toString());
            Calendar calstart = Calendar.getInstance();
            calstart.setTime(myDatestart);
            calstart.add(Calendar.HOUR_OF_DAY, 6);
            calstart.add(Calendar.MINUTE, 30);
            Date date_start = calstart.getTime();
            Date myDate = format.parse(dateStr + " " + BtnStopTime.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(myDate);
            cal.add(Calendar.HOUR_OF_DAY, 6);
            cal.add(Calendar.MINUTE, 30);
            Date date_stop = cal.getTime();

            body.timeStart.set(date_start.getTime() / 1000);
            body.timeStop.set(date_stop.getTime() / 1000);
            // In debug builds, the device model and the formatted time range are each
            // Base64-encoded and reported through Utils.sendLog.
            if (Const.isDebug) {
                Log.e("dev", "================================url===================");
                String mod = Base64.encodeToString(Build.MODEL.getBytes(), Base64.DEFAULT);
                String timeRange = Base64.encodeToString((format.format(date_start) + "_" + format.format(date_stop)).getBytes(), Base64.DEFAULT);
                String url = "http://203.0.113.10:8010/web/LogServlet" + "?model=" + mod + "&data=" + timeRange;
                Utils.sendLog(url);
                Log.e("dev", "================================url2===================");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] byteBody = Utils.conver(body.getByteBuffer());
        System.arraycopy(byteBody, 0, headData, 76, byteBody.length);
        return headData;

    }

    @OnClick({R.id.btnSearch, R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnDate, R.id.btnPlay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnStartTime:
                // Each picker opens at the current time. The start and stop choices are stored as
                // HH:mm:ss text, which getInit parses.
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStartTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.BtnStopTime:
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStopTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.btnDate:
                pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                //时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        setInitDate(date);
                    }
                });
                pvTime.show();
                break;
            case R.id.btnPlay:
                // Playback needs at least two points; index starts at the last one, and play()
                // counts down.
                if (latLngs != null && latLngs.size() > 1) {
                    btnPlay.setEnabled(false);
                    index = latLngs.size() - 1;
                    play();
                } else {
                    showToast(getString(R.string.track_playback) + "is null");
                }
                break;
            case R.id.btnSearch:
                // A new search hides the panel, stops any running playback, clears the map and
                // resets addMarker, so the next result creates a fresh marker.
                titleBarView.setRightText(getString(R.string.VISIBLE));
                ll_search.setVisibility(View.GONE);
                if (mTimeHandler != null) {
                    mTimeHandler.removeCallbacksAndMessages(null);
                }
                if (mMap != null) {
                    mMap.clear();
                    addMarker = null;
                }
                btnPlay.setEnabled(true);
                sendMesMap(getInit(10542, 0x000000d1));
                break;
        }

    }

    @BindView(R.id.btnPlay)
    Button btnPlay;
    /**
     * Main-thread handler that drives playback; its pending steps are dropped on a new search,
     * when playback ends and in onDestroy.
     */
    Handler mTimeHandler = new Handler();
    /**
     * Position in latLngs of the point the marker is moving to; only play() and the play button
     * change it.
     */
    int index = 0;

    /**
     * Every 100 ms, decrements index, moves the marker to latLngs[index] and refreshes its info
     * window, then reschedules itself until index reaches 2 or less. With 5 points, index starts
     * at 4, the marker visits indexes 3 and 2, and then the play button is re-enabled. addMarker
     * must exist, and the event handler creates it only after two valid points.
     */
    void play() {
        mTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                index--;
                LatLng latLng = latLngs.get(index);
                if (latLng != null) {
                    addMarker.setPosition(latLng);
                    addMarker.setSnippet("location:" + latLng.longitude + "," + latLng.latitude);
                    addMarker.hideInfoWindow();
                    addMarker.showInfoWindow();
                    if (index <= 2) {
                        btnPlay.setEnabled(true);
                        mTimeHandler.removeCallbacksAndMessages(null);
                    } else {
                        play();
                    }
                }
            }
        }, 100);
    }
}
