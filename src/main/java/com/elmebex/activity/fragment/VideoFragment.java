/*
 * Shows a talk dialog over a device view and runs a two-way voice link with the device.
 * onViewCreated starts a background thread that opens a sound connection using the saved address
 * and client id, then opens the dialog. Pressing in the dialog sets isVoice, which mutes incoming
 * audio; after a permission request it hands the connection to the dialog, and releasing ends
 * that. Between onStart and onStop, an event with code 200 closes the progress dialog and is
 * stored.
 */
package com.elmebex.activity.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.bean.MessageEvent;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.ReadVoiceImpl;
import com.elmebex.common.RecDialog;
import com.elmebex.common.VoiceTouchListener;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

public class VideoFragment extends BaseFragment implements BaseFragment.OnStatusListener {
    /**
     * Set only by newInstance; it is passed three times to the ReadVoiceImpl constructor.
     */
    int index = 0;
    String deviceId;
    String clientID;
    AudioTrackPlay mAudioTrackPlay;
    /**
     * True while the talk button is held. It is written by the touch callback and read in
     * onReceive to keep incoming sound from playing during that time.
     */
    boolean isVoice = false;
    RecDialog mRecDialog;
    /**
     * Null until the connection calls onCreate. This is the object the dialog gets in each
     * setVoice call.
     */
    ReadVoiceImpl readVoice;
    MessageEvent event;

    public VideoFragment() {

    }

    /**
     * Writes deviceId and index straight into the fields. Use this instead of the empty
     * constructor, which leaves deviceId null and index at 0.
     */
    public static VideoFragment newInstance(String deviceId, int index) {
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.deviceId = deviceId;
        videoFragment.index = index;
        return videoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_video, container, false);
        // Fills the fragment's bound view fields from the inflated view before it is returned.
        ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the dialog is created, so opening the connection and showing the dialog
        // happen side by side.
        initView();
        mRecDialog = new RecDialog(getActivity(), new VoiceTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, playVoice asks for permissions before setVoice(true) runs. On release,
                // setVoice(false) runs at once with no permission check.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isVoice = true;
                    playVoice();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isVoice = false;
                    mRecDialog.setVoice(isVoice, readVoice);
                }
                return false;
            }

            @Override
            public void dismiss() {
            }
        });
        mRecDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what onViewCreated opened: the talk dialog and the sound connection.
        mRecDialog.dismiss();
        if (readVoice != null) {
            readVoice.close();
        }
    }

    public void initView() {
        // Reads three saved strings. A missing or non-numeric port makes Integer.valueOf throw
        // inside the thread, and the catch below logs it.
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        // Open the audio channel on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("audio init");
                try {
                    // Arguments passed by position: address, port, client id, device id, index, 0,
                    // index.
                    new ReadVoiceImpl(ip, Integer.valueOf(port), clientID, deviceId, index, 0, index) {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void onReceive(byte[] head, byte[] result, int type) {
                            LogUtils.e(type + "===result audio--->" + Utils.bytesToHex(result, 50));
                            // Gets the player on the first packet only; later packets reuse it.
                            if (mAudioTrackPlay == null) {
                                mAudioTrackPlay = AudioTrackPlay.getInstance();
                            }
                            if (mAudioTrackPlay != null && result != null && result.length > 0) {
                                if (!isVoice) {
                                    // Passes 4 and result.length - 4 to subBytes. For a 104-byte
                                    // result that is 4 and 100. Nothing plays while isVoice is
                                    // true.
                                    mAudioTrackPlay.playAudio(Utils.subBytes(result, 4, result.length - 4), type);
                                }
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            // readVoice stays null until the connection reports creation. A press
                            // before that hands null to setVoice.
                            readVoice = this;
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }

                    };
                } catch (Exception e) {
                    LogUtils.e("audio init err");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e("onStart");
        // Registers with the bus so onMessageEvent is called. The matching unregister is in
        // onStop, placed before super.onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogUtils.e("onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Events with any other code are ignored. For code 200, the progress dialog is closed and
        // the event replaces the stored one.
        if (event.getEvent() == 200) {
                LogUtils.e(event.getEvent() + "=video result=" + event.getIp() + "--" + event.getPort() + "--" + event.getLinkId());
                dismissProgressDialog();
                this.event = event;
        }
    }

    /**
     * This and the other OnStatusListener callbacks below have empty bodies, so calls to them do
     * nothing here.
     */
    @Override
    public void onRec(boolean isChecked) {

    }

    @Override
    public void onPlay(boolean isChecked) {

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    public void onScr() {

    }

    @Override
    public void onAudio(boolean isChecked) {

    }

    @Override
    public void onRationChanged(int type) {

    }

    @Override
    public void onVoice(int status) {

    }

    public void playVoice() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // The request asks for all three permissions at once, and the Boolean is true only if
        // every one is granted.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Reads isVoice when the result arrives, not when the press happened.
                            // A release before that point therefore passes false.
                            mRecDialog.setVoice(isVoice, readVoice);
                        }
                    }
                });
    }
}
