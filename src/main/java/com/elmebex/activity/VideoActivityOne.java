/*
 * Shows live video for a single device: initView reads deviceId and the extras from the launching
 * intent and places a VideoOneFragment in R.id.content, and that fragment, held in common,
 * receives the user's actions. Toolbar taps in onClick toggle recording, preview and sound flags,
 * swap the button icons and pass each flag to whichever fragment type common is; the text button
 * sends TTS text to the device through sendTts. Rotation hides or restores the toolbar and title
 * bar, the back key leaves landscape before it stops playback, and horizontal swipes in portrait
 * move the selected video in the multi-view fragments.
 */
package com.elmebex.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.apkfuns.logutils.LogUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.fragment.VideoFourFragment;
import com.elmebex.activity.fragment.VideoNineFragment;
import com.elmebex.activity.fragment.VideoOneFragment;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.TitleBarView;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import tlcsprotobuf.TlcsProtobuf;

/**
 * 实时视频预览，单独播放一个设备
 *
 */
public class VideoActivityOne extends BaseActivity  {
    /**
     * Device id from the intent extra deviceId; sendTts addresses the text to it.
     */
    String deviceId;


    /**
     * Number of videos that onTouchEvent wraps around when swiping; a left swipe from index 0 goes
     * to count - 1.
     */
    byte  count;



    @BindView(R.id.titleBar)
    TitleBarView titleBarView;

    @BindView(R.id.fr_rec)
    FrameLayout frRec;

    @BindView(R.id.fr_play)
    FrameLayout frPlay;

    @BindView(R.id.fr_scr)
    FrameLayout frScr;

    @BindView(R.id.fr_aduio)
    FrameLayout frAduio;

    @BindView(R.id.fr_vh)
    FrameLayout frVh;

    @BindView(R.id.ll_action)
    LinearLayout ll_action;

    @BindView(R.id.imAudio)
    ImageView imAudio;
    @BindView(R.id.ivRec)
    ImageView ivRec;
    @BindView(R.id.imVideo)
    ImageView imVideo;

    /**
     * Text field inside the TTS dialog; it is fetched each time the dialog opens and read by the
     * dialog's positive button.
     */
    EditText editTTs_A;

    /**
     * The fragment that plays the video; each action is passed to it after an instanceof check and
     * a cast to its concrete type.
     */
    BaseFragment common = null;
    /**
     * Only printed in the swipe log.
     */
    int t = 1 ;

    /**
     * Tracks the current orientation: set by onConfigurationChanged and cleared by the back key.
     * It switches off swipe handling and makes the back key rotate instead of stopping playback.
     */
    boolean isLandscape = false;
    boolean isAudioPlay = false;
    /**
     * Preview starts as playing, so the first tap on the play button turns it off.
     */
    boolean isVideoPlay = true;
    boolean isRec = false;

    @Override
    public int initLayout() {
        return R.layout.activity_one;
    }

    @Override
    public void initData() {
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Read before the fragment is built, because newInstance takes it.
        deviceId = getIntent().getStringExtra("deviceId");
        common = VideoOneFragment.newInstance(deviceId, 0);
        Bundle mbun = getIntent().getExtras();

        // Without extras the activity closes without adding a fragment; with them, the whole
        // extras bundle, title included, becomes the fragment's arguments in place of any that
        // newInstance set.
        if (mbun != null) {
            common.setArguments(mbun);
            // commit only schedules the add; the fragment is attached later on the main thread.
            getSupportFragmentManager().beginTransaction().add(R.id.content, common).commit();
            titleBarView.setTitle(getIntent().getStringExtra("title"));
            titleBarView.setTitleBarListener(new TitleBarView.ClickListener() {
                @Override
                public void leftClick() {
                    // The title bar's back arrow stops playback the same way the back key does in
                    // portrait.
                    finishActivity();
                }

                @Override
                public void rightClick() {

                }
            });
        }else {
            finish();
        }
    }

    /**
     * 监听屏幕转屏
     */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

            // Landscape hides the toolbar and title bar and sets the full-screen window flag so
            // the video fills the display.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 当前为横屏, 在此处添加额外的处理代码
                this.isLandscape = true;
                ll_action.setVisibility(View.GONE);
                titleBarView.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else {
                // 当前为竖屏, 在此处添加额外的处理代码
                isLandscape = false;
               // Back in portrait, the status bar is made white with dark icons so they stay
               // readable, and the full-screen flag is cleared.
               ImmersionBar.with(this).statusBarColor(R.color.white)
                           .statusBarDarkFont(true)
                           .init();

                ll_action.setVisibility(View.VISIBLE);
                titleBarView.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }
            // Activity requires this super call; leaving it out throws at run time.
            super.onConfigurationChanged(newConfig);
            Log.e("TAG", "onConfigurationChanged");
        }
