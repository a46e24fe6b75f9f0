/*
 * Shows a multi-channel live video screen and drives the fragment that plays it, from a toolbar
 * and from swipes. initView reads deviceId and the maxConnect count from the intent, builds a
 * VideoFourFragment and puts it in R.id.content, or finishes at once when the intent has no
 * extras. Each toolbar tap flips one of the isRec, isVideoPlay or isAudioPlay flags, swaps that
 * button's icon and forwards the new value to whichever of VideoFourFragment or VideoNineFragment
 * common holds. In portrait, horizontal swipes move the fragment's selected channel and wrap at
 * count. Orientation changes hide or restore the toolbar and title bar, and setOrientation passes
 * the new orientation to the fragment.
 */
package com.elmebex.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.fragment.VideoFourFragment;
import com.elmebex.activity.fragment.VideoNineFragment;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.TitleBarView;
import com.elmebex.util.Utils;

import java.io.File;

import rx.functions.Action1;

public class VideoActivityTest extends BaseActivity {

    @BindView(R.id.titleBar)
    TitleBarView titleBarView;
    @BindView(R.id.fr_vh)
    FrameLayout frVh;                       //横竖屏
    @BindView(R.id.fr_rec)
    FrameLayout frRec;                      //录像
    @BindView(R.id.ll_action)
    LinearLayout ll_action;                 //集合
    @BindView(R.id.ivRec)
    ImageView ivRec;                        //录像按钮
    @BindView(R.id.fr_scr)
    FrameLayout frScr;                      //截屏
    @BindView(R.id.fr_play)
    FrameLayout frPlay;                     //播放
    @BindView(R.id.fr_aduio)
    FrameLayout frAduio;                    //声音
    @BindView(R.id.imAudio)
    ImageView imAudio;                      //音频图标
    @BindView(R.id.imVideo)
    ImageView imVideo;                      //视频播放图标

    String deviceId;
    /**
     * Wrap bound for swipe selection, so selections run from 0 to count - 1.
     */
    byte count;
    /**
     * Assigned before the extras check in initView, so it is non-null afterwards even when the
     * activity finishes for lack of extras.
     */
    BaseFragment common = null;
    int t = 1;
    /**
     * Set by onConfigurationChanged and cleared early by the back key; while true, swipes are
     * ignored and back returns to portrait instead of stopping playback.
     */
    boolean isLandscape = false;//横竖屏
    /**
     * True means muted: it selects the sound-off icon and is passed unchanged to onAudio.
     */
    boolean isAudioPlay = false;//是否静音
    boolean isVideoPlay = true;//是否播放
    boolean isRec = false;//是否录像


