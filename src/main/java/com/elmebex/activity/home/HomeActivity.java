/*
 * Home screen of a device-monitoring client that hosts three tabbed fragments and keeps them fed
 * with device data from an HTTP server and from EventBus events. On creation it reads the saved
 * server address and login, then calls getOnline(true), which on success calls getTree(true) to
 * build the shared device list in Const.dataCar and the online and offline counters. A 15-second
 * repeating task on deviceHandler polls the last GPS fix of the selected device and every few
 * ticks recounts online state with getOnline(false). Network replies arrive on OkHttp's worker
 * threads, so each callback posts its screen updates back with runOnUiThread.
 */
package com.elmebex.activity.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.apkfuns.logutils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elmebex.R;
import com.elmebex.activity.GetAddress;
import com.elmebex.bean.Device;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.FragmentViewPagerAdapter;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tlcsprotobuf.TlcsProtobuf;

public class HomeActivity extends BaseActivity {

    HomeFragment homeFragment;
    AlarmListFragment alarmListFragment;
    FragmentViewPagerAdapter adapter;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    OkHttpClient client;
    String ip;
    String port;
    String name;
    String sessionId;
    /**
     * Device id to state as reported by the server; getTree, getOnline and treesListGroup treat a
     * state of 1 as online and a missing entry as 0.
     */
    HashMap<String, Integer> deviceIdMap = new HashMap<>();
    /**
     * Last fix parsed by getGps on a network thread; the Const.ADDRESS event shows it again on the
     * home fragment.
     */
    GpsData mGpsData;
    /**
     * Device whose last GPS fix is polled; it is set by the device picker result, by setDeviceId,
     * or restored from preferences after the device tree loads.
     */
    String tempDeviceId;
    /**
     * HTTP port used by getGps, getOnline and getTree; onCreate changes it to 8337 only when the
     * saved port is 8338.
     */
    String httpPort = "9337";
    private List<Fragment> fragments;
    private List<String> titles;
    Fragment currentFragment;

    //权限
    private static final String[] permissionManifest = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Used only in the requestPermissions call.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private boolean mHasPermission = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化数据
        ip = PreferencesUtils.getString(this, "ip", "127.0.0.1");
        port = PreferencesUtils.getString(this, "port", "80");
        if (port != null && port.equals("8338")) {
            httpPort = "8337";
        }

