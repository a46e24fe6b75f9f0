/*
 * Lists the devices held in Const.dataCar under three tabs (all, online, offline), filters them by
 * the title bar's search text, and returns the picked device's id and name to the caller as the
 * activity result. allDevices is the working set. init splits it by state into onlineDevices and
 * offlineDevices and writes the counts into the tab labels. setTab then hands the selected tab's
 * list, narrowed by keyStr, to mCarAdapter. A group tree that show() opens in a WebView dialog
 * reports clicks through JSObject, whose EventBus event comes back on the main thread and rebuilds
 * allDevices through setFilter.
 */
package com.elmebex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elmebex.R;
import com.elmebex.activity.home.CarAdapter;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.bean.Device;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.GroupBean;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.TitleBarView;
import com.elmebex.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tlcsprotobuf.TlcsProtobuf;

public class SearchCarActivity extends BaseActivity {

    @BindView(R.id.all)
    TextView tv_all;
    @BindView(R.id.tv_Online)
    TextView tv_Online;
    @BindView(R.id.tv_offline)
    TextView tv_offline;
    @BindView(R.id.titleBar)
    TitleBarView titleBarView;//标题栏组件
    @BindView(R.id.lvCar)
    ListView lvCar;


    /**
     * Working copies of the device list. allDevices is filled from Const.dataCar, and init
     * rebuilds the other two from it, so they match allDevices only after init has run.
     */
    ArrayList<Device> allDevices = new ArrayList<>();
    ArrayList<Device> offlineDevices = new ArrayList<>();
    ArrayList<Device> onlineDevices = new ArrayList<>();

    /**
     * keyStr keeps the last search text and is applied again whenever a tab is selected; type is
     * the selected tab, with 2 for all, 1 for online and 0 for offline, matching the click
     * handler.
     */
    String keyStr = "";
    int type = 2;


    @Override
    public int initLayout() {
        return R.layout.activity_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBarView.setTitle(getString(R.string.deviceTitle));
        titleBarView.setRightVisable(false);
        titleBarView.setLeftVisable(true);
        titleBarView.setSearch(true);
        titleBarView.setRightText(getString(R.string.GONE));
        titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
            @Override
            public void leftClick() {
                SearchCarActivity.this.finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // An emptied box restores the selected tab's list. Any other text filters over allDevices
        // whatever tab is selected, and the tab highlight does not change.
        titleBarView.setTitleEditTextListener(new TitleBarView.TextWatcherListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void textWatcher(String content) {
                LogUtils.e("key-->" + content);
                keyStr = content;
                if (TextUtils.isEmpty(content)) {
                    setTab(type);
                } else
                    mCarAdapter.setFilter(allDevices, content);
            }
        });
    }

    /**
     * Stores index in type, highlights the matching tab and shows that tab's list filtered by
     * keyStr through mCarAdapter.getFilterList. An index other than 0, 1 or 2 only updates type.
     */
    public void setTab(int index) {
        type = index;
        if (index == 2) {
            setBg(tv_all);
            mCarAdapter.setData(mCarAdapter.getFilterList(allDevices, keyStr));

        } else if (index == 0) {
            setBg(tv_offline);
            mCarAdapter.setData(mCarAdapter.getFilterList(offlineDevices, keyStr));
        } else if (index == 1) {
            setBg(tv_Online);
            mCarAdapter.setData(mCarAdapter.getFilterList(onlineDevices, keyStr));
        }
    }

