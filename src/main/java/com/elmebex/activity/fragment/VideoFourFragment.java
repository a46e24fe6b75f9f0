/*
 * Shows up to four live video channels of one device, each decoded onto its own surface, and
 * carries out the screenshot, record, listen, talk, pause and stop actions it receives through
 * OnStatusListener. When a surface becomes ready, the fragment asks the host activity for a
 * stream. The server's replies arrive as EventBus events and are handed to channels 0 to 3 in
 * arrival order, and each opens a ReadVideoImplPro reader on a thread pool. Readers feed frames to
 * one FrameRender per channel, keep each channel's latest frame in mapVideos and, for the channel
 * being recorded, append frames to frameFiles. Screenshot, record and listen act on the
 * highlighted channel, which is found from its label's red text. Self-rescheduling tasks on
 * osTimeConnect send heartbeats and can reopen channels whose frames stopped.
 */
package com.elmebex.activity.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.PlaySurfaceView;
import com.elmebex.activity.VideoActivityTest;
import com.elmebex.activity.VideoSocket;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoConnect;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.PopuClickListener;
import com.elmebex.common.ReadAudioImpl;
import com.elmebex.common.ReadVideoImplPro;
import com.elmebex.common.ReadVoiceImpl;
import com.elmebex.common.RecDialog;
import com.elmebex.common.ThreadPoolManager;
import com.elmebex.common.VoiceTouchListener;
import com.elmebex.common.WjApplication;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Reader callbacks run off the main thread, so any view change they cause is posted through
 * mHandler. Shared state such as mapVideos, frameFiles and recChannel is read and written from
 * both the main thread and the reader threads.
 */
public class VideoFourFragment extends BaseFragment implements BaseFragment.OnStatusListener {
    /**
     * Frame height used in the grid when the ratio type is 0. videoHeight is used for type 1 and
     * for single-channel view.
     */
    @BindDimen(R.dimen.videoHeight_l)
    int videoHeight_l;
    @BindDimen(R.dimen.videoHeight)
    int videoHeight;
    @BindView(R.id.ll_video)
    LinearLayout ll_video;
    @BindView(R.id.ll_video2)
    LinearLayout ll_video2;
    /**
     * The four lists below are bound in channel order, so position i in each list belongs to
     * channel i, from 0 to 3.
     */
    @BindViews({R.id.videoPlay1, R.id.videoPlay2, R.id.videoPlay3, R.id.videoPlay4})
    List<PlaySurfaceView> mPlaySurfaceViews;
    @BindViews({R.id.fl_video1, R.id.fl_video2, R.id.fl_video3, R.id.fl_video4})
    List<FrameLayout> fl_videos;
    @BindViews({R.id.fr_suf1, R.id.fr_suf2, R.id.fr_suf3, R.id.fr_suf4})
    List<FrameLayout> fr_sufs;
    @BindViews({R.id.TvNumber1, R.id.TvNumber2, R.id.TvNumber3, R.id.TvNumber4})
    List<TextView> TvNumbers;
    @BindViews({R.id.pbVideo1, R.id.pbVideo2, R.id.pbVideo3, R.id.pbVideo4})
    List<ProgressBar> mProgressBars;

    /**
     * Read from preferences in initView and initVoice. It is sent with every socket that this
     * fragment opens.
     */
    String clientID;
    String deviceId;
    /**
     * Set by newInstance. Only the voice socket in initVoice uses it, as its channel argument.
     */
    int index;

    /**
     * Screen width in pixels, taken once in onCreateView. setWh uses it for the square
     * single-channel frame.
     */
    int screenWidth;
    /**
     * Filled by playChm readers in onCreatePlay.
     */
    ArrayList<VideoPlays> plays = new ArrayList<>();
    /**
     * Open video readers keyed by the channel number as a string ("0" to "3"). Entries are added
     * when a reader connects and removed when it fails, and the whole map is cleared on pause and
     * stop.
     */
    Map<String, ReadVideoImplPro> socketsMap = new HashMap<>();
    /**
     * Latest frame per channel under the keys "0" to "3". A non-null entry is what onScr, onRec
     * and onAudio take to mean that a channel has video.
     */
    Map<String, byte[]> mapVideos = new HashMap<>();
    /**
     * Frames of the channel in recChannel, in arrival order, held until onRec(false) writes and
     * clears them.
     */
    ArrayList<byte[]> frameFiles = new ArrayList<>();

    Handler mHandler = new Handler();
    /**
     * Last CONNECT_VIDEO event. play() reuses its address and link id for channels 1 to 3.
     */
    MessageEvent event;
    WjApplication mWjApplication;
    SurfaceHolder mHolder;
    SurfaceHolder mHolder1;
    SurfaceHolder mHolder2;
    SurfaceHolder mHolder3;
    String title;
    /**
     * Single-channel position last passed to setVideoVisibility. getSelectFlag returns it.
     */
    int gestureIndex = 0;
    FrameRender mFrameRender = null;
    FrameRender mFrameRender1 = null;
    FrameRender mFrameRender2 = null;
    FrameRender mFrameRender3 = null;
    /**
     * True while the talk button is held down. Incoming voice audio is not played during that
     * time.
     */
    boolean isVoice;
    boolean isWhileAudio = false;
    /**
     * Whether listening is switched on. setBgFr reads it to move the sound to a newly highlighted
     * channel.
     */
    boolean isPlay = false;
    ReadAudioImpl readAudio;
    /**
     * Channel whose sound was last requested by playAudio. It is passed to initAudio when the
     * sound address arrives.
     */
    int audioIndex = 0;
    /**
     * Ratio type last given to onRationChanged. It starts at 1, which selects videoHeight.
     */
    int typeFlag = 1;