/**
 * 发送TTS文本
 */
    public void sendTts(String tts) {
        // The message is a header from HeadProtoBuf carrying a message code and the body length,
        // followed by the serialized request; the length is set only after the body is built so it
        // matches the bytes sent.
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        TlcsProtobuf.SetTextIssuedRequest.Builder ttsItem = TlcsProtobuf.SetTextIssuedRequest.newBuilder();
        TlcsProtobuf.TextIssuedContent.Builder item = TlcsProtobuf.TextIssuedContent.newBuilder();
        item.setDeviceId(deviceId);
        item.setTextContent(tts);
        List<Integer> lists = new ArrayList<Integer>();
        // Marks 2 and 3 go with every text.
        lists.add(2);
        lists.add(3);
        item.addAllTextMark(lists);
        ttsItem.addTextIssuedCont(item);
        byte[] body = ttsItem.build().toByteArray();
        headProtoBuf.code.set(10008L);
        headProtoBuf.length.set(body.length);

        // The header buffer is turned into bytes and placed before the body in one array, which
        // goes out in a single sendMes call.
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] ttsByte = Utils.byteMerger(tempHead, body);

        sendMes(ttsByte);
    }
    @OnClick({R.id.fr_rec, R.id.fr_play, R.id.fr_scr, R.id.fr_aduio, R.id.fr_vh,R.id.fr_voice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr_rec:
                    // RxPermissions emits one Boolean, true only if all three permissions are
                    // granted; the record toggle runs only in that case.
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    )
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean){
                                        // Fixed recording directory, created on first use; mkdirs
                                        // also makes any missing parent folders.
                                        File path = new File("/storage/emulated/0/tl/video/");
                                        if (!path.exists()) {
                                            path.mkdirs();
                                        }
                                        // When Utils.isFastPlayerClick reports a tap too soon
                                        // after the last one, the state is left as it was, so the
                                        // icon and the fragment stay in step.
                                        if (Utils.isFastPlayerClick()) {
                                            showToast(R.string.loading);
                                            return;
                                        }
                                        if (isRec){
                                            isRec = false;
                                        }else {
                                            isRec = true;
                                        }
                                        // The icon shows the new state, with the record-on image
                                        // while recording. Only the four- and nine-view fragments
                                        // receive the flag.
                                        ivRec.setImageResource(!isRec ? R.drawable.preview_toolbar_recordoff_normal : R.drawable.preview_toolbar_recordon_normal);

                                        if (common instanceof VideoFourFragment) {
                                            ((VideoFourFragment) common).onRec(isRec);
                                        }else  if (common instanceof VideoNineFragment){
                                            ((VideoNineFragment) common).onRec(isRec);
                                        }

                                    }else {
                                        showToast(R.string.Permissions);
                                    }
                                }
                            });

                break;
            case R.id.fr_play:
                // Same quick-tap guard as recording: a rejected tap changes neither the flag nor
                // the icon.
                if (Utils.isFastPlayerClick()) {
                    showToast("Preview Processing...");
                    return;
                }

                if (isVideoPlay){
                    isVideoPlay = false;
                }else {
                    isVideoPlay = true;
                }
                // While playing, the button shows the stop image; otherwise it shows the play
                // image.
                imVideo.setImageResource(!isVideoPlay ? R.drawable.preview_toolbar_play_normal:R.drawable.preview_toolbar_stop_normal);


                if (common instanceof VideoFourFragment) {
                    ((VideoFourFragment) common).onPlay(isVideoPlay);
                }else  if (common instanceof VideoNineFragment){
                    ((VideoNineFragment) common).onPlay(isVideoPlay);
                }

                break;
            case R.id.fr_scr:
                  // The dialog is built and shown first. Its custom view holds the text field,
                  // which is fetched right after show so the positive callback can read it.
                  MaterialDialog dialog_A =  new MaterialDialog.Builder(this)
                            .title("Tts")
                            .customView(R.layout.dialog_ed, true)

                            .positiveText(getString(android.R.string.yes))
                            .negativeText(getString(android.R.string.no))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    String edStr =  editTTs_A.getText().toString();

                                    // Empty text or more than 1024 characters closes the dialog
                                    // without sending; for example, a 1025-character entry is
                                    // dropped.
                                    if (TextUtils.isEmpty(edStr)||edStr.length()>1024){
                                        dialog.dismiss();
                                    }else {
                                        // The text bytes, in the platform charset, are
                                        // Base64-encoded and wrapped in a JSON string with code
                                        // 506, and that whole string becomes the TTS text content.
                                        String strEncode  = Base64.encodeToString(edStr.getBytes(),Base64.DEFAULT);

                                        sendTts("{\"code\":\"506\",\"content\":\""+strEncode+"\"}");
                                    }
                                }
                            })
                            .show();

                editTTs_A = (EditText) dialog_A.getCustomView().findViewById(R.id.edTTs);

                break;
            case R.id.fr_aduio:
                // Sound toggling needs Android 5.0 (API 21) or later; older versions only get a
                // message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    if (isAudioPlay){
                        isAudioPlay = false;
                    }else {
                        isAudioPlay = true;
                    }
                    // Same toggle pattern as play; this is the one toolbar flag that is also
                    // passed to VideoOneFragment.
                    imAudio.setImageResource(!isAudioPlay ? R.drawable.preview_toolbar_soundopen_hover:R.drawable.preview_toolbar_soundclose_normal);
                    if (common instanceof VideoFourFragment) {
                        ((VideoFourFragment) common).onAudio(isAudioPlay);
                    }else  if (common instanceof VideoNineFragment){
                        ((VideoNineFragment) common).onAudio(isAudioPlay);
                    }else  if (common instanceof VideoOneFragment){
                        ((VideoOneFragment) common).onAudio(isAudioPlay);
                    }
                }else{
                    showToast("版本过低无法播放音频,必须5.0系统以上");
                }


                break;
            case R.id.fr_vh:
                // Only requests landscape; the layout changes happen in onConfigurationChanged
                // once the rotation arrives.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.fr_voice:
                // Voice is always requested with 0, and only for the multi-view fragments.
                if (common instanceof VideoFourFragment) {
                    ((VideoFourFragment) common).onVoice(0);
                }else if (common instanceof VideoNineFragment){
                    ((VideoNineFragment) common).onVoice(0);
                }

                break;
        }

    }

    /**
     * Passes an ActivityInfo orientation constant to whichever fragment type common is.
     */
    void setOrientation(int type){
        if (common instanceof VideoFourFragment) {
            ((VideoFourFragment) common).onRationChanged(type);
        }else  if (common instanceof VideoNineFragment){
            ((VideoNineFragment) common).onRationChanged(type);
        }else  if (common instanceof VideoOneFragment){
            ((VideoOneFragment) common).onRationChanged(type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // In landscape, back clears the flag at once instead of waiting for
        // onConfigurationChanged, requests portrait and tells the fragment; in portrait it stops
        // playback. Either way the event is consumed, while other keys return false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (isLandscape){
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                finishActivity();
            }
            return true;
        }
        return false;
    }
    /**
     * Stops playback in the fragment; it does not call finish() itself.
     */
    public void finishActivity(){

        if (common instanceof VideoFourFragment) {
            ((VideoFourFragment)common).onStopPlay();
        }else  if (common instanceof VideoNineFragment){
            ((VideoNineFragment)common).onStopPlay();
        }else if (common instanceof VideoOneFragment){
            ((VideoOneFragment)common).onStopPlay();
        }
    }

    public void setVis(boolean isFlag){
        LogUtils.e("isFlag="+isFlag);
    }

    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swipes are read only in portrait. A press stores the start point and the release stores
        // the end point; a horizontal move over 50 pixels selects the previous or next video in
        // the four- or nine-view fragment.
        if (!isLandscape) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                LogUtils.e("type--->进入--");
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                LogUtils.e("type--->离开0----" + t + "===" + (x1 - x2) + "==" + (x2 - x1));
                // Finger moved left by more than 50 pixels: previous index, wrapping from 0 to
                // count - 1. For example, with count 4, index 0 becomes 3 and index 2 becomes 1.
                if (x1 - x2 > 50) {
                    int index = 0;
                    VideoFourFragment mVideoFourFragment = null;
                    VideoNineFragment nineFragment = null;
                    if (common instanceof VideoFourFragment) {
                        mVideoFourFragment = ((VideoFourFragment) common);
                        index = mVideoFourFragment.getSelectFlag();
                    } else if (common instanceof VideoNineFragment) {
                        nineFragment = ((VideoNineFragment) common);
                        index = nineFragment.getSelectFlag();
                    }

                    int index_ = 0;
                    if (index == 0) {
                        index_ = count - 1;
                    }else {
                            index_ = index -1;
                        }

                    if (mVideoFourFragment != null) {
                        mVideoFourFragment.setVideoVisibility(index_);
                    }

                    if (nineFragment != null) {
                        nineFragment.setVideoVisibility(index_);
                    }
                } else if (x2 - x1 > 50) {
                    int index = 0;
                    VideoFourFragment mVideoFourFragment = null;
                    VideoNineFragment nineFragment = null;
                    if (common instanceof VideoFourFragment) {
                        mVideoFourFragment = ((VideoFourFragment) common);
                        index = mVideoFourFragment.getSelectFlag();
                    } else if (common instanceof VideoNineFragment) {
                        nineFragment = ((VideoNineFragment) common);
                        index = nineFragment.getSelectFlag();
                    }

                    int index_ = 0;
                    if (index+1 > count) {
                        index_  = 0;
                    } else {
                        index_  = index + 1;
                    }
                    if (mVideoFourFragment != null) {
                        mVideoFourFragment.setVideoVisibility(index_);
                    }

                    if (nineFragment != null) {
                        nineFragment.setVideoVisibility(index_);
                    }

                }

            }
        }
        // The event always goes on to the superclass, so swipe handling never consumes it.
        return super.onTouchEvent(event);
    }
}