    /**
     * Maps each tab view to its setTab index: all is 2, online is 1, offline is 0.
     */
    @OnClick({R.id.all, R.id.tv_Online, R.id.tv_offline, R.id.tvGroup})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.all:
                setTab(2);
                break;
            case R.id.tv_Online:
                setTab(1);
                break;
            case R.id.tv_offline:
                setTab(0);
                break;
            case R.id.tvGroup:
                break;

        }
    }

    /**
     * Resets all three tabs to the normal background and text colour before highlighting tv, so
     * only the given tab looks selected after each call.
     */
    void setBg(TextView tv) {
        tv_all.setBackgroundResource(R.drawable.bg_edit_normal);
        tv_offline.setBackgroundResource(R.drawable.bg_edit_normal);
        tv_Online.setBackgroundResource(R.drawable.bg_edit_normal);
        tv_all.setTextColor(Color.parseColor("#484947"));
        tv_offline.setTextColor(Color.parseColor("#484947"));
        tv_Online.setTextColor(Color.parseColor("#484947"));
        tv.setBackgroundResource(R.drawable.bg_btn_focu);
        tv.setTextColor(Color.parseColor("#ffffffff"));

    }


    /**
     * Rebuilds the online/offline split from allDevices. A device counts as online only when its
     * state equals "1"; every other value goes to offline. For example, 5 devices with 3 in state
     * "1" give the labels All(5), Online(3) and Offline(2). Both lists are cleared first, so
     * repeated calls don't add duplicates.
     */
    void init() {

        onlineDevices.clear();
        offlineDevices.clear();
        tv_all.setText(getString(R.string.All) + "(" + allDevices.size() + ")");
        for (Device device : allDevices) {
            if (device.state.equals("1"))
                onlineDevices.add(device);
            else
                offlineDevices.add(device);
        }
        tv_Online.setText(getString(R.string.Online) + "(" + onlineDevices.size() + ")");
        tv_offline.setText(getString(R.string.Offline) + "(" + offlineDevices.size() + ")");
    }


    /**
     * Rebuilds allDevices from Const.dataCar. "all" keeps every device, and any other name keeps
     * only devices whose group equals it exactly. An empty or null Const.dataCar leaves allDevices
     * empty. Afterwards init updates the counts, and the adapter shows the whole of allDevices
     * without keyStr or the selected tab applied.
     */
    void setFilter(String name) {
        LogUtils.e("name-->" + name);
        allDevices.clear();
        if (Const.dataCar != null && Const.dataCar.size() > 0) {
            if (name.equals("all")) {
                allDevices.addAll(Const.dataCar);
            } else {
                for (Device device : Const.dataCar) {
                    LogUtils.e("device-->" + device.group);
                    if (device.group.equals(name)) {
                        allDevices.add(device);
                    }
                }
            }
        }
        init();
        mCarAdapter.setData(allDevices);
    }

    @Override
    public void initData() {
        // The adapter is created only here, before the return for an empty Const.dataCar, as the
        // search box and the tabs use it either way.
        mCarAdapter = new CarAdapter(this);
        lvCar.setAdapter(mCarAdapter);
        if (Const.dataCar == null || Const.dataCar.size() <= 0)
            return;
        allDevices.addAll(Const.dataCar);
        // An item click returns the device's id and name to the calling activity with RESULT_OK
        // and closes this screen. A device with an empty id leaves the screen open and returns
        // nothing. The item is read from the adapter, so position refers to the list as it is
        // currently filtered.
        lvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchCarActivity.this, HomeActivity.class);
                Device device = (Device) mCarAdapter.getItem(position);
                String deviceId = device.deviceId;
                String deviceName = device.deviceName;
                if (!TextUtils.isEmpty(deviceId)) {
                    LogUtils.e("deviceId----search-->" + deviceId);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("deviceName", deviceName);
                    SearchCarActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The caller can open a given tab through the "index" extra; without it the all tab (2) is
        // chosen. init must run before setTab so the online and offline lists exist.
        type = getIntent().getIntExtra("index", 2);

        init();
        setTab(type);
    }


    /**
     * Registering here and unregistering in onStop means EventBus events, including the group
     * dialog's click, reach onMessageEvent only while the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    void getDevice() {

    }

    Handler osGet = new Handler();

    /**
     * Each call posts itself again on osGet after 1000 ms, so once started it keeps repeating on
     * the handler's thread.
     */
    void getGps() {
        if (gpsStr != null && gpsStr.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }
        osGet.postDelayed(new Runnable() {
            @Override
            public void run() {
                getGps();
            }
        }, 1000);
    }

    Dialog dialog;

    /**
     * Last known position per device id, stored as "latitude,longitude" text by onMessageEvent.
     */
    Map gpsStr = new HashMap();

    /**
     * Delivery on the main thread lets the 405 branch touch views even though JSObject.clickCar
     * posts from the WebView's script thread. The 405 branch expects show() to have created dialog
     * before the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.Map) {
            GpsData gpsRecord = event.getmGpsData();
            gpsStr.put(gpsRecord.deviceId, gpsRecord.latitude + "," + gpsRecord.longitude);
        } else if (event.getEvent() == 405) {
            dialog.dismiss();
            setFilter(event.getMsg());
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and decodes all the bytes at
     * once with the platform default charset, so a multi-byte character is never split between
     * chunks.
     */
    public static String readStream(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        String state = new String(bos.toByteArray());//state为要得到的字符串
        return state;
    }


    //获取集团
    private void treesListGroup(List<TlcsProtobuf.TlcsGetDeviceWithChnResponse> mlist, String retText) {
        for (int i = 0; i < mlist.size(); i++) {
            TlcsProtobuf.TlcsGetDeviceWithChnResponse tlcsGetDeviceWithChnResponse = mlist.get(i);
            if (tlcsGetDeviceWithChnResponse.getGroupType() == 2) {

            }
            if (tlcsGetDeviceWithChnResponse.getGroupType() == 1) {
            }
            // Descends depth first into each child list unless the node's group type is 3; retText
            // passes the parent's text down.
            if (tlcsGetDeviceWithChnResponse.getChildrenList() != null && tlcsGetDeviceWithChnResponse.getChildrenList().size() > 0 && tlcsGetDeviceWithChnResponse.getGroupType() != 3) {
                treesListGroup(tlcsGetDeviceWithChnResponse.getChildrenList(), tlcsGetDeviceWithChnResponse.getText());

            }

        }
    }

    //删除集团
    public void treesListCommpy(List<GroupBean> groups) {

        // 00 - 设备群组；01 - 集团（服务器保留）; 02 - 车辆; 03 - 部门（服务器保留）
        try {
            // Prunes the tree in place. Nodes of type 0 or 1 are kept and their children are
            // pruned recursively. Nodes of type 2 or 3 are removed. Any other type is kept
            // untouched. For example, a type 0 node holding a type 2 child and a type 1 subgroup
            // loses the child and keeps the subgroup, whose own type 2 and 3 children are then
            // removed. A null or empty list is left as it is.
            if (groups != null && groups.size() > 0) {
                Iterator<GroupBean> it = groups.iterator();
                while (it.hasNext()) {
                    GroupBean item = it.next();
                    if (item.getGroupType() == 0 || item.getGroupType() == 1) {
                        treesListCommpy(item.getChildren());
                    } else {
                        if (item.getGroupType() == 2 || item.getGroupType() == 3) {
                            // Removing through the iterator rather than the list avoids a
                            // ConcurrentModificationException during the loop.
                            it.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a dialog anchored to the bottom edge whose WebView loads the tree page from the app's
     * assets; nothing opens when Const.dataTree is empty. The tree is pushed into the page only
     * after loading finishes, and clicks come back through the object registered as "Ad".
     */
    public void show() {
        if (Const.dataTree == null || Const.dataTree.size() <= 0)
            return;
        dialog = new Dialog(this,
                R.style.ActionSheetDialogStyle);
        // 填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(
                R.layout.dialog_group, null);
        LinearLayout ll_group = (LinearLayout) inflate
                .findViewById(R.id.ll_group);
        WebView wvContent = inflate.findViewById(R.id.mWebView);

        WebSettings ws = wvContent.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);                   // setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        ws.setSavePassword(true);                           //保存密码
        ws.setSaveFormData(true);                           //保存表单数据
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);                      // 开启DOM storage API 功能
        ws.setSupportMultipleWindows(true);                 //设置允许开启多窗口
        wvContent.setWebChromeClient(new WebChromeClient());
        wvContent.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The page's script function setTreeList can be called only once the page has loaded.
            // The tree is parsed from Const.groupByte, turned into a GroupBean by a round trip
            // through JSON, pruned by treesListCommpy and serialized again. Every "closed" in that
            // text becomes "open", and backslashes are doubled so the JSON survives inside a
            // single-quoted script string. A parse failure is logged and setTreeList is not
            // called.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    TlcsProtobuf.TlcsGetDeviceWithChnResponse groupTree = TlcsProtobuf.TlcsGetDeviceWithChnResponse.parseFrom(Const.groupByte);
                    Gson mGson = new Gson();
                    String json = mGson.toJson(groupTree);
                    if (groupTree != null) {
                        GroupBean gsonFormat = new Gson().fromJson(json, GroupBean.class);
                        treesListCommpy(gsonFormat.getChildren());
                        String treeJson = new Gson().toJson(gsonFormat).replaceAll("closed", "open");
                        wvContent.loadUrl("javascript:setTreeList('" + treeJson.replace("\\", "\\\\") + "')");

                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        });

        wvContent.loadUrl("file:////android_asset/treesDilaog.html");

        wvContent.addJavascriptInterface(new JSObject(), "Ad");
        // 将布局设置给Dialog
        dialog.setContentView(inflate);
        // The window is adjusted after setContentView: gravity BOTTOM with a MATCH_PARENT width
        // makes the sheet span the screen along its bottom edge.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    public class JSObject {

        @JavascriptInterface
        public void clickCar(String deviceId) {
            try {
                LogUtils.e(deviceId);
                EventBus.getDefault().post(new MessageEvent(deviceId, 405));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Created in initData; every handler above that touches the list assumes initData has run.
     */
    CarAdapter mCarAdapter;
}