    ReadVoiceImpl readVoice = null;

    RecDialog mRecDialog;
    Handler timeHandler = new Handler();
    int playIndex = 0;

    /**
     * Next channel slot for an incoming CONNECT_VIDEO event. onPlay(false) resets it to 0.
     */
    int indexVideo = 0;
    AudioTrackPlay mAudioTrackPlay = null;
    /**
     * Volatile because reader threads check it before each decode, while pause and stop clear it
     * on the main thread.
     */
    volatile boolean isWhileVideo = true;

    /**
     * Channel being recorded, or -1 when none is. While it is set, selectVideo refuses to move the
     * highlight.
     */
    int recChannel = -1;

    /**
     * Stream type of the last recorded frame: 99 gives an .h265 file and any other value gives
     * .h264.
     */
    int recStreamType = 99;
    /**
     * True in the grid view and false in single-channel view. Each double tap flips it.
     */
    boolean isOnclick = true;

    /**
     * Per-channel time of the last frame, refreshed on every onReceive. videoConnects() reads it
     * to find stalled channels.
     */
    Map<String, VideoConnect> videoConnects = new HashMap<>();
    Handler osTimeConnect = new Handler();

    /**
     * Open recording file. writeVideo creates it on the first write, and onRec(false) closes it
     * and sets it back to null so the next recording starts a new file.
     */
    FileOutputStream outFile;
    /**
     * Time of the last audio packet. videoConnects() reopens the sound after a long gap.
     */
    Date mAudioTime;

