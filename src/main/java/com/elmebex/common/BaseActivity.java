/*
 * Base for the app's screens. onCreate sets window flags, status-bar style and view binding, then
 * calls the subclass hooks initLayout, initView and initData in that order. Each instance
 * registers with the application object on create and unregisters on destroy, and reports page
 * start and end to the analytics agent on resume and pause. onStop records the time when the whole
 * app has left the foreground. onRestart uses that time: after 30 seconds or more away, it asks
 * LoginService to stop and, two seconds later, to log in again in the background.
 */
package com.elmebex.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.elmebex.R;
import com.elmebex.bean.HeadData;
import com.elmebex.service.GpsService;
import com.elmebex.service.LoginService;
import com.elmebex.util.CommonUI;
import com.elmebex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements SimulatedDestroyActivity {
    public WjApplication app;
    public Context context;
    protected Dialog dialog;
    private boolean mDestroyed;
    /**
     * Time at which onStop found the app no longer in the foreground; 0 means no such time is
     * pending. onRestart reads it and then renews or clears it.
     */
    public long timeMillis = 0;

    public abstract int initLayout();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be requested before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        app = WjApplication.getInstance();
        app.addActivity(this);
        ImmersionBar.with(this).init();
        // Login and video playback screens, matched by a substring of the class name, hide the
        // status bar. Every other screen gets a white bar with dark icons.
        if (getClass().getName().contains("LoginActivity") || getClass().getName().contains("VideoPLayActivity") || getClass().getName().contains("VideoActivityTestPlay")) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();//隐藏状态栏
        } else {
            ImmersionBar.with(this).
                    statusBarColor(R.color.white).
                    statusBarDarkFont(true).init();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is set before ButterKnife binds, because binding looks up views in it;
        // initView and initData then run with the bound fields in place.
        setContentView(initLayout());
        ButterKnife.bind(this);
        initView(savedInstanceState);
        initData();
    }

    /**
     * Returns true only when a running process with this package's name has foreground importance;
     * a null process list counts as background.
     */
    private static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return false;
        } else {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
                if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the dialog once, and not while the activity is finishing; later calls only show the
     * same instance again.
     */
    protected void showProgressDialog() {
        if (dialog == null) {
            if (!isFinishing()) {
                dialog = CommonUI.ShowProgressDialog(this, "");
            }
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    protected void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public boolean isDestroyed() {
        // From API 18 the platform flag is used; on older versions the flag set in onDestroy is
        // returned instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.isDestroyed();
        }
        return mDestroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (app != null)
            app.removeActivity(this);
        ImmersionBar.with(this).destroy();
        finish();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An activity also stops when another screen of the same app covers it. The time is stored
        // only when no process of this package is in the foreground, so moving between screens
        // does not count as leaving.
        boolean isForeground = isAppForeground(context);
        if (!isForeground) {
            timeMillis = System.currentTimeMillis();
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onRestart() {
        super.onRestart();
        long currentTimeMillis = System.currentTimeMillis();
        long millis = currentTimeMillis - timeMillis;
        // Example: stopped at t=10000 ms and restarted at t=45000 ms gives 35000 ms, which meets
        // the 30000 ms limit and starts the re-login. A restart at t=30000 ms (20000 ms away)
        // takes the else branch, which clears the stamp instead.
        if (timeMillis != 0 && millis >= 30000) {
            timeMillis = System.currentTimeMillis();
            Intent mIntent = new Intent(this, LoginService.class);
            mIntent.putExtra("action", "stop");
            startService(mIntent);
            showProgressDialog();
            // The stop request goes out first and the background login follows two seconds later,
            // with the progress dialog shown during the gap.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent mIntent = new Intent(context, LoginService.class);
                    mIntent.putExtra("action", "BgLogin");
                    startService(mIntent);
                    dismissProgressDialog();
                }
            }, 2000);
            Toast.makeText(context,getString(R.string.app_name),Toast.LENGTH_SHORT).show();
        } else {
            // Clearing the stamp here means a short absence is never counted toward a later
            // re-login.
            timeMillis = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ImmersionBar.with(this).init();
    }

    public void showToast(int id) {
        ToastUtils.show(id);
    }

    public void showToast(String string) {
        ToastUtils.show(string);
    }

    /**
     * Serializes the header's buffer with Utils.conver into the byte extra; LoginService receives
     * it under the action mes.
     */
    public void sendMes(HeadData headData) {
        Intent mIntent = new Intent(this, LoginService.class);
        mIntent.putExtra("action", "mes");
        mIntent.putExtra("byte", Utils.conver(headData.getByteBuffer()));
        startService(mIntent);
    }

    public void sendMes(byte[] buf) {
        Intent mIntent = new Intent(this, LoginService.class);
        mIntent.putExtra("action", "mes");
        mIntent.putExtra("byte", buf);
        startService(mIntent);
    }

    /**
     * Same message form as sendMes, but sent to GpsService instead of LoginService.
     */
    public void sendMesMap(byte[] buf) {
        Intent mIntent = new Intent(this, GpsService.class);
        mIntent.putExtra("action", "mes");
        mIntent.putExtra("byte", buf);
        startService(mIntent);
    }



    /**
     * Returns the default display's size in pixels as [width, height].
     */
    public int[] getWh() {
        int[] size = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }
}