        name = PreferencesUtils.getString(getApplicationContext(), "name", "");
        sessionId = PreferencesUtils.getString(getApplicationContext(), "sessionId", "");
        client = new OkHttpClient();
        // The progress dialog is dismissed by the getOnline or getTree callbacks, and also when
        // either request fails.
        showProgressDialog();
        getOnline(true);
        sendDevice();
    }

    @Override
    public int initLayout() {
        // Registration happens here so that onMessageEvent receives events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        return R.layout.activity_home;
    }

    public void setDeviceId(String deviceId) {
        // Polls right away instead of waiting for the next 15-second tick of sendTimeDevices.
        tempDeviceId = deviceId;
        getGps();
    }

    @Override
    public void initData() {
        initView();
        // On releases before Android 6.0 permissions are granted at install time, so no runtime
        // check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionCheck();
        } else {
            mHasPermission = true;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    //权限请求
    private void permissionCheck() {
        // Any single missing permission marks the whole set as denied, and then every permission
        // in the list is requested again together.
        int permission = PackageManager.PERMISSION_GRANTED;
        for (String permissionSingle : permissionManifest) {
            if (PermissionChecker.checkSelfPermission(this, permissionSingle) != PackageManager.PERMISSION_GRANTED) {
                permission = PackageManager.PERMISSION_DENIED;
            }
        }
        if (permission == PackageManager.PERMISSION_GRANTED) {
            mHasPermission = true;
        } else {
            ActivityCompat.requestPermissions(this, permissionManifest, PERMISSION_REQUEST_CODE);
        }
    }


    private void initView() {
        tabLayout.setSelectedTabIndicatorHeight(0);
        fragments = new ArrayList<>();
        homeFragment = HomeFragment.newInstance(false);
        fragments.add(homeFragment);
        alarmListFragment = AlarmListFragment.newInstance(false);
        fragments.add(alarmListFragment);
        fragments.add(PersonFragment.newInstance(false));
        // Tab order is fixed: index 0 home, 1 alarm list, 2 person; titles, tabIcons and setTabs
        // all rely on these positions.
        currentFragment = fragments.get(0);
        titles = new ArrayList<>();
        titles.add (getString(R.string.monitor));
        titles.add (getString(R.string.Alarm));
        titles.add (getString(R.string.Mine));
        adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 keeps all three pages in memory, so homeFragment and alarmListFragment can
        // take updates while they are off screen.
        viewPager.setOffscreenPageLimit(3);
        setupTabIcons();
        // Starts the repeating poll once the views exist, because its callbacks update the
        // fragments created just above.
        sendTimeDevices();
    }

    public void setPage(int index) {
        viewPager.setCurrentItem(index);
    }

    public void sendDevice() {
        // Builds a header-only message with code 10002 and a body length of 0, converts it to
        // bytes and passes it to sendMes.
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        headProtoBuf.code.set(10002L);
        headProtoBuf.length.set(0L);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        sendMes(tempHead);
    }

    /**
     * Counts 15-second ticks between online-state refreshes. It is tested before it is
     * incremented, so the first refresh comes on tick 12 (180 s); after a refresh it resets to 0
     * and then becomes 1, so later refreshes come every 11 ticks (165 s).
     */
    int onlineUpdateIndex = 0;

    @SuppressLint("HandlerLeak")
    Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void sendTimeDevices() {
        // The runnable schedules the next run before doing its work, so each tick queues the
        // following one 15 seconds later until the callbacks are removed.
        deviceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendTimeDevices();
                // No GPS request is sent until a device has been chosen.
                if (!TextUtils.isEmpty(tempDeviceId)) {
                    getGps();
                }
                if (onlineUpdateIndex > 10) {
                    onlineUpdateIndex = 0;
                    getOnline(false);
                }
                onlineUpdateIndex++;
            }
        }, 15000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the device picker result. Saving the id lets getTree restore the
        // same device the next time the tree loads.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && homeFragment != null) {
            tempDeviceId = data.getStringExtra("deviceId");
            PreferencesUtils.putString(getApplicationContext(), "tempDeviceId", tempDeviceId);
            getGps();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ViewGroup mContentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /**
     * 选择tab
     */
    public void setTabs(int i) {
        // Keeps currentFragment in step with the page shown; an index outside 0 to 2 throws from
        // fragments.get.
        this.currentFragment = fragments.get(i);
        viewPager.setCurrentItem(i);
    }

    /**
     * Drawables by tab position, matching the order of fragments and titles.
     */
    private int[] tabIcons = {
            R.drawable.selector_tab_near,
            R.drawable.selector_tab_home,
            R.drawable.selector_tab_person};

    /**
     * 配置tabLayout
     */
    private void setupTabIcons() {
        // Each tab gets its own view with a title and icon; this needs titles filled and the
        // adapter attached, which initView does first.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the first two tabs update currentFragment here; selecting the third leaves
                // it unchanged.
                if (tab == tabLayout.getTabAt(0)) {
                    setTabs(0);
                } else if (tab == tabLayout.getTabAt(1)) {
                    setTabs(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * 设置单个Tab布局
     */
    public View getTabView(int position) {
        // Inflated without a parent, so the item_tab root layout params come from the tab, not
        // from the XML.
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        TextView txt_title = view.findViewById(R.id.txt_title);
        txt_title.setText(titles.get(position));
        ImageView img_title = view.findViewById(R.id.img_title);
        img_title.setImageResource(tabIcons[position]);
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Time of the last back press that showed the toast, in milliseconds; 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms call app.exit(); a slower second press shows the
            // toast again and restarts the 2-second window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(HomeActivity.this, "Try again quit", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                app.exit();
            }
            // Consuming the back key keeps the activity from finishing through the default
            // handler.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前线程是否在主线程中
     *
     * @return 在主线程时为 true
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Wraps serialized protobuf bytes as a POST body with the application/x-protobuf type; getGps,
     * getOnline and getTree all send their requests through it.
     */
    public RequestBody setBody(byte[] body) {
        return new RequestBody() {
            @Override
            @Nullable
            public MediaType contentType() {
                return MediaType.parse("application/x-protobuf");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(body);
            }
        };
    }

    /**
     * Created on first use and then reused for every address lookup.
     */
    GetAddress address = null;

    /**
     * Asks the server for the cached last GPS fix of tempDeviceId and reads only the first entry
     * of the reply. Alarm and state flags are turned into name arrays, the fix is stored in
     * mGpsData, and on the UI thread an address lookup is started and any alarm is sent to the
     * alarm list fragment.
     */
    public void getGps() {
        TlcsProtobuf.GetDeviceListsMessageRequest.Builder requestGps = TlcsProtobuf.GetDeviceListsMessageRequest.newBuilder();
        TlcsProtobuf.HttpUserInfo.Builder userInfo = TlcsProtobuf.HttpUserInfo.newBuilder();
        userInfo.setUserName(name);
        userInfo.setUserGuid(sessionId);
        requestGps.setHttpUser(userInfo);
        requestGps.addDeviceId(tempDeviceId);
        byte[] body = requestGps.build().toByteArray();
        Request request = new Request.Builder().url("http://" + ip + ":" + httpPort + "/GetDeviceLastGpsCache").post(setBody(body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread; a reply that is not a valid
                // DevicesLastGpsResponse throws from parseFrom and skips everything below.
                TlcsProtobuf.DevicesLastGpsResponse gpsItems = TlcsProtobuf.DevicesLastGpsResponse.parseFrom(response.body().bytes());
                if (gpsItems != null && gpsItems.getGpsInfoCount() > 0) {
                    TlcsProtobuf.TlcsJTDeviceGPSResponse gpsResponse = gpsItems.getGpsInfo(0);
                    final GpsData gpsData = new GpsData();
                    // Coordinates arrive as integers in millionths of a degree, for example
                    // 22543210 / 1000000 = 22.54321.
                    gpsData.latitude = Utils.getFormat(gpsResponse.getLatitude() / 1000000d);
                    gpsData.longitude = Utils.getFormat(gpsResponse.getLongitude() / 1000000d);
                    gpsData.deviceId = gpsResponse.getDeviceId();
                    gpsData.direction = gpsResponse.getDirection() + "";
                    // Speed arrives in tenths of a unit and is divided by 10 before formatting.
                    gpsData.speed = Utils.getFormatSpeed(gpsResponse.getSpeed() / 10);
                    gpsData.dateTime = gpsResponse.getGpsTime();
                    StringBuilder alarm = new StringBuilder();
                    List<Integer> alarmList = gpsResponse.getAlarmInfoList();
                    // Flag i maps to name Const.alarm[i], and a cleared flag adds only a comma to
                    // keep positions. For example, flags [0,1,0] produce ",A,," with A as
                    // Const.alarm[1]; split then returns ["", "A"] because it drops trailing empty
                    // strings, and the empty entries are skipped when the text is built.
                    for (int i = 0; i < alarmList.size(); i++) {
                        int item = alarmList.get(i);
                        if (item == 1) {
                            alarm.append(Const.alarm[i] + ",");
                        } else {
                            alarm.append(",");
                        }
                    }
                    gpsData.Alarms = alarm.toString().split(",");
                    StringBuilder status = new StringBuilder();
                    List<Integer> statusList = gpsResponse.getStateInfoList();
                    // Each state flag picks its set name from Const.statusOK or its cleared name
                    // from Const.statusNO, so every position has text, unlike the alarm array.
                    for (int i = 0; i < statusList.size(); i++) {
                        int item = statusList.get(i);
                        if (item == 1) {
                            status.append(Const.statusOK[i] + ",");
                        } else {
                            status.append(Const.statusNO[i] + ",");
                        }
                    }
                    gpsData.Status = status.toString().split(",");
                    mGpsData = gpsData;
                    // Fragment and dialog work must run on the main thread, which is why the alarm
                    // text and fragment update happen here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gpsData.Alarms != null) {
                                String alarmStr = "";
                                for (int i = 0; i < gpsData.Alarms.length; i++) {
                                    String item = gpsData.Alarms[i];
                                    if (!TextUtils.isEmpty(item)) {
                                        alarmStr = alarmStr + item + " ";
                                    }
                                }
                                if (address == null) {
                                    address = new GetAddress();
                                }
                                String loc = gpsData.latitude + "," + gpsData.longitude;
                                address.getAddressLoc(gpsData.deviceId, loc);
                                if (!TextUtils.isEmpty(alarmStr)) {
                                    // The alarm line is HTML: the localized "Alarm" label followed
                                    // by the alarm names in red.
                                    gpsData.alarmStr = "<font>" + getString(R.string.Alarm) + ":<font color='red'>" + alarmStr + "</font></font>";
                                    if (alarmListFragment != null) {
                                        alarmNumber++;
                                        // The device name comes from Const.mapIds, which getTree
                                        // and treesListGroup fill, so it is null until the device
                                        // tree has loaded.
                                        gpsData.deviceName = Const.mapIds.get(gpsData.deviceId);
                                        alarmListFragment.onChanged(gpsData, 104);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    LogUtils.e("获取失败");
                }
            }
        });
    }

    /**
     * Counters shown on the home fragment through setOnlineStatus; they are updated from network
     * callbacks and from EventBus events.
     */
    int onlineNumber = 0;
    int offlineNumber = 0;
    int alarmNumber = 0;

    /**
     * Fetches every device's online state into deviceIdMap. With isUpdate true it goes on to
     * getTree(true), which builds the device list and counts from that map; with false it resets
     * the counters and recounts over the existing Const.dataCar. Every change, including the one
     * dialog dismissal, is posted to the UI thread.
     */
    public void getOnline(final boolean isUpdate) {
        TlcsProtobuf.GetDeviceListsMessageRequest.Builder requestGps = TlcsProtobuf.GetDeviceListsMessageRequest.newBuilder();
        TlcsProtobuf.HttpUserInfo.Builder userInfo = TlcsProtobuf.HttpUserInfo.newBuilder();
        userInfo.setUserName(name);
        userInfo.setUserGuid(sessionId);
        requestGps.setHttpUser(userInfo);
        byte[] body = requestGps.build().toByteArray();
        Request request = new Request.Builder().url("http://" + ip + ":" + httpPort + "/GetUserOnOffLineDevicesWithGps").post(setBody(body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressDialog();
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TlcsProtobuf.DeviceOnOffLineWithGpsResponse gpsItems = TlcsProtobuf.DeviceOnOffLineWithGpsResponse.parseFrom(response.body().bytes());
                List<TlcsProtobuf.DeviceOnOffLineWithGps> deviceList = gpsItems.getDevInfoList();
                // A later reply overwrites earlier states for the same id but never removes ids
                // that have gone missing.
                for (TlcsProtobuf.DeviceOnOffLineWithGps itemDevice : deviceList) {
                    deviceIdMap.put(itemDevice.getDeviceId(), itemDevice.getDevState());
                }
                if (isUpdate) {
                    getTree(true);
                } else {
                    onlineNumber = 0;
                    offlineNumber = 0;
                    for (Device device : Const.dataCar) {
                        // A device with no id or no map entry counts as offline, because state
                        // stays 0.
                        int state = 0;
                        if (device.deviceId != null && deviceIdMap.get(device.deviceId) != null) {
                            state = deviceIdMap.get(device.deviceId);
                        }
                        device.state = state + "";
                        if (state == 1) {
                            onlineNumber++;
                        } else {
                            offlineNumber++;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (homeFragment != null) {
                                setOnlineStatus(onlineNumber + "", offlineNumber + "", alarmNumber + "");
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Loads the user's device tree. With isUpdate true, each top-level child of group type 2
     * becomes a Device that is added to Const.dataCar and Const.mapIds and counted as online or
     * offline. It then shows the counts and restores the saved device so that GPS polling resumes.
     * With isUpdate false the reply is parsed and nothing else happens.
     */
    public void getTree(final boolean isUpdate) {
        TlcsProtobuf.HttpUserInfo.Builder userInfo = TlcsProtobuf.HttpUserInfo.newBuilder();
        userInfo.setUserName(name);
        userInfo.setUserGuid(sessionId);
        // Unlike the other requests, the body is the bare user info message rather than a request
        // wrapping it.
        byte[] body = userInfo.build().toByteArray();
        Request request = new Request.Builder().url("http://" + ip + ":" + httpPort + "/GetUserDevicesTree").post(setBody(body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(e.getMessage());
                dismissProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TlcsProtobuf.DevicesAndGroupsMessage treeMessage = TlcsProtobuf.DevicesAndGroupsMessage.parseFrom(response.body().bytes());
                List<TlcsProtobuf.TlcsGetDeviceWithChnTestResponse> treeList = treeMessage.getChildrenList();
                // Counters are added to without being reset here, so they start from whatever
                // values they held before this call.
                if (isUpdate) {
                    for (TlcsProtobuf.TlcsGetDeviceWithChnTestResponse car : treeList) {
                        if (car.getGroupType() == 2) {
                            Device device = new Device();
                            device.deviceName = car.getDeviceName();
                            device.deviceId = car.getDeviceId();
                            device.text = car.getText();
                            int state = 0;
                            if (car.getDeviceId() != null && deviceIdMap.get(car.getDeviceId()) != null) {
                                state = deviceIdMap.get(car.getDeviceId());
                            }
                            device.state = state + "";
                            if (state == 1) {
                                onlineNumber++;
                            } else {
                                offlineNumber++;
                            }
                            Const.mapIds.put(device.deviceId, device.deviceName);
                            Const.dataCar.add(device);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            if (homeFragment != null) {
                                setOnlineStatus(onlineNumber + "", offlineNumber + "", alarmNumber + "");
                            }
                        }
                    });
                    // Restores the device chosen in an earlier session, which onActivityResult
                    // saved, and fetches its fix at once.
                    String mDeviceId = PreferencesUtils.getString(getApplicationContext(), "tempDeviceId", "");
                    if (!TextUtils.isEmpty(mDeviceId)) {
                        tempDeviceId = mDeviceId;
                        getGps();
                    }
                }
            }
        });

    }

    /**
     * Set by event 204. Until then, Map events update positions only and skip alarm handling.
     */
    boolean isTree=false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.Map) {
            LogUtils.e("gps--0>" + event.getmGpsData());
            GpsData gpsData = event.getmGpsData();
            // Caches the newest fix per device in Const.deviceGps before the home fragment is told
            // with code 100.
            Const.deviceGps.put(gpsData.deviceId, gpsData);
            if (homeFragment != null) {
                homeFragment.onChanged(gpsData, 100);
            }
            if (gpsData.Alarms != null&&isTree) {
                String alarmStr = "";
                for (int i = 0; i < gpsData.Alarms.length; i++) {
                    String item = gpsData.Alarms[i];
                    if (!TextUtils.isEmpty(item)) {
                        alarmStr = alarmStr + item + " ";
                    }
                }
                if (address == null) {
                    address = new GetAddress();
                }
                String loc = gpsData.latitude + "," + gpsData.longitude;
                address.getAddressLoc(gpsData.deviceId, loc);
                if (!TextUtils.isEmpty(alarmStr)) {
                    gpsData.alarmStr = "<font>" + getString(R.string.Alarm) + ":<font color='red'>" + alarmStr + "</font></font>";
                    if (alarmListFragment != null) {
                        alarmNumber++;
                        alarmListFragment.onChanged(gpsData, 104);
                    }
                }
            }
        } else if (event.getEvent() == 204) {
            try {

                isTree=true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getEvent() == Const.ADDRESS) {
            // Shows the last polled fix again once its address is available; it calls homeFragment
            // directly, with no null check.
            homeFragment.onChanged(mGpsData, 100);
        } else if (event.getEvent() == Const.ONLINE) {
            try {
                // A status push moves one device between the counters: state 1 adds one to online
                // and takes one from offline, and any other state does the reverse.
                TlcsProtobuf.TlcsDeviceOnOfflineResponse deviceStatus = TlcsProtobuf.TlcsDeviceOnOfflineResponse.parseFrom(event.getBytes());
                if (deviceStatus.getDevState() == 1) {
                    onlineNumber = onlineNumber + 1;
                    offlineNumber = offlineNumber - 1;
                } else {
                    onlineNumber = onlineNumber - 1;
                    offlineNumber = offlineNumber + 1;
                }
                setOnlineStatus(onlineNumber + "", offlineNumber + "", alarmNumber + "");
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        } else if (event.getEvent() == Const.TEXTRES) {
            LogUtils.e(event.getMsg());
            // A text reply is a comma-separated list once every ";" is removed; the first field
            // names the kind of report, and each later field is split on "*".
            String[] mes = event.getMsg().replaceAll(";", "").split((","));
            String title = mes[0];
            String titleDesc = "";
            String contentStr = "";
            String[] cameraStatusDesc = {"未启用", "异常", "未录像", "正常"};
            if (title.contains("$DISKMANAGE")) {//磁盘
                // A disk report is "$DISKMANAGE,a*b*c*d": the four "*" parts are paired in order
                // with the four labels in key. A fifth part would run past the end of key.
                String[] content = mes[1].replaceAll(";", "").split("[*]");
                titleDesc = "磁盘状态";
                String[] key = new String[]{"存储器名称", "存储器状态", "总容量", "剩余容量"};
                for (int i = 0; i < content.length; i++) {
                    contentStr = contentStr + key[i] + ": " + content[i] + "\n";
                }
            } else if (title.contains("$CAMERASTATUS")) {//摄像头
                titleDesc = "摄像头状态";
                // Each field after the first is "channel*code", and code indexes cameraStatusDesc.
                // For example "$CAMERASTATUS,1*3" gives channel 1 with the fourth description; a
                // code outside 0 to 3 throws.
                for (int i = 0; i < mes.length; i++) {//通道
                    if (i >= 1) {
                        String[] itemCamera = mes[i].split("[*]");
                        contentStr = contentStr + "通道" + itemCamera[0] + ": " + cameraStatusDesc[Integer.valueOf(itemCamera[1])] + "\n";
                    }
                }
            } else if (title.contains("$IPCSTATUS")) {//IPC
                titleDesc = "IPC状态";
                for (int i = 0; i < mes.length; i++) {
                    if (i >= 1) {
                        String[] itemCamera = mes[i].split("[*]");
                        contentStr = contentStr + "通道" + itemCamera[0] + ": " + cameraStatusDesc[Integer.valueOf(itemCamera[1])] + "\n";
                    }
                }
            }
            // The dialog is built for every text reply, so an unknown report type shows an empty
            // title and content.
            new MaterialDialog.Builder(this)
                    .title(titleDesc)
                    .content(contentStr)
                    .positiveText(getString(android.R.string.yes))
                    .negativeText(getString(android.R.string.no))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).show();
        }
    }

    /**
     * Adds the root group name, cut at the first "(", to Const.dataTree, then walks its children.
     * The children receive the uncut root text as their group, while deeper levels receive cut
     * names from treesListGroup.
     */
    void devicesList(TlcsProtobuf.TlcsGetDeviceWithChnResponse devices) {
        if (devices != null) {
            String name = devices.getText();
            // For example "Fleet(12)" becomes "Fleet"; text without "(" is kept unchanged.
            if (name.contains("(")) {
                name = name.substring(0, name.indexOf("("));
            }
            Const.dataTree.add(name);
            treesListGroup(devices.getChildrenList(), devices.getText());
            if (homeFragment != null) {
                setOnlineStatus(onlineNumber + "", offlineNumber + "", alarmNumber + "");
            }
        }
    }

    /**
     * The three counts are carried to the home fragment inside a Device using code 103; there are
     * no other fields on it.
     */
    void setOnlineStatus(String online, String offline, String alarm) {
        Device device = new Device();
        device.onlineNumber = online;
        device.offlineNumber = offline;
        device.alarNumber = alarm;
        if (homeFragment != null) {
            homeFragment.onChanged(device, 103);
        }
    }

    /**
     * Walks the tree depth first. Type 2 nodes become Device entries in Const.dataCar and
     * Const.mapIds, tagged with their parent group name and counted as online or offline. Type 3
     * nodes are neither devices nor groups. Any other type adds its cut name to Const.dataTree.
     */
    private void treesListGroup(List<TlcsProtobuf.TlcsGetDeviceWithChnResponse> children, String group) {
        for (int i = 0; i < children.size(); i++) {
            TlcsProtobuf.TlcsGetDeviceWithChnResponse car = children.get(i);
            if (car.getGroupType() == 2 || car.getGroupType() == 3) {
                if (car.getGroupType() == 2) {
                    Device device = new Device();
                    device.deviceName = car.getDeviceName();
                    device.deviceId = car.getDeviceId();
                    device.iconCls = car.getIconCls();
                    device.text = car.getText();
                    int state = 0;
                    if (car.getDeviceId() != null && deviceIdMap.get(car.getDeviceId()) != null) {
                        state = deviceIdMap.get(car.getDeviceId());
                    }
                    device.state = state + "";
                    device.group = group;
                    if (state == 1) {
                        onlineNumber++;
                    } else {
                        offlineNumber++;
                    }
                    Const.mapIds.put(device.deviceId, device.deviceName);
                    Const.dataCar.add(device);
                }
            } else {
                String text = car.getText();
                String name;
                if (text.contains("(")) {
                    name = text.substring(0, text.indexOf("("));
                } else {
                    name = text;
                }
                Const.dataTree.add(name);
            }
            // Recursion descends into every node with children except type 3, passing that node's
            // name cut at "(" as the group for its children; a type 3 node's whole subtree is
            // skipped.
            if (car.getChildrenList() != null && car.getChildrenList().size() > 0) {
                if (car.getGroupType() != 3) {
                    String text = car.getText();
                    String name;
                    if (text.contains("(")) {
                        name = text.substring(0, text.indexOf("("));
                    } else {
                        name = text;
                    }
                    treesListGroup(car.getChildrenList(), name);
                }
            }
        }
    }
}