    @Override
    public int initLayout() {
        return R.layout.activity_test;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {

        deviceId = getIntent().getStringExtra("deviceId");
        // Falls back to 4 when the extra is absent, giving selections 0 to 3.
        count = getIntent().getByteExtra("maxConnect", (byte) 4);

        common = VideoFourFragment.newInstance(deviceId, 0);

        // The extras bundle both gates setup and becomes the fragment's arguments; with no extras
        // the activity finishes without adding the fragment or wiring the title bar.
        Bundle mbun = getIntent().getExtras();
        if (mbun != null) {
            common.setArguments(mbun);
            getSupportFragmentManager().beginTransaction().add(R.id.content, common).commit();
            titleBarView.setTitle(getIntent().getStringExtra("title"));
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    finishActivity();
                }

                @Override
                public void rightClick() {

                }
            });
        } else {
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape gives the video the whole screen: the action row and title bar are removed
        // from layout and the window goes fullscreen. Portrait reverses each step and resets the
        // status bar to white with dark text.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            LogUtils.e("\n 当前屏幕为横屏");
            isLandscape = true;
            ll_action.setVisibility(View.GONE);
            titleBarView.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            //竖屏
            isLandscape = false;

            ImmersionBar
                    .with(this)
                    .statusBarColor(R.color.white)     //状态栏颜色，不写默认透明色
                    .statusBarDarkFont(true)           //状态栏字体是深色，不写默认为亮色
                    .init();
            ll_action.setVisibility(View.VISIBLE);
            titleBarView.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtils.e("\n 当前屏幕为竖屏");
        }
        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "onConfigurationChanged");

    }

    @OnClick({R.id.fr_vh, R.id.fr_rec, R.id.fr_scr, R.id.fr_play, R.id.fr_aduio, R.id.fr_voice})
    public void onClick(View view) {
        switch (view.getId()) {
            // This button only switches to landscape, telling the fragment at the same time as the
            // system; the way back to portrait is the back key in onKeyDown.
            case R.id.fr_vh:
                //横竖屏切换
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.fr_rec:
                //录像
                //录像判断手机状态显示
                RxPermissions rxPermissions = new RxPermissions(this);
                // The recording toggle runs only inside the permission callback, and RxPermissions
                // emits true only when all three permissions are granted; on refusal isRec and the
                // icon stay unchanged.
                rxPermissions.request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // The folder is created before the fast-click check, so it exists even
                            // when the tap is then rejected as too quick.
                            File path = new File("/storage/emulated/0/tl/video/");
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // A tap that Utils.isFastPlayerClick reports as too soon is dropped
                            // with a loading toast and does not flip isRec.
                            if (Utils.isFastPlayerClick()) {
                                showToast(R.string.loading);
                                return;
                            }

                            if (isRec) {
                                isRec = false;
                            } else {
                                isRec = true;
                            }
                            ivRec.setImageResource(!isRec ? R.drawable.preview_toolbar_recordoff_normal : R.drawable.preview_toolbar_recordon_normal);
                            if (common instanceof VideoFourFragment) {
                                ((VideoFourFragment) common).onRec(isRec);
                            } else if (common instanceof VideoNineFragment) {
                                ((VideoNineFragment) common).onRec(isRec);
                            }
                        } else {
                            showToast(R.string.Permissions);
                        }

                    }
                });

                break;
            // Screenshots keep no flag or icon here; the request goes straight to the fragment.
            case R.id.fr_scr:
                //截屏
                if (common instanceof VideoFourFragment) {
                    ((VideoFourFragment) common).onScr();
                } else if (common instanceof VideoNineFragment) {
                    ((VideoNineFragment) common).onScr();
                }

                break;
            case R.id.fr_play:
                //播放
                if (Utils.isFastPlayerClick()) {
                    showToast("Preview Processing...");
                    return;
                }
                if (isVideoPlay) {
                    isVideoPlay = false;
                } else {
                    isVideoPlay = true;
                }
                imVideo.setImageResource(!isVideoPlay ? R.drawable.preview_toolbar_play_normal : R.drawable.preview_toolbar_stop_normal);
                if (common instanceof VideoFourFragment) {
                    ((VideoFourFragment) common).onPlay(isVideoPlay);
                } else if (common instanceof VideoNineFragment) {
                    ((VideoNineFragment) common).onPlay(isVideoPlay);
                }
                break;
            case R.id.fr_aduio:
                //视频静音
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isAudioPlay) {
                        isAudioPlay = false;
                    } else {
                        isAudioPlay = true;
                    }
                    imAudio.setImageResource(!isAudioPlay ? R.drawable.preview_toolbar_soundopen_hover : R.drawable.preview_toolbar_soundclose_normal);
                    if (common instanceof VideoFourFragment) {
                        ((VideoFourFragment) common).onAudio(isAudioPlay);
                    } else if (common instanceof VideoNineFragment) {
                        ((VideoNineFragment) common).onAudio(isAudioPlay);
                    }
                } else {
                    showToast("版本过低无法播放音频,必须5.0系统以上");
                }

                break;
            // Always passes 0 to onVoice; the activity keeps no talk state of its own.
            case R.id.fr_voice:
                //双向语音
                if (common instanceof VideoFourFragment) {
                    ((VideoFourFragment) common).onVoice(0);
                } else if (common instanceof VideoNineFragment) {
                    ((VideoNineFragment) common).onVoice(0);
                }
                break;

        }
    }


    /**
     * Forwards an ActivityInfo orientation constant to the fragment; does nothing if common is
     * neither fragment type.
     */
    void setOrientation(int type) {
        if (common instanceof VideoFourFragment) {
            ((VideoFourFragment) common).onRationChanged(type);
        } else if (common instanceof VideoNineFragment) {
            ((VideoNineFragment) common).onRationChanged(type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the event in both cases. From landscape it clears isLandscape at once,
        // requests portrait and tells the fragment; from portrait it stops playback through
        // finishActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isLandscape) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finishActivity();
            }
            return true;
        }
        return false;
    }


    /**
     * Stops the fragment's playback through onStopPlay; both the title bar's back arrow and the
     * back key in portrait call it.
     */
    public void finishActivity() {
        if (common instanceof VideoFourFragment) {
            ((VideoFourFragment) common).onStopPlay();
        } else if (common instanceof VideoNineFragment) {
            ((VideoNineFragment) common).onStopPlay();
        }
    }


    /**
     * Shows or hides only the orientation button fr_vh; the rest of the action row is untouched.
     */
    public void setVis(boolean isFlag) {
        LogUtils.e("isFlag=" + isFlag);
        frVh.setVisibility(isFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * Kept in fields because the down and up points arrive in separate onTouchEvent calls.
     */
    float x1 = 0, x2 = 0, y1 = 0, y2 = 0;//滑动起止坐标


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In landscape, touches go straight to the default handler, so channel switching works
        // only in portrait.
        if (isLandscape) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.e("type--->进入--");
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            LogUtils.e("type--->离开0----" + t + "===" + (x1 - x2) + "==" + (x2 - x1));
            // A swipe counts when horizontal travel exceeds 50 pixels; the vertical points are
            // recorded but not compared. Example: down at x=300 and up at x=220 gives 80, a left
            // swipe; with selection 0 and count 4 the new selection is 3.
            if ((x1 - x2) > 50) {
                //将当前的左移回一格
                //向左滑动
                VideoFourFragment mVideoFourFragment = null;
                VideoNineFragment nine = null;
                // index1 stays 0 when common is neither fragment type, and then no fragment is
                // updated.
                int index1 = 0;
                if (common instanceof VideoFourFragment) {
                    mVideoFourFragment = (VideoFourFragment) common;
                    index1 = mVideoFourFragment.getSelectFlag();
                } else if (common instanceof VideoNineFragment) {
                    nine = (VideoNineFragment) common;
                    index1 = nine.getSelectFlag();
                }
                if (index1 == 0) {
                    index1 = count - 1;
                } else {
                    index1 = index1 - 1;
                }
                if (mVideoFourFragment != null) {
                    mVideoFourFragment.setVideoVisibility(index1);
                }
                if (nine != null) {
                    nine.setVideoVisibility(index1);
                }
            } else if ((x2 - x1) > 50) {
                //向右滑动
                VideoFourFragment mVideoFourFragment = null;
                VideoNineFragment nine = null;
                // Example with count 4: selection 3 gives 3 + 1 = 4, which is not below 4, so it
                // wraps to 0; selection 1 moves to 2.
                int index1 = 0;
                if (common instanceof VideoFourFragment) {
                    mVideoFourFragment = (VideoFourFragment) common;
                    index1 = mVideoFourFragment.getSelectFlag();
                } else if (common instanceof VideoNineFragment) {
                    nine = (VideoNineFragment) common;
                    index1 = nine.getSelectFlag();
                }
                // A right swipe moves the selection forward by one and wraps from count - 1 to 0.
                if (index1 + 1 >= count) {
                    index1 = 0;
                } else {
                    index1 = index1 + 1;
                }
                if (mVideoFourFragment != null) {
                    mVideoFourFragment.setVideoVisibility(index1);
                }
                if (nine != null) {
                    nine.setVideoVisibility(index1);
                }
            }
        }
        // Swipe handling does not change the return value; the default handler's result is
        // returned either way.
        return super.onTouchEvent(event);
    }
}