    /**
     * deviceId and index are stored on the fields directly, not in the arguments Bundle. title, by
     * contrast, is read from the arguments.
     */
    public static VideoFourFragment newInstance(String deviceId, int index) {
        VideoFourFragment fragment = new VideoFourFragment();
        fragment.deviceId = deviceId;
        fragment.index = index;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_video_four, container, false);
        // Views must be bound before anything below uses them. onClickTwo, getWh and initView all
        // touch the bound lists.
        ButterKnife.bind(this, mView);
        screenWidth = getWh()[0];
        Bundle args = getArguments();
        if (args != null) {
            // title becomes part of the recording folder name in onRec.
            title = args.getString("title");
        }
        onClickTwo();
        // Starts the 20-second heartbeat loop, which keeps running until onStopPlay clears
        // osTimeConnect.
        videoHeartbeat();
        LogUtils.e(Utils.getTestDeviceInfo(getActivity())[0] + "=um=" + Utils.getTestDeviceInfo(getActivity())[1]);
        // Registers the surface callbacks, so each channel asks for its stream once its surface is
        // ready, and highlights channel 0.
        initView(true);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called at creation and again by onPlay(true). Either way it only replaces the four
     * callbacks, and isFirst is not read. The next surface callback then requests that channel's
     * stream again.
     */
    public void initView(boolean isFirst) {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        mWjApplication = WjApplication.getInstance();
        PlaySurfaceView surfaceView1 = mPlaySurfaceViews.get(0);
        surfaceView1.setCall(new PlaySurfaceView.callBack() {
            @Override
            public void callBackSurface(SurfaceHolder surHolder) {
                // The holder must be stored before startVideo. The channel's FrameRender is later
                // built from this surface when the first frame arrives.
                mHolder = surHolder;
                startVideo(0);
            }
        });

        PlaySurfaceView surfaceView2 = mPlaySurfaceViews.get(1);
        surfaceView2.setCall(new PlaySurfaceView.callBack() {
            @Override
            public void callBackSurface(SurfaceHolder surHolder) {
                mHolder1 = surHolder;
                startVideo(1);
            }
        });

        PlaySurfaceView surfaceView3 = mPlaySurfaceViews.get(2);
        surfaceView3.setCall(new PlaySurfaceView.callBack() {
            @Override
            public void callBackSurface(SurfaceHolder surHolder) {
                mHolder2 = surHolder;
                startVideo(2);
            }
        });

        PlaySurfaceView surfaceView4 = mPlaySurfaceViews.get(3);
        surfaceView4.setCall(new PlaySurfaceView.callBack() {
            @Override
            public void callBackSurface(SurfaceHolder surHolder) {
                mHolder3 = surHolder;
                startVideo(3);
            }
        });
        // Channel 0 starts highlighted, so getCur() returns 0 until the user taps another channel.
        setBgFr(fr_sufs.get(0), TvNumbers.get(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        // Paired with onStop, so server events are received only while the fragment is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    // Index of the highlighted channel, or the channel count when none is highlighted
    public int getCur() {
        int cur = TvNumbers.size();
        TextView curTv;
        // Compared as the int returned by parseColor. It must match the color that setBgFr sets
        // for the highlight to be found.
        int red = Color.parseColor("#FF4081");
        for (int i = 0; i < TvNumbers.size(); i++) {
            curTv = TvNumbers.get(i);
            if (curTv.getCurrentTextColor() == red) {
                cur = i;
                break;
            }

        }
        return cur;
    }

    @Override
    public void onScr() {
        //截图
        int cur = getCur();
        LogUtils.e(cur + "==onScr=red=" + Color.parseColor("#FF4081"));
        // With no channel highlighted, cur is 4 and there is no key "4", so a "Screenshot null"
        // toast is shown instead.
        if (mapVideos.get(String.valueOf(cur)) != null) {
            scrPhoto(cur, mapVideos.get(String.valueOf(cur)));
        } else {
            showToast("Screenshot null");
        }
    }

    /**
     * Asks for storage and phone-state permissions first. The snapshot is taken only when all of
     * them are granted, into the photo folder under the SD path, which is created if missing.
     */
    void scrPhoto(final int indexPage, final byte[] videoData) {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            File path = new File(Utils.getSDPath() + "tl/photo/");
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            scrPhoto(indexPage, videoData, path);
                        } else {
                            showToast("Screenshot null");
                        }
                    }
                });
    }

    /**
     * Hands the channel's stored frame to that channel's own FrameRender, which writes it as a
     * JPEG named by the current time in milliseconds. An indexPage outside 0 to 3 matches no case
     * and writes nothing.
     */
    void scrPhoto(int indexPage, byte[] scr, File path) {
        showToast(R.string.scrPhoto);
        LogUtils.e("16-->" + Utils.bytesToHex(scr));
        switch (indexPage) {
            case 0:
                mFrameRender.decode_image(scr, scr.length, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                break;
            case 1:
                mFrameRender1.decode_image(scr, scr.length, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                break;
            case 2:
                mFrameRender2.decode_image(scr, scr.length, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                break;
            case 3:
                mFrameRender3.decode_image(scr, scr.length, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                break;
        }
    }

    @Override
    public void onRec(boolean isRecFlag) {
        final int cur = getCur();
        // Recording starts and stops only for a channel that has already shown a frame. Otherwise
        // the recStatus message is shown.
        if (mapVideos.get(String.valueOf(cur)) != null) {
            if (isRecFlag) {
                // From this point the reader of this channel appends each new frame to frameFiles.
                recChannel = getCur();
                TvNumbers.get(recChannel).setText(String.format(getString(R.string.rec), "" + (recChannel + 1)));
            } else {
                // recChannel still holds the recorded channel here. It is reset only after the label
                // is restored.
                TvNumbers.get(recChannel).setText("CH" + (recChannel + 1));
                recChannel = -1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                // Month-day-hour-minute-second stamp. It names both the folder and the file, for
                // example title#tl#03-14-09-26-53 holding 03-14-09-26-53.h265 when the last stream
                // type was 99.
                String ymd = Utils.getTime(new Date(), "MM-dd-HH-mm-ss");
                File file = new File(Utils.getSDPath() + "/tl/video/" + title + "#tl#" + ymd);
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    for (byte[] bs : new ArrayList<>(frameFiles)) { // a copy: a reader may still add one
                        // All frames go into one file. writeVideo opens outFile on the first frame
                        // and appends the rest.
                        writeVideo(file, bs, (recStreamType == 99 ? (ymd + ".h265") : (ymd + ".h264")));
                    }
                    // Closing and clearing outFile here lets the next recording open a new file in
                    // its own folder.
                    outFile.flush();
                    outFile.close();
                    outFile = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing waits 2 s. recChannel is already -1, so no frames are added in between.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameFiles.clear();
                        dismissProgressDialog();
                    }
                }, 2000);

            }
        } else {
            showToast(getString(R.string.recStatus));
        }
    }

    /**
     * Writes one byte array to <i>.h264 inside folder f, copying through a 1024-byte buffer. Any
     * existing file with that name is replaced.
     */
    public void writeBytesToFile(File f, byte[] bs, String i) throws IOException {
        OutputStream out = new FileOutputStream(f.getAbsolutePath() + File.separator + i + ".h264");
        InputStream is = new ByteArrayInputStream(bs);
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = is.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        is.close();
        out.close();
    }

    /**
     * Opens the file only while outFile is null, so each later call appends to the same file even
     * if a different name is passed. Write errors are printed and then ignored.
     */
    public void writeVideo(File file, byte[] datas, String name) {
        try {
            if (outFile == null) {
                outFile = new FileOutputStream(file.getAbsolutePath() + File.separator + name);
            }
            outFile.write(datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlay(boolean isVideoPlay) {
        if (isVideoPlay) {
            surFace(true);
            isWhileVideo = true;
            initView(false);
        } else {
            showProgressDialog();
            try {
                // Cleared first so that reader threads stop decoding before their sockets are
                // closed.
                isWhileVideo = false;
                if (socketsMap != null && socketsMap.size() > 0) {
                    LogUtils.e("closeVideo----size--=" + socketsMap.size());
                    ReadVideoImplPro readVideo;
                    for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
                        readVideo = entry.getValue();
                        if (readVideo != null) {
                            readVideo.close();
                        }
                    }
                    socketsMap.clear();
                }
                // Resuming asks again for every channel, from channel 0.
                indexVideo = 0;
                if (readAudio != null) {
                    readAudio.close();
                    readAudio = null;
                }
                if (mapVideos != null) {
                    // Removing the latest frames makes screenshot, record and listen refuse while
                    // paused.
                    mapVideos.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    surFace(false);
                    dismissProgressDialog();
                }
            }, 2500);
        }
    }

    void surFace(boolean isVIs) {
        // INVISIBLE keeps each surface's space in the layout. onStopPlay uses GONE instead.
        for (PlaySurfaceView playSurfaceView : mPlaySurfaceViews) {
            playSurfaceView.setVisibility(isVIs ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onAudio(boolean isPlay) {
        LogUtils.e("audio=" + isPlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cur = getCur();
            if (mapVideos.get(String.valueOf(cur)) != null) {
                this.isPlay = isPlay;
                if (isPlay) {
                    playAudio();
                } else {
                    if (readAudio != null) {
                        readAudio.close();
                    }
                }

            }
        } else {
            showToast("system version is below 5.0");
        }
    }

    /**
     * Asks for storage and microphone permissions. Only after all are granted is the current talk
     * state handed to the dialog with the voice reader.
     */
    public void playVoice() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.RECORD_AUDIO)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            mRecDialog.setVoice(isVoice, readVoice);
                    }
                });
    }

    public int getSelectFlag() {
        return gestureIndex;
    }

    /**
     * Closes any open sound reader, then asks the server for the highlighted channel's sound on a
     * new thread. The reply comes back as a 200 event tagged 22, and onMessageEvent opens the
     * reader on audioIndex.
     */
    void playAudio() {
        if (readAudio != null) {
            readAudio.close();
            readAudio = null;
        }
        audioIndex = getCur();
        isWhileAudio = true;
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        // Integer.valueOf throws NumberFormatException on a missing or non-numeric port
        // preference, and that exception surfaces on the calling thread.
        VideoSocket mVideoSocket = new VideoSocket(ip, Integer.valueOf(port), clientID, deviceId, audioIndex, 0L, 1, 22);
        new Thread(mVideoSocket).start();
    }

    /**
     * type 0 uses videoHeight_l, type 1 uses videoHeight, and any other value leaves WRAP_CONTENT.
     * In single-channel view the height is always videoHeight. With typeFlag 0 the frame becomes a
     * screenWidth × screenWidth square.
     */
    void setWh(FrameLayout fr, int type) {
        // Width always fills the parent, and the frame is centered. The height is chosen below.
        FrameLayout.LayoutParams llVideo2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llVideo2.gravity = Gravity.CENTER;
        if (type == 0) {
            llVideo2.height = videoHeight_l;
        } else if (type == 1) {
            llVideo2.height = videoHeight;
        }
        if (!isOnclick) {
            llVideo2.height = videoHeight;
            if (typeFlag == 0) {
                llVideo2.width = llVideo2.height = screenWidth;
            }
        }
        fr.setLayoutParams(llVideo2);
        // The cast requires the host to be VideoActivityTest. That activity is told whether the
        // grid (isOnclick) is showing.
        VideoActivityTest videoActivityTest = (VideoActivityTest) getActivity();
        videoActivityTest.setVis(isOnclick);
    }

    /**
     * Applies the new ratio type to all four frames and stores it for later single-channel
     * layouts.
     */
    @Override
    public void onRationChanged(int type) {
        typeFlag = type;
        for (FrameLayout fr : fl_videos) {
            setWh(fr, type);
        }
    }


    @Override
    public void onVoice(int status) {
        if (readVoice == null) {
            initVoice();
        }
        mRecDialog = new RecDialog(getActivity(), new VoiceTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding down starts talking after the permission check. Lifting up stops it.
                // Returning false leaves the touch to the view as well.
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
                // Closing the dialog ends talking and drops the voice reader, so the next onVoice
                // opens a new one.
                isVoice = false;
                if (readVoice != null) {
                    readVoice.close();
                }
                readVoice = null;
            }
        });
        mRecDialog.show();
    }

    public void initVoice() {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        final String ip = PreferencesUtils.getString(getActivity(), "ip");
        final String port = PreferencesUtils.getString(getActivity(), "port");
        // The connection is made on a new thread, so readVoice stays null until onCreate runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("audio init");
                try {
                    new ReadVoiceImpl(ip, Integer.valueOf(port), clientID, deviceId, index, 0, index) {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onReceive(byte[] head, byte[] result, int type) {
                            LogUtils.e(type + "===result audio--->" + Utils.bytesToHex(result, 50));
                            // AudioTrackPlay is fetched lazily on the first packet.
                            if (mAudioTrackPlay == null) {
                                mAudioTrackPlay = AudioTrackPlay.getInstance();
                            }
                            // Incoming voice is muted while the user is talking, and empty or null
                            // packets are skipped.
                            if (mAudioTrackPlay != null && (result != null && result.length > 0) && !isVoice) {
                                mAudioTrackPlay.playAudio(Utils.subBytes(result, 4, result.length - 4), type);
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            // Publishes this reader so that the talk dialog and dismiss can use
                            // and close it.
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
    public void onStopPlay() {
        LogUtils.e("onDestroyTest--->onStopPlay");
        LogUtils.e(socketsMap);
        showProgressDialog();
        try {
            isWhileVideo = false;
            // Removes both the heartbeat and the reconnect tasks, because both are posted on
            // osTimeConnect.
            if (osTimeConnect != null) {
                osTimeConnect.removeCallbacksAndMessages(null);
            }
            if (mHandler != null) {
                // Drops pending progress-bar and dialog posts, so they do not run against a
                // closing view.
                mHandler.removeCallbacksAndMessages(null);
            }
            if (socketsMap != null && socketsMap.size() > 0) {
                LogUtils.e("closeVideo--size=" + socketsMap.size());
                String key = null;
                ReadVideoImplPro readVideo;
                for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
                    key = entry.getKey();
                    readVideo = entry.getValue();
                    // Each close is guarded on its own, so one failing reader does not stop the
                    // others from closing.
                    try {
                        if (readVideo != null) {
                            readVideo.close();
                        }
                        LogUtils.e("closeVideo-------key--------------videoSize----index-->" + key + "---" + readVideo.isWhileVideo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("err----------->" + e.getMessage());
                    }
                }
            }
            socketsMap.clear();
            if (readAudio != null) {
                readAudio.close();
                readAudio = null;
            }
            if (mAudioTrackPlay != null) {
                mAudioTrackPlay.close();
            }
            for (PlaySurfaceView view : mPlaySurfaceViews) {
                view.setVisibility(View.GONE);
            }
            // The renderers are released only after the delay, which gives reader threads time to
            // see isWhileVideo false and stop decoding.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFrameRender != null) {
                        mFrameRender.release();
                    }
                    if (mFrameRender1 != null) {
                        mFrameRender1.release();
                    }
                    if (mFrameRender2 != null) {
                        mFrameRender2.release();
                    }
                    if (mFrameRender3 != null) {
                        mFrameRender3.release();
                    }
                    dismissProgressDialog();
                    getActivity().finish();
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Also unregistered in onStop. The call here runs again at destroy time.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The index is not sent. The same request goes out for each channel, and replies are matched
     * to channels by arrival order in onMessageEvent. No request is made if the fragment is not
     * attached to an activity.
     */
    void startVideo(int index) {
        VideoActivityTest videoActivityTest = (VideoActivityTest) getActivity();
        byte[] serviceType = Utils.sendServerByte(1, 10005);
        if (null != videoActivityTest) {
            videoActivityTest.sendMes(serviceType);
        }
    }

    /**
     * Reschedules itself every 2 s, calling playChm with the saved event for channels 1, 2 and 3.
     * For example, the first run sets playIndex to 1; the fourth run sets it to 4 and removes the
     * run it had just posted, which ends the loop. event must be set before the first run.
     */
    void play() {
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
                playIndex++;
                LogUtils.e("playIndex-->" + playIndex);
                if (playIndex < 4) {
                    // Uses the address from the last CONNECT_VIDEO event, so that event must
                    // already have arrived.
                    playChm(event.getIp(), event.getPort(), event.getLinkId(), playIndex);
                } else {
                    timeHandler.removeCallbacksAndMessages(null);
                }

            }
        }, 2000);
    }

    /**
     * Runs on the main thread. 500 and 400 are handled, and the event is kept for play(); 200 with
     * tag 22 is VideoSocket's sound address, handed to initAudio.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        // Closes the waiting dialog that was opened by pause or record.
        if (event.getEvent() == Const.CONNECT_VIDEO) {
            dismissProgressDialog();
            this.event = event;
            // 500 events are handed to channels in arrival order: first channel 0, then 1, 2 and
            // 3. A fifth or later 500 event opens nothing until onPlay(false) resets indexVideo.
            if (indexVideo == 0) {
                initVideo(event, indexVideo);
            } else if (indexVideo == 1) {
                initVideo2(event, indexVideo);
            } else if (indexVideo == 2) {
                initVideo3(event, indexVideo);
            } else if (indexVideo == 3) {
                initVideo4(event, indexVideo);
            }
            // Counts every CONNECT_VIDEO event, including those past the fourth that open nothing.
            indexVideo++;
        } else if (event.getEvent() == Const.ERR) {
            LogUtils.e(getResources().getString(R.string.videoErr));
        } else if (event.getEvent() == 200 && event.getIndex() == 22) {
            // audioIndex was set by playAudio just before its request, so the sound opens on the
            // channel that was highlighted then.
            initAudio(event, audioIndex);
        }
    }

    /**
     * Opens a VideoPlays stream for channel chm. Its frames hide that channel's spinner and, while
     * that channel is recording, are added to frameFiles.
     */
    public void playChm(String ip, int port, int linkId, int chm) {
        new VideoPlays(clientID, ip, port, deviceId, linkId, chm) {
            @Override
            public void onResult(final int index, final byte[] result) {
                LogUtils.e(index + "--playChm  playChm  playChm-->" + result.length);
                // The returned holder is not used.
                mPlaySurfaceViews.get(index).getSurfaceHolder();
                setLoading(index);
                if (recChannel == index) {
                    frameFiles.add(result);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onReadErrPlay(final String mes, Socket socket) {

            }

            @Override
            public void onCreatePlay(String mes, Socket socket) {
                // Keeps the open player in plays once its connection is made.
                plays.add(this);
            }
        };
    }

    /**
     * The reader is built on a new thread. readAudio is set in onCreate, so it stays null until
     * the connection is made.
     */
    void initAudio(final MessageEvent event, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ReadAudioImpl(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onReceive(byte[] result, int type) {
                            // Stamped on each packet. videoConnects() reopens the sound after a
                            // long gap between packets.
                            mAudioTime = new Date();
                            LogUtils.e(type + "===result audio--->" + Utils.bytesToHex(result, 50) + "---length--->" + result.length);
                            if (mAudioTrackPlay == null) {
                                mAudioTrackPlay = AudioTrackPlay.getInstance();
                            }
                            // Packets pass straight to AudioTrackPlay, and only null or empty ones
                            // are skipped.
                            if (mAudioTrackPlay != null && (result != null && result.length > 0)) {
                                mAudioTrackPlay.playAudio(Utils.subBytes(result, 4, result.length - 4), type);
                            }
                        }

                        @Override
                        public void onCreate(String mes, Socket socket) {
                            readAudio = this;
                        }

                        @Override
                        public void onCreateErr(String mes, Socket socket) {

                        }

                        @Override
                        public void onReadErr(String mes, Socket socket) {

                        }
                    };

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }


    /**
     * Channel 0 reader, run on the shared thread pool. The three that follow have the same
     * callbacks but fixed channel numbers 1, 2 and 3.
     */
    void initVideo(MessageEvent event, final int index) {
        ReadVideoImplPro readVideo;
        try {
            readVideo = new ReadVideoImplPro(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                @Override
                public void onReceive(byte[] head, byte[] result, int type) {
                    setLoading(index);
                    // recChannel is checked on this reader thread, so recording begins with the
                    // next frame after onRec(true) sets it.
                    if (recChannel == 0) {
                        recStreamType = type;
                        frameFiles.add(result);
                    }
                    mapVideos.put("0", result);
                    videoConnects.put(String.valueOf(index), new VideoConnect(new Date(), index, 0));
                    // Built on the first frame from mHolder, which the surface callback must have
                    // set. Type 99 selects mode 2 and other types select mode 1, and the mode
                    // stays fixed for this renderer's life.
                    if (mFrameRender == null) {
                        mFrameRender = new FrameRender(mHolder.getSurface(), (type == 99 ? 2 : 1));
                    }
                    // While paused, frames still update mapVideos and videoConnects but are not
                    // decoded.
                    if (isWhileVideo && mFrameRender != null) {
                        mFrameRender.decodeStream(result, result.length);
                    }

                }

                @Override
                public void onCreate(String status, Socket socket) {
                    // Shows the spinner on connect. The first frame hides it again.
                    setLoadingVis(index);
                    LogUtils.e("onCreate initVideo");
                    putVideos(index, this);
                }

                @Override
                public void onCreateErr(String status, Socket socket) {
                    LogUtils.e("err video=" + status);
                    // Only channel 0 sets Const.isIpLogin on a failed connection.
                    Const.isIpLogin = true;
                    setLoading(index, status);
                    // Dropping the entry keeps heartbeats from going to a failed reader.
                    removeSockets(this, index);
                }

                @Override
                public void onReadErr(String mes, Socket socket) {
                    LogUtils.e("err video mes=" + mes);
                    setLoading(index, mes);
                    removeSockets(this, index);
                }
            };
            ThreadPoolManager.getInstance().execute(readVideo);
        } catch (Exception e) {
            LogUtils.e("err read " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The key is the channel number as a string, for example 2 becomes "2", which matches the keys
     * used in videoConnects().
     */
    void putVideos(int key, ReadVideoImplPro video) {
        LogUtils.e("addVideos---key---->" + key);
        socketsMap.put(key + "", video);
    }

    /**
     * Removes by channel key only. The passed reader is not compared to the stored one.
     */
    void removeSockets(ReadVideoImplPro video, int ch) {
        LogUtils.e("closeVideo---------removeSockets--------remove-------------------------->" + ch);
        socketsMap.remove(ch + "");
    }


    /**
     * Posted through mHandler because reader threads call it. The bar is hidden only if it is
     * visible, so repeated calls for every frame change nothing.
     */
    void setLoading(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does the same as setLoading(index). The message is not shown.
     */
    void setLoading(final int index, String mes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the channel's spinner again only if it was GONE.
     */
    void setLoadingVis(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(index);
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    void initVideo2(MessageEvent event, final int index) {
        ReadVideoImplPro readVideo;
        try {
            readVideo = new ReadVideoImplPro(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                @Override
                public void onReceive(byte[] head, byte[] result, int type) {
                    // Uses fixed channel 1 for views and keys. index equals 1 here because
                    // onMessageEvent calls this method when indexVideo is 1.
                    setLoading(1);
                    mapVideos.put("1", result);
                    if (recChannel == 1) {
                        recStreamType = type;
                        frameFiles.add(result);
                    }
                    videoConnects.put("1", new VideoConnect(new Date(), 1, 0));
                    if (mFrameRender1 == null) {
                        // Needs mHolder1 from surface 2's callback before the first frame arrives.
                        mFrameRender1 = new FrameRender(mHolder1.getSurface(), (type == 99 ? 2 : 1));
                    }
                    if (isWhileVideo && mFrameRender1 != null) {
                        mFrameRender1.decodeStream(result, result.length);
                    }

                }

                @Override
                public void onCreate(String status, Socket socket) {
                    setLoadingVis(1);
                    putVideos(index, this);
                }

                @Override
                public void onCreateErr(String status, Socket socket) {
                    setLoading(1, status);
                    removeSockets(this, index);
                }

                @Override
                public void onReadErr(String mes, Socket socket) {
                    setLoading(1, mes);
                    removeSockets(this, index);
                }
            };
            ThreadPoolManager.getInstance().execute(readVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initVideo3(MessageEvent event, final int index) {
        ReadVideoImplPro readVideo;
        try {
            readVideo = new ReadVideoImplPro(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {
                @Override
                public void onReceive(byte[] head, byte[] result, int type) {
                    setLoading(2);
                    if (recChannel == 2) {
                        recStreamType = type;
                        frameFiles.add(result);
                    }
                    mapVideos.put("2", result);
                    videoConnects.put("2", new VideoConnect(new Date(), 2, 0));
                    if (mFrameRender2 == null) {
                        mFrameRender2 = new FrameRender(mHolder2.getSurface(), (type == 99 ? 2 : 1));
                    }
                    if (isWhileVideo && mFrameRender2 != null) {
                        mFrameRender2.decodeStream(result, result.length);
                    }
                }

                @Override
                public void onCreate(String status, Socket socket) {
                    setLoadingVis(2);
                    putVideos(index, this);
                }

                @Override
                public void onCreateErr(String status, Socket socket) {
                    setLoading(2, status);
                    removeSockets(this, index);
                }

                @Override
                public void onReadErr(String mes, Socket socket) {
                    setLoading(2, mes);
                    removeSockets(this, index);
                }
            };
            ThreadPoolManager.getInstance().execute(readVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initVideo4(MessageEvent event, final int index) {
        ReadVideoImplPro readVideo;
        try {
            readVideo = new ReadVideoImplPro(event.getIp(), event.getPort(), clientID, deviceId, index, event.getLinkId(), index) {

                @Override
                public void onReceive(byte[] head, byte[] result, int type) {
                    setLoading(3);
                    if (recChannel == 3) {
                        recStreamType = type;
                        frameFiles.add(result);
                    }
                    mapVideos.put("3", result);
                    videoConnects.put("3", new VideoConnect(new Date(), 3, 0));
                    if (mFrameRender3 == null) {
                        mFrameRender3 = new FrameRender(mHolder3.getSurface(), (type == 99 ? 2 : 1));
                    }
                    if (isWhileVideo && mFrameRender3 != null) {
                        mFrameRender3.decodeStream(result, result.length);
                    }

                }

                @Override
                public void onCreate(String status, Socket socket) {
                    setLoadingVis(3);
                    putVideos(index, this);
                }

                @Override
                public void onCreateErr(String status, Socket socket) {
                    setLoading(3, status);
                    removeSockets(this, index);
                }

                @Override
                public void onReadErr(String mes, Socket socket) {
                    setLoading(3, mes);
                    removeSockets(this, index);
                }
            };
            ThreadPoolManager.getInstance().execute(readVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four frames and labels, then marks the given pair with the bg_play background and
     * red text. The red text is what getCur() looks for.
     */
    void setBgFr(FrameLayout fr, TextView tv) {
        int colorRed = Color.parseColor("#FF4081");
        int colorWhite = Color.parseColor("#FFFFFF");
        for (FrameLayout layout : fr_sufs) {
            layout.setBackgroundResource(R.drawable.bg_play_up);
        }
        for (TextView tv_ : TvNumbers) {
            tv_.setTextColor(colorWhite);
        }
        tv.setTextColor(colorRed);
        fr.setBackgroundResource(R.drawable.bg_play);
        // Checked after the highlight moved, so getCur() gives the new channel, whose sound then plays.
        if (isPlay && audioIndex != getCur()) {
            onAudio(true);
        }
    }

    /**
     * Collapses the row to 2×2 pixels instead of using View.GONE, so the parent must be a
     * LinearLayout.
     */
    void setLinearLayoutGone(LinearLayout ll_video) {
        LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(2, 2);
        ll_video.setLayoutParams(llVideo);
    }

    /**
     * Gives the row full size with weight 1, so visible rows share the space equally.
     */
    void setLinearLayoutVisibility(LinearLayout ll_video) {
        LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llVideo.weight = 1.0f;
        ll_video.setLayoutParams(llVideo);
    }

    /**
     * Uses LinearLayout params, so each fr_suf frame must sit inside a LinearLayout.
     */
    void setFrameLayoutGone(FrameLayout fr_video) {
        LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(2, 2);
        fr_video.setLayoutParams(llVideo);
    }

    void setFrameLayoutVisibility(FrameLayout fr_video) {
        LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_fr_suf.weight = 1.0f;
        fr_video.setLayoutParams(ll_fr_suf);
    }

    /**
     * Shows one channel full size. It collapses the other row and the other frame in the same row,
     * gives the chosen frame weight 1, and sizes it with the current ratio type. Channels 0 and 1
     * share ll_video; channels 2 and 3 share ll_video2.
     */
    public void setVideoVisibility(int pos) {
        gestureIndex = pos;
        switch (pos) {
            case 0:
                setLinearLayoutGone(ll_video2);
                setFrameLayoutGone(fr_sufs.get(1));
                setLinearLayoutVisibility(ll_video);
                setFrameLayoutVisibility(fr_sufs.get(0));
                setWh(fl_videos.get(0), typeFlag);
                break;
            case 1:
                setLinearLayoutGone(ll_video2);
                setFrameLayoutGone(fr_sufs.get(0));
                setLinearLayoutVisibility(ll_video);
                setFrameLayoutVisibility(fr_sufs.get(1));
                setWh(fl_videos.get(1), typeFlag);
                break;
            case 2:
                setLinearLayoutGone(ll_video);
                setFrameLayoutGone(fr_sufs.get(3));
                setLinearLayoutVisibility(ll_video2);
                setFrameLayoutVisibility(fr_sufs.get(2));
                setWh(fl_videos.get(2), typeFlag);
                break;
            case 3:
                setLinearLayoutGone(ll_video);
                setFrameLayoutGone(fr_sufs.get(2));
                setLinearLayoutVisibility(ll_video2);
                setFrameLayoutVisibility(fr_sufs.get(3));
                setWh(fl_videos.get(3), typeFlag);
                break;
        }
    }

    /**
     * Returns to the grid: both rows and all four frames get weight 1 again.
     */
    void initVideo() {
        setLinearLayoutVisibility(ll_video);
        setLinearLayoutVisibility(ll_video2);
        setFrameLayoutVisibility(fr_sufs.get(0));
        setFrameLayoutVisibility(fr_sufs.get(1));
        setFrameLayoutVisibility(fr_sufs.get(2));
        setFrameLayoutVisibility(fr_sufs.get(3));
    }

    /**
     * PopuClickListener tells taps from double taps on each frame. A tap highlights that channel.
     * A double tap switches between the grid and that channel alone.
     */
    void onClickTwo() {
        fr_sufs.get(0).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(0);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                // isOnclick is flipped before setWh runs, because setWh reads it to pick the
                // single-channel size and tells the activity the new state.
                if (isOnclick) {
                    isOnclick = false;
                    setVideoVisibility(0);
                } else {
                    isOnclick = true;
                    initVideo();
                }
                setWh(fl_videos.get(0), typeFlag);
            }
        }));
        fr_sufs.get(1).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(1);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                if (isOnclick) {
                    isOnclick = false;
                    setVideoVisibility(1);
                } else {
                    isOnclick = true;
                    initVideo();
                }
                setWh(fl_videos.get(1), typeFlag);
            }
        }));
        fr_sufs.get(2).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(2);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                if (isOnclick) {
                    isOnclick = false;
                    setVideoVisibility(2);
                } else {
                    isOnclick = true;
                    initVideo();
                }
                setWh(fl_videos.get(2), typeFlag);
            }
        }));
        fr_sufs.get(3).setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                selectVideo(3);
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                if (isOnclick) {
                    isOnclick = false;
                    setVideoVisibility(3);
                } else {
                    isOnclick = true;
                    initVideo();
                }
                setWh(fl_videos.get(3), typeFlag);
            }
        }));
    }

    /**
     * The highlight stays fixed while a channel records. For example, with recChannel 2 the toast
     * reads "CH3 recording,Please stop CH3".
     */
    void selectVideo(int selectIndex) {
        if (recChannel == -1) {
            setBgFr(fr_sufs.get(selectIndex), TvNumbers.get(selectIndex));
        } else {
            showToast("CH" + (recChannel + 1) + " recording,Please stop CH" + (recChannel + 1));
        }
    }

    /**
     * Each run sends code 30006 to every open reader and posts the next run 20 s later. The loop
     * stops only when onStopPlay clears osTimeConnect.
     */
    public void videoHeartbeat() {
        osTimeConnect.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCode(30006);
                videoHeartbeat();
            }
        }, 20000L);
    }

    /**
     * Runs on the main thread and goes through the readers in socketsMap at that moment.
     */
    public void sendCode(int code) {
        for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
            entry.getValue().sendHeartBeat(code);
        }
    }

    /**
     * Every 12 s it checks each channel's last-frame time. A channel with a gap of 11 or more is
     * given a fresh time, its reader is closed if the index passes the check, and a new stream is
     * requested. The sound is reopened after a similar gap. The method posts itself again each
     * time.
     */
    public void videoConnects() {
        try {
            osTimeConnect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped while paused or stopped, because isWhileVideo is false then.
                    if (videoConnects != null && videoConnects.size() > 0 && isWhileVideo) {
                        for (String key : videoConnects.keySet()) {
                            LogUtils.e(key + "=connectVideo=" + videoConnects.get(key).toString());
                            VideoConnect videoConnect = videoConnects.get(key);
                            if (Utils.calLastedTime(videoConnect.date) >= 11) {
                                // The time is refreshed before reconnecting, so the same channel
                                // is not retried on the next 12-second pass.
                                videoConnect.date = new Date();
                                LogUtils.e("=connectVideo=重连通道=" + videoConnect.index);
                                // The index must be below the number of open readers. For example,
                                // with 2 readers open, channels 0 and 1 are closed but channel 3
                                // is not, although startVideo is still called for it.
                                if (socketsMap != null && socketsMap.size() > 0 && (socketsMap.size() - 1) >= videoConnect.index) {
                                    ReadVideoImplPro read = socketsMap.get(videoConnect.index + "");
                                    if (read != null) {
                                        read.close();
                                        socketsMap.remove(videoConnect.index + "");
                                    }
                                }
                                startVideo(videoConnect.index);
                            }
                        }
                    }
                    // Reopens the sound on the highlighted channel through playAudio, which first
                    // closes the old reader.
                    if (readAudio != null && Utils.calLastedTime(mAudioTime) >= 11) {
                        playAudio();
                    }
                    // Posts the next check on osTimeConnect, so onStopPlay's
                    // removeCallbacksAndMessages ends this loop as well.
                    videoConnects();
                }
            }, 1000L * 12);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("=connectVideo=err=" + e.getMessage());
        }

    }
}
