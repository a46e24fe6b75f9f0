/*
 * Shows a device tree for the target activity: a breadcrumb row on top and a list below that
 * starts with device groups and drills into each group's devices. Data arrive by EventBus:
 * initData sends the first request, a 0x64 event fills the group list and sends a second request,
 * and the 0x65 reply supplies the per-group device map used for counts and drill-down. Tapping an
 * online device opens the activity class named by the activityResult extra. When that class is a
 * VideoActivityTest and Const.isConnect is false, LoginService is restarted first. When the stored
 * flag is "126", the native tree is hidden and a local HTML tree in the WebView, calling back
 * through JSObject, takes its place.
 */
package com.elmebex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.apkfuns.logutils.LogUtils;
import com.elmebex.R;
import com.elmebex.activity.adapter.FileAdapter;
import com.elmebex.activity.adapter.FileHolder;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.activity.adapter.TitleAdapter;
import com.elmebex.bean.Devices;
import com.elmebex.bean.FileType;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.HeadData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.TitlePath;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.service.LoginService;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * RecyclerView
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.title_recycler_view)
    RecyclerView title_recycler_view;
    /**
     * WebView
     */
    @BindView(R.id.mWebView)
    WebView wvContent;
    /**
     * Root breadcrumb label and the key under which the group list is stored in devicesfile;
     * initView replaces this default with the localized deviceTitle string.
     */
    String str = "Device grouping";
    Map<String, String> gpsMap = new HashMap<String, String>();

    //标题栏
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    /**
     * Text for the title bar, read from the launch extras.
     */
    String title;
    /**
     * Fully qualified class name that device taps launch; its content also decides whether the map
     * button is shown.
     */
    String activityResult;

    /**
     * One-shot guards: only the first 0x64 and the first 0x65 event are handled, so repeated
     * replies don't append the group list twice.
     */
    boolean isFlagFile = true;
    boolean isFlagDevices = true;

    @BindView(R.id.fileState_rel)
    View fileState_rel;

    @BindView(R.id.rlTree)
    View rlTree;

    @BindView(R.id.empty_rel)
    LinearLayout empty_rel;


    //定位
    LatLng mLatLng;
    /**
     * First GPS fix received; once it is set, later Const.Map events are ignored.
     */
    GpsData data;

    /**
     * Group name to the devices in that group, from the 0x65 event; while it is null, directory
     * taps do nothing.
     */
    private Map<String, List<Devices>> devicesCart = null;
    List<Devices> deviceAres;

    /**
     * Breadcrumb path to the list shown for it; in this class only the root key str is put here.
     */
    private Map<String, List<Devices>> devicesfile = new HashMap<>();

    /**
     * List currently shown by fileAdapter; click positions index into it, so it is replaced
     * together with every refresh.
     */
    List<Devices> deviceAresList = new ArrayList<>();
    /**
     * Kept in a field so the delayed runnable can still start it after the 2000 ms LoginService
     * restart.
     */
    Intent mIntent;

    /**
     * Main-thread handler for delayed UI work; its queue is cleared in onStop and onDestroy.
     */
    Handler osUi = new Handler();
    /**
     * Format string taking the device count and then the online count, filled per group in
     * updateList.
     */
    String mDirectoryDesc;
    GeocodeSearch geocodeSearch;
    @Override
    public void initView(Bundle savedInstanceState) {
        str = getString(R.string.deviceTitle);
        mDirectoryDesc = getString(R.string.mDirectoryDesc);
        // Without extras the activity finishes, and title and activityResult stay null.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            title = mBundle.getString("title");
            activityResult = mBundle.getString("activityResult");
        } else {
            finish();
        }
    }

    TitleAdapter titleAdapter;
    FileAdapter fileAdapter;


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void initData() {
        // The map button is hidden when the target is a Locus or HistoryPlayActivity class; a null
        // activityResult shows it.
        if (activityResult != null&&(activityResult.contains("com.elmebex.activity.Locus")||activityResult.contains("HistoryPlayActivity"))) {
            titleBarView.setRightVisable(false);
        } else {
            titleBarView.setRightVisable(true);
        }
        titleBarView.setTitle(title);
        titleBarView.setRightText(getString(R.string.mapTitle));

        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                boolean iscbGaode = PreferencesUtils.getBoolean(MainActivity.this, "iscbGaode", true);
                Intent intent = new Intent();
                // Opens MapActivity by class name, with no extras.
                intent.setClassName(Const.PACKAGE, "com.elmebex.activity.MapActivity");
                startActivity(intent);

            }
        });

        //标题列表
        title_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleAdapter = new TitleAdapter(this, new ArrayList<TitlePath>());
        title_recycler_view.setAdapter(titleAdapter);
        //设置点击事件
        titleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Restores the list saved for the tapped crumb and drops every crumb after it. For
                // example, with 3 crumbs, tapping position 0 gives removeCount 3 - 0 - 1 = 2,
                // which leaves only the root. A path with no entry in devicesfile leaves both the
                // list and the crumbs unchanged.
                TitlePath titlePath = titleAdapter.getItem(position);
                List<Devices> deviceAres = devicesfile.get(titlePath.getPath());
                LogUtils.e(titlePath.getNameState() +"=="+ deviceAres);
                if (deviceAres != null) {
                    deviceAresList = deviceAres;
                    fileAdapter.refresh(deviceAres);
                    int count = titleAdapter.getItemCount();
                    int removeCount = count - position - 1;
                    for (int i = 0; i < removeCount; i++) {//删除点击项之后所有的内容
                        titleAdapter.removeLast();
                    }
                }
            }
        });

        //文件类型
        fileAdapter = new FileAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(fileAdapter);

        fileAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                try {
                    if (holder instanceof FileHolder) {
                        // position indexes deviceAresList, which holds what fileAdapter is
                        // showing.
                        Devices file = deviceAresList.get(position);
                        final FileType fileType = file.fileType;
                        // Directory taps need devicesCart from the 0x65 event.
                        if (fileType == FileType.directory && devicesCart != null) {
                            List<Devices> deviceAres = devicesCart.get(file.deviceName);
                            // Sorts the group's list in place with online devices first.
                            // right.online - left.online is 1 - 0 = 1 when only right is online,
                            // which moves right ahead.
                            Collections.sort(deviceAres, new Comparator<Devices>() {
                                @Override
                                public int compare(Devices left, Devices right) {
                                    return right.online - left.online;
                                }
                            });
                            if (deviceAres != null) {
                                deviceAresList = deviceAres;
                                // Adds a crumb for the group, using its name both as label and as
                                // key.
                                refreshTitleState(file.deviceName, file.deviceName);
                                fileAdapter.refresh(deviceAres);
                            }
                        } else if (fileType == FileType.video) {
                            // Only devices with online == 1 open; Utils.isFastClick drops rapid
                            // repeat taps.
                            if (file.online == 1) {
                                if (Utils.isFastClick()) {
                                    return;
                                }
                                //打开视频
                                mIntent = new Intent();
                                mIntent.putExtra("online", file.online);
                                mIntent.putExtra("maxConnect", file.maxConnect);
                                mIntent.putExtra("deviceId", file.deviceId);
                                mIntent.putExtra("title", file.deviceName);
                                // activityResult names the target class, so any activity in
                                // Const.PACKAGE can be the destination.
                                mIntent.setClassName(Const.PACKAGE, activityResult);

                                if (activityResult.contains("VideoActivityTest")) {
                                    // When not connected, LoginService is told to stop, and the
                                    // progress dialog is shown. After 2000 ms it is told to log in
                                    // again in the background, the dialog is closed, and only then
                                    // is the target started.
                                    if (!Const.isConnect) {
                                        Intent mIntentSer = new Intent(MainActivity.this, LoginService.class);
                                        mIntentSer.putExtra("action", "stop");
                                        MainActivity.this.startService(mIntentSer);
                                        showProgressDialog();
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                Intent mIntentSer = new Intent(context, LoginService.class);
                                                mIntentSer.putExtra("action", "BgLogin");
                                                MainActivity.this.startService(mIntentSer);
                                                dismissProgressDialog();
                                                startActivity(mIntent);
                                            }
                                        }, 2000);
                                    } else {
                                        startActivity(mIntent);
                                    }
                                } else {
                                    startActivity(mIntent);
                                }
                            } else {
                                showToast("Devices Offline");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Root crumb; its key str matches the devicesfile entry added when the 0x64 event arrives.
        refreshTitleState(str, str);

        String flag = PreferencesUtils.getString(getApplicationContext(), "flag");
        LogUtils.e("flag-->" + flag);
        // Flag "126" switches to the web tree: the native tree and state views are hidden and the
        // page is loaded into the WebView instead.
        if (flag != null && flag.equals("126")) {
            rlTree.setVisibility(View.GONE);
            fileState_rel.setVisibility(View.GONE);

            WebSettings ws = wvContent.getSettings();

            ws.setBuiltInZoomControls(true);      //设置是否显示缩放控件。设置是否使用它们进行缩放。
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
            ws.setSavePassword(true);
            ws.setSaveFormData(true);

            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setSupportMultipleWindows(true);

            // Exposes JSObject to page script under the name Ad, so the page can call clickCar and
            // setIds.
            wvContent.addJavascriptInterface(new JSObject(), "Ad");//JS接口

            wvContent.setWebChromeClient(new WebChromeClient());
            wvContent.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                }

            });
            // Connection settings and login values from preferences are passed to the local page
            // as query parameters, with la=zh and tag=4 fixed.
            wvContent.loadUrl("file:////android_asset/trees.html?ip=" + PreferencesUtils.getString(getApplicationContext(), "ip") + "&name=" + PreferencesUtils.getString(getApplicationContext(), "name") + "&pass=" + PreferencesUtils.getString(getApplicationContext(), "password") + "&port=" + PreferencesUtils.getString(getApplicationContext(), "port") + "&la=zh&tag=4&cliendId=" + PreferencesUtils.getString(getApplicationContext(), "ClientID"));

        } else {
            // Native mode: the progress dialog stays until the 0x65 reply; the 0x64 reply to this
            // request starts the chain in onMessageEvent.
            showProgressDialog();
            sendMes(new HeadData(76, 0, 40021, 203, 256));
        }
        // Reverse geocoder used by getAddressByLatlng; its results come back through this
        // listener.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (result != null) {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    regeocodeAddress.getFormatAddress();
                    if (data != null) {
                        osUi.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

            }
        });

    }

    /**
     * Sends a form-encoded POST with a fixed getcompanytoclient field to url and logs the reply or
     * error text. The callbacks run on OkHttp's threads, not the UI thread.
     */
    public void postDataWithParam(String url, String json) {
        OkHttpClient client = new OkHttpClient();
        MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
        // 将请求的参数，通过RequestBody上传
        String requestBody = "getcompanytoclient={\"username\":\"<username>\",\"password\":\"<password>\"}";
        Request request = new Request.Builder().url(url).post(RequestBody.create(formMediaType, requestBody)).build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("flag json-->" + e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body, so it can be read only once.
                LogUtils.e("flag json-ok->" + response.body().string());

            }
        });
    }

    @Override
    public int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onStart()

    {
        super.onStart();
        // Events reach onMessageEvent only between onStart and onStop. Registration is paired with
        // the unregister in onStop because EventBus rejects a second register of the same
        // subscriber.
        EventBus.getDefault().register(MainActivity.this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(MainActivity.this);
        if (osUi != null) {
            // Drops pending osUi runnables so none run after the activity stops.
            osUi.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (osUi != null) {
            osUi.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // 0x64 carries the group list. It is appended to deviceAresList, saved under the root key
        // and shown, and then the second request is sent.
        if (isFlagFile && event.getEvent() == 0x64) {
            isFlagFile = false;
            deviceAres = event.getDeviceAres();

            deviceAresList.addAll(deviceAres);

            devicesfile.put(str, deviceAres);
            fileAdapter.refresh(deviceAresList);
            sendMes(new HeadData(76, 0, 40003, 204, 256));
        }
        // 0x65 carries the group-to-devices map; updateList writes each group row's counts, and
        // the progress dialog shown in initData is closed.
        if (isFlagDevices && event.getEvent() == 0x65) {
            devicesCart = event.getDevicesCart();
            isFlagDevices = false;
            updateList();

            dismissProgressDialog();
        }
        // Only the first fix is geocoded, and only when both coordinates are above zero.
        // Double.valueOf throws on a non-numeric string.
        if (event.getEvent() == Const.Map && data == null) {//定位
            data = event.getmGpsData();
            double f_latitude = Double.valueOf(data.latitude);
            double f_longitude = Double.valueOf(data.longitude);
            if (f_latitude > 0 && f_longitude > 0) {
                mLatLng = Utils.getLL(Utils.getFormat(getFormat(f_latitude)), Utils.getFormat(getFormat(f_longitude)));
                getAddressByLatlng(mLatLng);
            }

        }
    }

    /**
     * Reads the value as degrees times 100 plus minutes and returns decimal degrees. For
     * 3959.1234: dd = 3959 / 100 = 39, mm = 59 and ssss = 12.34, so the result is 39 + 59/60 +
     * 12.34/6000 ≈ 39.98539. The int cast applies before the division, so dd is an integer
     * quotient.
     */
    double getFormat(double f_latitude) {
        int dd = (int) f_latitude / 100;
        int mm = (int) (f_latitude - dd * 100);
        int intdata = (int) f_latitude;
        float ssss = (float) ((f_latitude - intdata) * 100);
        f_latitude = dd + mm * 1.0 / 60;
        f_latitude += ssss / 6000.0;
        return f_latitude;
    }

    /**
     * Starts an asynchronous reverse geocode within 1000 m of the point, with GeocodeSearch.AMAP
     * as the coordinate type; the answer goes to the listener set in initData.
     */
    private void getAddressByLatlng(LatLng latLng) {
        //逆地址编码的参数是一个LatLonPoint 对象，第二个参数表示范围多少米
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * For each group row, counts its members in devicesCart and how many are online, then writes
     * both into devices.str through mDirectoryDesc. For example, 5 members with 2 online give the
     * arguments "5" and "2". Rows with no entry in devicesCart keep their old text.
     */
    void updateList() {
        if (devicesCart != null) {
            if (deviceAresList != null) {
                for (Devices devices : deviceAresList) {
                    List<Devices> deviceAres = devicesCart.get(devices.deviceName);
                    int online = 0;
                    if (deviceAres != null) {
                        for (Devices member : deviceAres) {
                            if (member.online == 1) {
                                online++;
                            }
                        }
                    }
                    if (deviceAres != null) {
                        devices.str = String.format(mDirectoryDesc, "" + deviceAres.size(), "" + online);
                    }
                }
            }
            fileAdapter.refresh(deviceAresList);
        }
    }

    /**
     * Appends a crumb labelled with str followed by " > " and keyed by key, then scrolls the crumb
     * row toward the end.
     */
    void refreshTitleState(String str, String key) {

        TitlePath filePath = new TitlePath();
        filePath.setNameState(str + " > ");
        filePath.setPath(key);
        titleAdapter.addItem(filePath);
        title_recycler_view.smoothScrollToPosition(titleAdapter.getItemCount());

    }


    /**
     * Methods that page script calls through the Ad bridge. WebView runs them off the UI thread,
     * so clickCar posts its work to the main looper.
     */
    public class JSObject {

        @JavascriptInterface
        public void clickCar(final String deviceId, final String deviceName, final String online) {
            try {
                LogUtils.e(deviceId + "--" + deviceName + "--" + online);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Here only online "0" opens the target. online and maxConnect are put in
                        // as Strings, with maxConnect fixed at "4".
                        if (online.equals("0")) {
                            if (Utils.isFastClick()) {
                                return;
                            }
                            //打开视频
                            mIntent = new Intent();
                            mIntent.putExtra("online", online);
                            mIntent.putExtra("maxConnect", "4");//最大连接数
                            mIntent.putExtra("deviceId", deviceId);
                            mIntent.putExtra("title", deviceName);
                            mIntent.setClassName(Const.PACKAGE, activityResult);

                            // Same sequence as the list tap: stop, wait 2000 ms, BgLogin, then
                            // launch.
                            if (activityResult.contains("VideoActivityTest")) {
                                if (!Const.isConnect) {
                                    Intent mIntentSer = new Intent(MainActivity.this, LoginService.class);
                                    mIntentSer.putExtra("action", "stop");
                                    MainActivity.this.startService(mIntentSer);
                                    showProgressDialog();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Intent mIntentSer = new Intent(context, LoginService.class);
                                            mIntentSer.putExtra("action", "BgLogin");
                                            MainActivity.this.startService(mIntentSer);
                                            dismissProgressDialog();
                                            startActivity(mIntent);
                                        }
                                    }, 2000);
                                } else {
                                    startActivity(mIntent);
                                }
                            } else {
                                startActivity(mIntent);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setIds(String ids, String name) {
            // Records a name for the id in the shared static Const.mapIds; a repeated id replaces
            // its name.
            Const.mapIds.put(ids, name);
        }

    }

}
