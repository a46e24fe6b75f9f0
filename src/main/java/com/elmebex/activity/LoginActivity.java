/*
 * Runs the server login screen. Address, port, user name and password are checked, saved to
 * preferences and sent to LoginService in an Intent. The result comes back as a MessageEvent,
 * which either opens HomeActivity or shows the error text. During setup the class picks English
 * strings for non-Chinese locales, resets the shared collections in Const and asks an update
 * server in the background whether a newer version code exists. The preference keys ip, port,
 * name, password and check are shared by setValue, initView() and initData, and the check flag
 * decides whether saved values are restored.
 */
package com.elmebex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.Gson;
import com.elmebex.R;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.Update;
import com.elmebex.common.BaseActivity;
import com.elmebex.service.LoginService;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    /**
     * ButterKnife binds these fields to the layout views; onclickLogin reads them and initView()
     * fills them from preferences.
     */
    @BindView(R.id.tvAddress) EditText tvAddress;
    @BindView(R.id.svcport) EditText svcport;
    @BindView(R.id.userid) EditText userid;
    @BindView(R.id.password) EditText password;
    @BindView(R.id.btn_login) Button btnLogin;
    @BindView(R.id.btn_reset) Button btnReset;
    @BindView(R.id.cbRemeber) CheckBox cbRemeber;
    @BindView(R.id.tv_err) TextView tv_err;

    @Override
    public int initLayout() {
        return R.layout.activity_login_test;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Locale locale;
        // The locale list only exists from API level N (Android 7.0), so older devices fall back
        // to the single deprecated locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        //系统语言不是中文时，切换为英文文本
        if (!(locale.getLanguage().equals("zh"))) {
            // These Const fields are static and shared across the app, and this class only ever
            // switches them to English; nothing here sets them back to Chinese.
            Const.alarm = Const.alarmEn;
            Const.statusOK = Const.statusOK_EN;
            Const.statusNO =Const.statusNO_EN;
        }
        getVersion();
        // Each run of initView replaces the shared Const collections with empty ones, so data left
        // from an earlier session is not carried over.
        Const.dataCar = new ArrayList<>();
        Const.mapIds = new HashMap<>();
        Const.mapAddress = new HashMap<>();
        Const.deviceGps = new HashMap<>();
        Const.dataTree = new ArrayList<>();
        Const.dataCar = new ArrayList<>();
    }

    private String getVersionName() {
        // 获取packagemanager的实例
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = null;
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        }catch (Exception e){
            // If the lookup fails, the exception's message is returned in place of a version name.
            return e.getMessage();
        }

    }
    private int getVersionCode() {
        // 获取packagemanager的实例
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = null;
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            int version = packInfo.versionCode;
            return version;
        }catch (Exception e){
            // A failed lookup yields 0, so any positive remote version code will count as newer.
            return 0;
        }
    }
    /**
     * The request runs on an OkHttp background thread and returns at once. Network failures are
     * ignored, and parse errors are only printed.
     */
    public void getVersion() {
        OkHttpClient client = new OkHttpClient();
        // The same base is later passed to showDialog, so the download link points at the server
        // that answered.
        String base = PreferencesUtils.getString(this, "updateUrl", "http://www.updates.example:8336/resources/");
        String url =  base + "VersionList?type=selectId&ids=" + getPackageName();
        LogUtils.e(url);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String content = response.body().string();
                    Gson gson = new Gson();
                    Update mStatus = gson.fromJson(content, Update.class);
                    if ( mStatus.getCode() == 200) {
                        Update.DataBean data = mStatus.getData();
                        // The status field is parsed as the latest version code. For example, if
                        // the installed code is 5, a status of "7" shows the dialog, while "5" or
                        // "4" does nothing.
                        int latestVersionCode = Integer.valueOf(data.getStatus());
                        int version = getVersionCode();
                        if(latestVersionCode > version){
                            // This callback runs on a background thread, so the dialog has to be
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(base, data.getWxName(), data.getWxID(),data.getNumber());
                                }
                            });
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    void showDialog(final String urlBase, String content, final String url, String number) {
        // The dialog cannot be cancelled, so back presses and outside touches do not close it and
        // the user must choose a button. OK opens the link built from urlBase and url through
        // ACTION_VIEW, and Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder( LoginActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(getString(R.string.dialog_alert_title)+" "+number)
                .setMessage(Html.fromHtml(content))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse( urlBase + "/xiaz.html?url=" + url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }


    @OnClick({R.id.cbRemeber, R.id.btn_login, R.id.btn_reset})
    public void onClick(View view) {
        // Clicks on the checkbox match no case; its state is only read when login is pressed.
        switch (view.getId()) {
            case R.id.btn_login:
                onclickLogin();
                break;
            case R.id.btn_reset:
                // This only clears the stored values and the remember flag; the text fields keep
                // what they show.
                setValue("","","","",false);
                break;
        }
    }

    void onclickLogin() {
        String address = tvAddress.getText().toString();
        String port = svcport.getText().toString();
        String user = userid.getText().toString();
        String pass = password.getText().toString();
        // The checks run in field order, and the first empty field shows a toast and stops the
        // login.
        if (Utils.checkIsNull(address)) {
            showToast("The address is empty");
            return;
        }
        if (Utils.checkIsNull(port)) {
            showToast("The port is empty");
            return;
        }
        if (Utils.checkIsNull(user)) {
            showToast("The user is empty");
            return;
        }
        if (Utils.checkIsNull(pass)) {
            showToast("The password is empty");
            return;
        }
        // The values are saved before the port is parsed, so a port like "80a" is still stored
        // before the "port is wrong" toast appears.
        if(cbRemeber.isChecked())
           setValue(address,port,user,pass,true);
        else
            setValue(address,port,user,pass,false);
        int portNumber;
        try {
            portNumber = Integer.valueOf(port);
        } catch (NumberFormatException e) {
            showToast("The port is wrong");
            return;
        }
        // The progress dialog stays up until onMessageEvent receives any event.
        showProgressDialog();
        Intent mIntent = new Intent(this, LoginService.class);
        mIntent.putExtra("action", "login");
        mIntent.putExtra("ip", address);
        mIntent.putExtra("port", portNumber);
        mIntent.putExtra("name", user);
        mIntent.putExtra("password", pass);
        startService(mIntent);
    }

    @Override
    public void initData() {
        // The saved values are restored into the fields only when remember was checked at the last
        // save.
        if(PreferencesUtils.getBoolean(this,"check",false))
            initView();
        else // the session's reconnects have read it by now; a user who is not remembered keeps no password
            PreferencesUtils.putString(this,"password","");
    }

    public void setValue(String address,String port,String user, String pass,boolean flag) {
        // These five keys are the ones initView() and initData read back.
        PreferencesUtils.putString(this,"ip",address);
        PreferencesUtils.putString(this,"port",port);
        PreferencesUtils.putString(this,"name",user);
        PreferencesUtils.putString(this,"password",pass);
        PreferencesUtils.putBoolean(this,"check",flag);
    }

    public void initView() {
        tvAddress.setText(PreferencesUtils.getString(this,"ip",""));
        svcport.setText(PreferencesUtils.getString(this,"port"));
        userid.setText(PreferencesUtils.getString(this,"name",""));
        password.setText(PreferencesUtils.getString(this,"password",""));
        cbRemeber.setChecked(PreferencesUtils.getBoolean(this,"check",false));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows visibility: it is made in onStart and removed in onStop, so each
        // registration is paired with one removal and the activity is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        dismissProgressDialog();
        // Events of other types still close the progress dialog but are otherwise ignored. Only
        // the exact message "success" counts as a successful login; any other text is shown as the
        // error.
        if (event.getEvent() == Const.LOGIN) {
            if (event.getMsg().equals("success")) {
                startActivity(new Intent(this, HomeActivity.class));
                // Finishing removes the login screen, so pressing back from HomeActivity does not
                // return to it.
                finish();
            }else{
                tv_err.setText(event.getMsg());
            }

        }
    }


}
