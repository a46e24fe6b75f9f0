/*
 * Shows a device's recorded GPS track for a chosen day and time window inside a WebView map page,
 * and lets the user replay it. An event-bus subscriber drives a small protocol: a connect event
 * logs in to a location server, a login event stores the session guid, and a track event carries
 * the protobuf search result. The search button builds the query from the date and time buttons,
 * and the decoded points are sent as JSON pages through a Handler. The Handler turns each message
 * code into a JavaScript call on the page, so every WebView call runs on the main thread. The
 * search only works after the page has loaded and the connect event has created the sender.
 */
package com.elmebex.activity;

import SystemDep.SendLoc;
import SystemDep.TLHTTPServer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.apkfuns.logutils.LogUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elmebex.R;
import com.elmebex.bean.Devices;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocusActivity extends BaseActivity {
    @BindView(R.id.ll_search)
    LinearLayout ll_search;
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;

    @BindView(R.id.btnSearch)
    Button btnSearch;
    @BindView(R.id.btnAnimation)
    Button btnAnimation;
    /**
     * 轨迹回访（历史轨迹）
     */
    @BindView(R.id.mWebView)
    WebView wvContent;

    @BindView(R.id.btnPlay)
    Button btnPlay;
    @BindView(R.id.btnDate)
    Button btnDate;
    /**
     * Day part of the search window in yyyy-MM-dd form, kept in step with the date button's label
     * by setInitDate.
     */
    String dateStr;
    @BindView(R.id.BtnStartTime)
    Button BtnStartTime;
    @BindView(R.id.BtnStopTime)
    Button BtnStopTime;
    @BindView(R.id.rgMap)
    RadioGroup rgRadioGroup;
    @BindView(R.id.timeline)
    SeekBar maxSpeed;

    AMap mMap;
    /**
     * Both come from the launching intent's extras and stay null when there are none; deviceId
     * goes into the search request, and title is copied into every decoded point's deviceId.
     */
    String deviceId;
    String title;
    Bundle mBundle;
    TimePickerView pvTime;

    List<LatLng> latLngs;

    private Map<String, List<Devices>> devicesCart;

    Marker addMarker;

    /**
     * Created only by the connect event; until then a search closes its progress dialog without
     * sending anything.
     */
    SendLoc mSendLoc;
    String server = "";
    String guid = "";

    /**
     * Playback speed passed to the page's speedUpdate; after a drag it lies between 25 and 125,
     * and a higher slider position gives a smaller value.
     */
    int speedIndex = 50;

    @Override
    public int initLayout() {
        return (R.layout.activity_map_history);
    }

    @Override
    public void initData() {
        setInitDate(new Date());
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            title = mBundle.getString("title");
            deviceId = mBundle.getString("deviceId");
        }
        // Copies the checked button's label, parsed as an integer, into the shared
        // Const.maxNumber; a label that isn't a number throws NumberFormatException.
        rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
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

    void setInitDate(Date date) {
        dateStr = Utils.getTime(date, "yyyy-MM-dd");
        btnDate.setText(dateStr);
    }

    @SuppressLint("HandlerLeak")
    Handler uiHtmlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                wvContent.loadUrl("javascript:json('" + toJsStringLiteral(msg.obj.toString()) + "',0)");
            } else if (msg.what == 101) {
                wvContent.loadUrl(String.format("javascript:setInit()"));
            } else if (msg.what == 200) {
                // Code 200 marks the last page, so animation is enabled only once the whole track
                // has reached the page.
                btnAnimation.setEnabled(true);
                wvContent.loadUrl("javascript:json('" + toJsStringLiteral(msg.obj.toString()) + "',1)");
            } else if (msg.what == 500) {//轨迹回访：开始动画
                wvContent.loadUrl(String.format("javascript:startAnimation()"));
            } else if (msg.what == 530) {//轨迹回访：滑动
                wvContent.loadUrl(String.format("javascript:speedUpdate(" + speedIndex + ")"));
            }
        }
    };

    /**
     * Escapes a value so it can sit inside a single-quoted JavaScript string in a javascript: URL.
     * Backslashes are doubled first so the backslashes added by later replacements are not doubled
     * again. Line breaks and the two Unicode line separators would otherwise end the literal.
     * Percent signs become %25 so that URL decoding of the javascript: URL gives back the original
     * character.
     */
    private static String toJsStringLiteral(String value) {
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029")
                .replace("%", "%25");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after returning from the background
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Connect event: builds "ip:port" from the event and logs in with the stored name and
        // password, which are empty strings if nothing was saved.
        if (event.getEvent() == Const.CONNECT_VIDEO) {
            mSendLoc = new SendLoc();
            server = event.getIp() + ":" + event.getPort();
            TLHTTPServer.LoginHttpServer_s.Builder login = TLHTTPServer.LoginHttpServer_s.newBuilder();
            login.setUsername(PreferencesUtils.getString(getApplicationContext(), "name", ""));
            login.setPassword(PreferencesUtils.getString(getApplicationContext(), "password", ""));
            byte[] body = login.build().toByteArray();
            mSendLoc.login(body, server);
        } else if (event.getEvent() == Const.LocLogin) {
            // The guid saved here is what getTime puts into every later search.
            guid = event.getMsg();
            LogUtils.d(event);
        } else if (event.getEvent() == Const.LocLoginTrack) {//轨迹回访结果
            dismissProgressDialog();
            try {
                TLHTTPServer.ResultSearchGPS_s searchRes = TLHTTPServer.ResultSearchGPS_s.parseFrom(event.getBytes());
                List<TLHTTPServer.ResultSearchGPS_s.GPSInfo_s> gpsList = searchRes.getGPSInfoList();
                List<GpsData> gps = new ArrayList<>();
                for (int i = 0; i < gpsList.size(); i++) {
                    TLHTTPServer.ResultSearchGPS_s.GPSInfo_s item = gpsList.get(i);
                    GpsData mGpsData = new GpsData();
                    mGpsData.longitude = item.getLongitude();
                    mGpsData.latitude = item.getLatitude();
                    mGpsData.deviceId = title;
                    // The raw speed is in tenths, so a raw 125 becomes 12.5 before formatting.
                    mGpsData.speed = Utils.getFormatSpeed(Float.valueOf(item.getSpeed())/10);
                    mGpsData.direction = item.getDirection();
                    mGpsData.height = item.getHeight();
                    mGpsData.dateTime = item.getTime();
                    gps.add(mGpsData);
                }
                // Sends at most 3000 points, in pages of 200, rounding the page count up. For 450
                // points there are 3 pages: 0–199 and 200–399 go as code 100, and 400–449 goes as
                // code 200. For 3500 points there are 15 pages, and points past 3000 are dropped.
                // An empty result gives zero pages, so nothing is sent and animation stays
                // disabled.
                int pageSize = 200;
                int num;
                if (gps.size() <= 3000) {
                    num = gps.size();
                } else {
                    num = 3000;
                }
                int totalPage;
                if (num % pageSize == 0) {
                    totalPage = num / pageSize;
                } else {
                    totalPage = (num / pageSize) + 1;
                }
                int item = 0;
                for (int i = 0; i < totalPage; i++) {
                    if (i == totalPage - 1) {
                        // The last page uses num as its end, so it may be shorter than pageSize.
                        String jsonTrack = new Gson().toJson(gps.subList(item, num));
                        Message mMessage = new Message();
                        mMessage.what = 200;
                        mMessage.obj = jsonTrack;
                        uiHtmlHandler.sendMessage(mMessage);
                    } else {
                        String jsonTrack = new Gson().toJson(gps.subList(item, item + pageSize));
                        item += pageSize;
                        Message mMessage = new Message();
                        mMessage.what = 100;
                        mMessage.obj = jsonTrack;
                        uiHtmlHandler.sendMessage(mMessage);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } else if (event.getEvent() == Const.ERR) {
            dismissProgressDialog();
            showToast(getString(R.string.track_playback) + " err");
        }
    }

    /**
     * 把度分格式（ddmm.mmmm）转换成十进制度
     */
    double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        // The cast applies to f_latitude before the division, so this is integer division of the
        // whole part.
        int du = (int) f_latitude / 100;
        int fen = (int) (f_latitude - du * 100);
        // Going through float here can lose precision in the fractional minutes.
        double miao = (float) ((f_latitude - (int) f_latitude) * 100.0);
        double result = du + fen * 1.0 / 60 + miao / 6000.0;
        LogUtils.e("map=result>>>" + result);
        return result;
    }


    /**
     * 把 GPS 坐标转换成高德坐标
     */
    LatLng getLL(String lat, String lon) {
        // Double.valueOf throws on text that isn't a number; the converter treats the input as raw
        // GPS coordinates and returns AMap's coordinate system.
        LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
        CoordinateConverter converter = new CoordinateConverter();//转换坐标
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latLng);// sourceLatLng待转换坐标点
        LatLng result = converter.convert();
        return result;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void initView(Bundle savedInstanceState) {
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
                // The right button toggles the search panel, and its label always names the action
                // the next tap will take.
                if (ll_search.getVisibility() == View.VISIBLE) {
                    ll_search.setVisibility(View.GONE);
                    titleBarView.setRightText(getString(R.string.VISIBLE));
                } else {
                    titleBarView.setRightText(getString(R.string.GONE));
                    ll_search.setVisibility(View.VISIBLE);
                }
            }
        });

        //滑动
        maxSpeed.setMax(100);
        maxSpeed.setProgress(50);
        maxSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Inverts the slider: progress 100 gives 25 and progress 0 gives 125; the value is
                // sent only when the drag ends, not on every change.
                speedIndex = 125 - seekBar.getProgress();
                LogUtils.e("time--speedIndex-->" + speedIndex);
                uiHtmlHandler.sendEmptyMessage(530);
            }
        });


        //轨迹回访
        btnAnimation.setTag(0);
        WebSettings ws = wvContent.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        // JavaScript must be enabled for the handler's javascript: calls to reach the page.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        // 设置WebChromeClient类
        wvContent.setWebChromeClient(new WebChromeClient());

        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Search is enabled here, once the page has loaded, so the page's functions exist
                // before track data is pushed.
                btnSearch.setEnabled(true);
            }
        });
        // The stored preference chooses between the two map pages and defaults to the first when
        // unset. The random query value gives every load a distinct URL.
        boolean isFlag = PreferencesUtils.getBoolean(this, "iscbGaode", true);
        if (isFlag) {
            wvContent.loadUrl("file:////android_asset/historyMapVideo.html?t=" + Math.random());
        } else {
            wvContent.loadUrl("file:////android_asset/GoogleMapEN.html?t=" + Math.random());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wvContent != null) {
            wvContent.destroy();
        }
        EventBus.getDefault().unregister(this);
        //清除插播消息
        if (null != uiHtmlHandler) {
            // Queued messages or playback runnables would otherwise call into the destroyed
            // WebView after the activity is gone.
            uiHtmlHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    void sendMes() {
        // Delegates to the sendMes(byte[]) overload with a request built from the codes 3 and
        // 10005.
        sendMes(Utils.sendServerByte(3, 10005));
    }

    @OnClick({R.id.BtnStartTime, R.id.BtnStopTime, R.id.btnDate, R.id.btnAnimation, R.id.btnSearch, R.id.btnPlay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.BtnStartTime:
                // Each tap makes a new picker; only hours and minutes are chosen, and the label is
                // written as HH:mm:ss, which getTime later joins to dateStr.
                pvTime = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                // 时间选择后回调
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
                // 时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        BtnStopTime.setText(Utils.getTime(date, "HH:mm:ss"));
                    }
                });
                pvTime.show();
                break;
            case R.id.btnAnimation://轨迹回放
                // Both branches post 500, so the same page call runs for start and stop; only the
                // button label and tag change.
                if (btnAnimation.getTag().toString().equals("1")) {
                    btnAnimation.setTag(0);
                    btnAnimation.setText(getString(R.string.Animation));
                } else {
                    btnAnimation.setTag(1);
                    btnAnimation.setText(getString(R.string.stopStr));
                }
                uiHtmlHandler.sendEmptyMessage(500);
                break;
            case R.id.btnDate:
                pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
                pvTime.setTime(new Date());
                pvTime.setCyclic(false);
                pvTime.setCancelable(true);
                // 时间选择后回调
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        setInitDate(date);
                    }
                });
                pvTime.show();
                break;
            case R.id.btnPlay:
                if (latLngs != null && latLngs.size() > 0) {
                    btnPlay.setEnabled(false);
                    // Playback walks the list backwards from the last index.
                    index = latLngs.size() - 1;
                    play();
                } else {
                    showToast(getString(R.string.track_playback) + "is null");
                }
                break;
            case R.id.btnSearch:
                showProgressDialog();
                // Hides the search panel and disables animation until the last page of the new
                // result arrives as code 200.
                titleBarView.setRightText(getString(R.string.VISIBLE));
                ll_search.setVisibility(View.GONE);
                btnAnimation.setEnabled(false);
                // Message 101 is posted before the request goes out, so the page is reset before
                // any new pages arrive.
                uiHtmlHandler.sendEmptyMessage(101);
                btnPlay.setEnabled(true);
                // A query is sent only after a 500 event has created mSendLoc. Otherwise, the
                // progress dialog opened above is closed again.
                if (mSendLoc != null) {
                    mSendLoc.getCarLoc(getTime(), server);
                } else {
                    dismissProgressDialog();
                }
                break;
        }
    }

    /**
     * Builds the search request from the guid, deviceId and the window, formatted as "yyyy-MM-dd
     * HH:mm:ss" from dateStr and the two time buttons. It returns null if building fails.
     */
    public byte[] getTime() {
        //http查询指定时间间隔的历史GPS
        try {
            TLHTTPServer.SearchGPS_s.Builder searchItem = TLHTTPServer.SearchGPS_s.newBuilder();
            searchItem.setGuid(guid);
            searchItem.setDeviceid(deviceId);
            String timeStart = dateStr + " " + BtnStartTime.getText().toString();
            String timeStop = dateStr + " " + BtnStopTime.getText().toString();
            searchItem.setStartime(timeStart);
            searchItem.setEndtime(timeStop);
            byte[] body = searchItem.build().toByteArray();
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Playback cursor; play() lowers it before each read, so the first point shown is the one
     * before the last.
     */
    int index = 0;

    void play() {
        // Each tick runs 100 ms after the previous one on the main thread and schedules the next.
        // Playback stops once the cursor reaches 2 or below, which re-enables the play button and
        // clears every pending message and runnable on the handler. A null entry ends the chain
        // without re-enabling the button.
        uiHtmlHandler.postDelayed(new Runnable() {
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
                        uiHtmlHandler.removeCallbacksAndMessages(null);
                    } else {
                        play();
                    }
                }
            }
        }, 100);
    }
}
