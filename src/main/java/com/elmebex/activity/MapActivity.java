/*
 * Shows a local HTML map in a WebView and pushes each GPS fix to it. initData flattens the
 * group-to-devices map passed as the devices extra into mapDevice, keyed by device id, and then
 * loads the page. While the activity is started, each Const.Map event is serialized to JSON and
 * passed to the page's setGps function. getFormat converts the fix's degree-minute coordinates,
 * and getIcon maps a heading to an arrow drawable.
 */
package com.elmebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.amap.api.maps2d.AMap;
import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.elmebex.R;
import com.elmebex.bean.Devices;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.util.Const;
import com.elmebex.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapActivity extends BaseActivity {

    //标题栏
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;

    AMap mMap;
    /**
     * WebView
     */
    @BindView(R.id.mWebView)
    WebView wvContent;
    private Map<String, List<Devices>> devicesCart;

    /**
     * Every device from the devices extra, keyed by deviceId; for a repeated id the last device
     * wins.
     */
    Map<String, Devices> mapDevice = new HashMap<>();
    Map<String, GpsData> mGpsDataMapNumber = new HashMap<>();
    boolean isStop = true;
    int carSize = 20;

    /**
     * Last drawable chosen by getIcon for each heading range.
     */
    int westIcon;
    int northWestIcon;
    int northIcon;
    int northEastIcon;
    int eastIcon;
    int southEastIcon;
    int southIcon;
    int southWestIcon;
    String locationStr;

    @Override
    public int initLayout() {
        return R.layout.activity_map;
    }

    @Override
    public void initData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The extra maps a group name to its devices; each list is flattened into mapDevice.
            devicesCart = (Map<String, List<Devices>>) getIntent().getSerializableExtra("devices");

            Set<String> keys = devicesCart.keySet();
            for (String key : keys) {
                List<Devices> device = devicesCart.get(key);
                for (Devices d : device) {
                    LogUtils.e("car=" + d.deviceAre + "==" + d.deviceId);
                    mapDevice.put(d.deviceId, d);//全部车辆
                }
            }
        }


        WebSettings ws = wvContent.getSettings();

        ws.setBuiltInZoomControls(true);      //设置是否显示缩放控件。设置是否使用它们进行缩放。
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        wvContent.setWebChromeClient(new WebChromeClient());
        wvContent.setWebViewClient(new WebViewClient());
        // The random t value gives each load a different URL, so a cached copy of the page is not
        // reused.
        wvContent.loadUrl("file:////android_asset/GoogleMapEN.html?" + "t=" + Math.random());

    }

    @Override
    public void onStart() {
        super.onStart();
        //EventBus
        EventBus.getDefault().register(MapActivity.this);

    }

    @Override
    public void onStop() {
        // Unregistering here stops setGps calls while the activity is not visible; onStart
        // registers again.
        EventBus.getDefault().unregister(MapActivity.this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        if (event.getEvent() == Const.Map) {//定位
            // Both coordinates must parse as numbers, or Double.valueOf throws.
            GpsData data = event.getmGpsData();
            double f_latitude = Double.valueOf(data.latitude);
            double f_longitude = Double.valueOf(data.longitude);

            Utils.getLL(Utils.getFormat(getFormat(f_latitude)), Utils.getFormat(getFormat(f_longitude)));
            String json = new Gson().toJson(data);
            // The JSON is placed in a javascript: URL, which WebView percent-decodes, so each % is
            // written as %25 to reach setGps unchanged.
            wvContent.loadUrl("javascript:setGps('" + json.replace("%", "%25") + "')");
        }
    }

    /**
     * Maps direction, a numeric string, to a green arrow drawable following the scheme in the
     * comment below. Exactly 0, 90, 180 and 270 pick west, north, east and south, and each open
     * range between them picks the diagonal; for example, 135 falls between 90 and 180 and gives
     * northeast_green. Values below 0, or 360 and above, return 0.
     */
    int getIcon(GpsData mGps) {
        double direction = Double.valueOf(mGps.direction);
//西0,北90，东180，南270
        if (direction == 0) {
            westIcon = R.drawable.west_green;
            return westIcon;
        } else if (direction > 0 && direction < 90) {
            northWestIcon = R.drawable.northwest_green;
            return northWestIcon;
        } else if (direction == 90) {
            northIcon = R.drawable.north_green;
            return northIcon;
        } else if (direction > 90 && direction < 180) {
            northEastIcon = R.drawable.northeast_green;
            return northEastIcon;
        } else if (direction == 180) {
            eastIcon = R.drawable.east_green;
            return eastIcon;
        } else if (direction > 180 && direction < 270) {
            southEastIcon = R.drawable.southeast_green;
            return southEastIcon;
        } else if (direction == 270) {
            southIcon = R.drawable.south_green;
            return southIcon;
        } else if (direction > 270 && direction < 360) {
            southWestIcon = R.drawable.southwest_green;
            return southWestIcon;
        }
        return 0;
    }

    /**
     * Same degree-minute to decimal-degree conversion as MainActivity, with the input and result
     * logged. For example, 11623.5000 gives 116 + 23/60 + 50/6000 ≈ 116.39167.
     */
    double getFormat(double f_latitude) {
        LogUtils.e("map=>>>" + f_latitude);
        int dd = (int) f_latitude / 100;
        int mm = (int) (f_latitude - dd * 100);
        int intdata = (int) f_latitude;
        float ssss = (float) ((f_latitude - intdata) * 100);
        f_latitude = dd + mm * 1.0 / 60;
        f_latitude += ssss / 6000.0;

        LogUtils.e("map=>>>" + f_latitude);
        return f_latitude;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        locationStr = getString(R.string.locationStr);
        titleBarView.setTitle(getString(R.string.mapTitle));

        // Back finishes the activity; the right button does nothing here.
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
