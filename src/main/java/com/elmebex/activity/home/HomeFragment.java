/*
 * Drives the home screen: a WebView map page loaded from assets, a panel with details of the
 * selected device, counters for online, offline and alarm devices, and buttons that open other
 * screens or send commands about the selected device. A device gets selected in three ways: a map
 * tap calls the Android JavaScript bridge, which posts message 201 to osHandler; onChanged type
 * 100 pushes fresh positions; and type 101 picks a device from a search. Each path updates
 * deviceId, fills the panel through setDeviceUi and, when a position is known, pushes it to the
 * page with callSetGps. sendContent, sendTts and setContent all read the shared deviceId.
 */
package com.elmebex.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.elmebex.R;
import com.elmebex.activity.CommonActivity;
import com.elmebex.activity.HistoryPlayActivity;
import com.elmebex.activity.LocusActivity;
import com.elmebex.activity.SearchCarActivity;
import com.elmebex.activity.VideoActivityTest;
import com.elmebex.bean.Device;
import com.elmebex.bean.GpsData;
import com.elmebex.common.BaseFragment;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.util.ArrayList;
import java.util.List;

import tlcsprotobuf.TlcsProtobuf;

public class HomeFragment extends BaseFragment implements BaseFragment.ChangedListener {

    @BindView(R.id.deviceName)
    TextView Tv_DeviceName;
    @BindView(R.id.tv_Online)
    TextView tv_Online;
    @BindView(R.id.tv_offline)
    TextView tv_offline;
    @BindView(R.id.tv_Alarm)
    TextView tv_Alarm;
    @BindView(R.id.llDeviceView)
    LinearLayout llDeviceView;

    @BindView(R.id.mWebView)
    WebView mWebView;

    /**
     * Name and id of the currently selected device. Both start empty, so commands or screens used
     * before any selection carry an empty id.
     */
    String deviceName = "";
    EditText editTTs_A;
    /**
     * Points at the edit box of the most recently shown TTS dialog; it is assigned right after
     * show().
     */
    EditText editTTs;
    String deviceId = "";
    Gson mGson;

    public static HomeFragment newInstance(boolean history) {
        return new HomeFragment();
    }

    /**
     * 获得view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);
        //绑定butter knife
        ButterKnife.bind(this, mView);
        mGson = new Gson();
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void initView() {
        // JavaScript and DOM storage are enabled because the bundled map pages run script and call
        // back into the app.
        WebSettings ws = mWebView.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        // The page reaches AndroidtoJs as window.Android; only methods marked @JavascriptInterface
        // can be called from it.
        mWebView.addJavascriptInterface(new AndroidtoJs(), "Android");
        // The stored iscbGaode preference picks the map page and defaults to true, so the amap
        // page loads unless the preference was set to false.
        boolean isGaode = PreferencesUtils.getBoolean(getActivity(), "iscbGaode", true);
        if (isGaode) {
            // The random t parameter gives each load a distinct URL.
            mWebView.loadUrl("file:////android_asset/amapMap.html" + "?t=" + Math.random());

        } else {
            mWebView.loadUrl("file:////android_asset/GoogleMapEN.html" + "?t=" + Math.random());
        }
    }

    //Html与APP交互类
    public class AndroidtoJs extends Object {
        /**
         * Bridge methods run on a WebView background thread rather than the UI thread, so the id
         * is posted to osHandler instead of touching views here.
         */
        @JavascriptInterface
        public void callDevice(String deviceId, String type) {
            //Html调用安卓
            Message mMessage = new Message();
            mMessage.what = 201;
            mMessage.obj = deviceId;
            osHandler.sendMessage(mMessage);
        }
    }

    /**
     * 处理子线程传过来的消息
     */
    Handler osHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A Handler built with no looper uses the looper of the thread that created it, so
            // this code runs there and not on the bridge thread.
            switch (msg.what) {
                case 201:
                    deviceId = msg.obj.toString();
                    // The panel and map are updated only if a last position is cached for the id.
                    // The name label, the panel visibility and the HomeActivity's device id are
                    // set either way.
                    if (Const.deviceGps.get(deviceId) != null) {
                        setDeviceUi(Const.deviceGps.get(deviceId));
                        GpsData itemMap = Const.deviceGps.get(deviceId);
                        // Fills the name from Const.mapIds before serializing, so the JSON sent to
                        // the page carries it.
                        itemMap.deviceName = Const.mapIds.get(itemMap.deviceId);
                        callSetGps(new Gson().toJson(itemMap));
                    }
                    ((HomeActivity) getActivity()).setDeviceId(deviceId);
                    deviceName = Const.mapIds.get(deviceId);
                    Tv_DeviceName.setText(deviceName);
                    llDeviceView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @BindView(R.id.alarm)
    TextView alarm;
    @BindView(R.id.Time)
    TextView Time;
    @BindView(R.id.Speed)
    TextView Speed;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.status)
    TextView status;

    void setDeviceUi(GpsData gpsData) {
        // Also resets deviceId and deviceName from the record, so later commands and screens
        // address this device.
        deviceId = gpsData.deviceId;
        deviceName = gpsData.deviceName;
        Time.setText(getString(R.string.Time) + " : " + gpsData.dateTime);
        Speed.setText(getString(R.string.Speed) + " : " + gpsData.speed + "km/h");
        Tv_DeviceName.setText(deviceName);
        if (gpsData.Status != null) {
            // Shows status entries 0, 1 and 4, so a non-null Status must hold at least five items.
            status.setText(getString(R.string.Status) + " : " + gpsData.Status[0] + "," + gpsData.Status[1] + "," + gpsData.Status[4]);
        }
        // An empty or null alarmStr clears the alarm line, so a previous device's alarm does not
        // linger.
        if (!TextUtils.isEmpty(gpsData.alarmStr)) {
            Spanned result = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(gpsData.alarmStr, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(gpsData.alarmStr);
            }
            alarm.setText(result);
        } else {
            alarm.setText("");
        }
        // E.g. with no cached address the line is just the Address label and a colon.
        if (!TextUtils.isEmpty(Const.mapAddress.get(gpsData.deviceId))) {
            address.setText(getString(R.string.Address) + ":" + Const.mapAddress.get(gpsData.deviceId));
        } else {
            address.setText(getString(R.string.Address) + ":");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void callSetGps(String json) {
        // The JSON text is encoded again as a JavaScript string literal, so setGps receives one
        // string argument. E.g. the text {"a":1} becomes setGps("{\"a\":1}").
        String script = "setGps(" + new Gson().toJson(json) + ")";
        // evaluateJavascript exists from KitKat on; older versions run the script through a
        // javascript: URL with the script percent-encoded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mWebView.loadUrl("javascript:" + Uri.encode(script));
        }
    }

    @Override
    public void onChanged(Object data, int type) {
        switch (type) {
            case 100://更新定位数据
                GpsData gpsData = (GpsData) data;
                // Positions for ids missing from Const.mapIds get a null name and leave deviceId,
                // the panel and the map untouched, yet the panel is still made visible below.
                gpsData.deviceName = Const.mapIds.get(gpsData.deviceId);
                if (gpsData.deviceName != null) {
                    deviceId = gpsData.deviceId;
                    String json = mGson.toJson(gpsData);
                    setDeviceUi(gpsData);
                    callSetGps(json);
                }
                llDeviceView.setVisibility(View.VISIBLE);
                break;
            case 101://根据查询更新数据
                // A search result carries a Device rather than a GpsData, so the position shown on
                // the map comes from the Const.deviceGps cache.
                Device device = (Device) data;
                deviceId = device.deviceId;
                if (Const.deviceGps.get(deviceId) != null) {
                    setDeviceUi(Const.deviceGps.get(deviceId));
                    GpsData itemMap = Const.deviceGps.get(deviceId);
                    itemMap.deviceName = Const.mapIds.get(itemMap.deviceId);
                    callSetGps(new Gson().toJson(itemMap));
                }
                deviceName = device.deviceName;
                Tv_DeviceName.setText(deviceName);
                llDeviceView.setVisibility(View.VISIBLE);
                break;
            case 103://更新设备统计
                Device deviceNumber = (Device) data;
                try {
                    // Each count is shown only when it parses to a non-negative integer. A null or
                    // non-numeric value throws, is logged, and skips the counters after it. E.g.
                    // online 5 with offline x sets the online counter only.
                    if (Integer.valueOf(deviceNumber.onlineNumber) >= 0) {
                        tv_Online.setText(deviceNumber.onlineNumber);
                    }
                    if (Integer.valueOf(deviceNumber.offlineNumber) >= 0) {
                        tv_offline.setText(deviceNumber.offlineNumber);
                    }
                    if (Integer.valueOf(deviceNumber.alarNumber) >= 0) {
                        tv_Alarm.setText(deviceNumber.alarNumber);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @OnClick({R.id.iv_close, R.id.info, R.id.ivSelect, R.id.tts, R.id.video, R.id.playBack, R.id.track, R.id.a, R.id.b, R.id.c, R.id.Online, R.id.Offline, R.id.Alarm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.Online:
                // The search screen opens only once Const.dataCar has entries; the online, offline
                // and select buttons pass index 1, 0 and 2.
                if (Const.dataCar != null && Const.dataCar.size() > 0) {
                    // Started through the activity, so the result for request code 101 goes to the
                    // activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(new Intent(getActivity(), SearchCarActivity.class).putExtra("index", 1), 101);
                }
                break;
            case R.id.Offline:
                if (Const.dataCar != null && Const.dataCar.size() > 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), SearchCarActivity.class).putExtra("index", 0), 101);
                }
                break;
            case R.id.Alarm:
                if (Const.dataCar != null && Const.dataCar.size() > 0) {
                    HomeActivity home = (HomeActivity) getActivity();
                    // Switches the host to page 1 instead of opening a new screen.
                    home.setPage(1);
                }
                break;
            case R.id.ivSelect:
                if (Const.dataCar != null && Const.dataCar.size() > 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), SearchCarActivity.class).putExtra("index", 2), 101);
                }
                break;
            case R.id.info:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("title", getString(R.string.deviceTitles));
                intent.putExtra("titleFlag", "Device");
                // Passes the current deviceId, which is empty before any selection.
                intent.putExtra("deviceId", deviceId);
                startActivity(intent);
                break;
            case R.id.video:
                Intent mIntent = new Intent(getActivity(), VideoActivityTest.class);
                setContent(mIntent);
                startActivity(mIntent);
                break;


            case R.id.tts:
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())//
                        .title("Tts")//
                        .customView(R.layout.dialog_ed, true)//
                        .positiveText(getString(android.R.string.yes))//
                        .negativeText(getString(android.R.string.no))//
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Read when the positive button is pressed, which is after editTTs
                                // has been assigned below.
                                String edStr = editTTs.getText().toString();
                                // Only text of 1 to 1024 characters is sent; anything else just
                                // closes the dialog.
                                if (!TextUtils.isEmpty(edStr) && edStr.length() <= 1024) {
                                    sendTts(edStr);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
                editTTs = (EditText) dialog.getCustomView().findViewById(R.id.edTTs);
                break;
            case R.id.a:
                // Each of these three buttons sends a fixed text query about the selected device
                // through sendContent.
                sendContent("$DISKMANAGE");
                break;
            case R.id.b:
                sendContent("$CAMERASTATUS");
                break;
            case R.id.c:
                sendContent("$IPCSTATUS");
                break;
            case R.id.playBack:
                //历史轨迹
                Intent playBackIntent = new Intent(getActivity(), HistoryPlayActivity.class);
                setContent(playBackIntent);
                startActivity(playBackIntent);
                break;
            case R.id.track:
                Intent trackIntent = new Intent(getActivity(), LocusActivity.class);
                setContent(trackIntent);
                startActivity(trackIntent);
                break;
            case R.id.iv_close:
                llDeviceView.setVisibility(View.GONE);
                break;
        }
    }


    public void sendContent(String content) {
        // Frames a device config request as a header followed by the protobuf body. The header
        // carries code 10058 and the body length. Utils.conver turns the header buffer into bytes,
        // and byteMerger puts them ahead of the body before sendMes.
        TlcsProtobuf.GetDeviceConfigByTextRequest.Builder cmdSend = TlcsProtobuf.GetDeviceConfigByTextRequest.newBuilder();
        cmdSend.setDeviceId(deviceId);
        cmdSend.setConfigParam(content);
        byte[] data = cmdSend.build().toByteArray();

        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        headProtoBuf.code.set(10058L);
        headProtoBuf.length.set(data.length);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] sendData = Utils.byteMerger(tempHead, data);
        sendMes(sendData);
    }

    public void sendTts(String tts) {
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        TlcsProtobuf.SetTextIssuedRequest.Builder ttsItem = TlcsProtobuf.SetTextIssuedRequest.newBuilder();
        TlcsProtobuf.TextIssuedContent.Builder item = TlcsProtobuf.TextIssuedContent.newBuilder();
        item.setDeviceId(deviceId);
        item.setTextContent(tts);
        // Marks 2 and 3 are added as Integers to the text mark list of the single content item.
        List lists = new ArrayList();
        lists.add(2);
        lists.add(3);
        item.addAllTextMark(lists);
        ttsItem.addTextIssuedCont(item);
        byte[] body = ttsItem.build().toByteArray();
        // Uses the same header framing as sendContent, with code 10008 and the body length.
        headProtoBuf.code.set(10008L);
        headProtoBuf.length.set(body.length);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] ttsByte = Utils.byteMerger(tempHead, body);
        sendMes(ttsByte);
    }

    public void setContent(Intent mIntent) {
        // Every screen opened from the panel gets the same extras: online set to "1", maxConnect
        // 4, the selected id, and the device name as title.
        mIntent.putExtra("online", "1");
        mIntent.putExtra("maxConnect", 4);
        mIntent.putExtra("deviceId", deviceId);
        mIntent.putExtra("title", deviceName);
    }

}
