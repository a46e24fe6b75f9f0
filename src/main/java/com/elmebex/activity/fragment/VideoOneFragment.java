/*
 * Plays one device's live video and sound and handles snapshots, recording, push-to-talk and
 * shutdown for the host VideoActivityOne. When the surface callback fires, an H.264 decoder is
 * bound to the surface and the activity is asked for video. A connect event from EventBus then
 * opens a picture stream on the thread pool, and its packets feed onFrame, the snapshot map and
 * the recording buffer. The OnStatusListener callbacks, a sound stream decoded from G.711 A-law
 * and a 20-second heartbeat all go through the shared socketsMap. mMediaCodec stays null until the
 * surface callback runs, so onFrame depends on it having fired first.
 */
package com.elmebex.activity.fragment;

import android.Manifest;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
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

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.PlaySurfaceView;
import com.elmebex.activity.VideoActivityOne;
import com.elmebex.bean.MessageEvent;
import com.elmebex.bean.VideoConnect;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.common.BaseFragment;
import com.elmebex.common.G711Code;
import com.elmebex.common.MyAudioTrack;
import com.elmebex.common.ReadAudioImpl;
import com.elmebex.common.ReadVideoImplPro;
import com.elmebex.common.ReadVoiceImpl;
import com.elmebex.common.RecDialog;
import com.elmebex.common.ThreadPoolManager;
import com.elmebex.common.VoiceTouchListener;
import com.elmebex.common.WjApplication;
import com.elmebex.service.HeadProtoBuf;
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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

import tlcsprotobuf.TlcsProtobuf;

/**
 * 单画面视频播放
 */

public class VideoOneFragment extends BaseFragment implements BaseFragment.OnStatusListener {

    @BindView(R.id.ll_video)
    LinearLayout ll_video;
    @BindViews(R.id.fl_video1)
    List<FrameLayout> fl_videos;
    @BindViews(R.id.fr_suf1)
    List<FrameLayout> fr_sufs;
    @BindViews(R.id.videoPlay1)
    List<PlaySurfaceView> mPlaySurfaceViews;
    @BindViews(R.id.TvNumber1)
    List<TextView> TvNumbers;
    @BindViews(R.id.pbVideo1)
    List<ProgressBar> mProgressBars;

    /**
     * Filled in onCreateView from getWh(): width and screenWidth take element 0 and height takes
     * element 1. setWh uses width for the square layout and height for the reduced one.
     */
    int width;
    int height;

    int screenWidth;
    /**
     * Open streams keyed by the channel number given to their constructor, as a string: "88" for
     * the picture stream from initVideo and "99" for the sound stream from initAudioPlay.
     * Heartbeats, onPlay(false) and onStopPlay all iterate this map, so a stream that is missing
     * here is neither kept alive nor closed.
     */
    Map<String, ReadVideoImplPro> socketsMap = new HashMap<>();
    /**
     * Latest packet per channel, "0" for picture and "3" for sound. onScr and onRec check the
     * current channel's key here before they act.
     */
    Map<String, byte[]> mapVideos = new HashMap<>();
    /**
     * Frames gathered while recording. The stream threads append to it while recChannel matches,
     * and onRec(false) writes it out and clears it.
     */
    ArrayList<byte[]> frameFiles = new ArrayList<byte[]>();
    int index = 0;

    Handler mHandler = new Handler();


    int gestureIndex = 0;


    boolean isWhileAudio = false;

    boolean isPlay = false;

    int audioIndex = 0;

    MyAudioTrack mPlayer;

    RecDialog mRecDialog;

    int videoPort;
    String clientID;

    /**
     * Stores deviceId and index straight into fields. index is later passed as the channel to the
     * talk connection in initVoice.
     */
    public static VideoOneFragment newInstance(String deviceId, int index) {
        VideoOneFragment fragmentVideo = new VideoOneFragment();
        fragmentVideo.deviceId = deviceId;
        fragmentVideo.index = index;
        return fragmentVideo;
    }

    String deviceId;

    /**
     * -1 means no recording. 0 makes the picture stream buffer its packets, and 3 makes the sound
     * stream buffer its packets.
     */
    int recChannel = -1;

    /**
     * Address, port and link id from the last connect event. initAudioPlay reuses them, so before
     * any such event the sound stream is built with "" and 0.
     */
    String ipVideo = "";

    int linkId = 0;
    WjApplication mWjApplication;
    boolean isOnclick = true;

    /**
     * Time of the last packet per channel, written by each stream's onReceive.
     */
    Map<String, VideoConnect> videoConnects = new HashMap<>();
    Handler osTimeConnect = new Handler();
    String title;
    boolean isVoice;
    String MIME_TYPE = "video/avc";
    int VIDEO_WIDTH = 928;
    int VIDEO_HEIGHT = 576;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_video_one, container, false);
        ButterKnife.bind(this, mView);
        int[] wh = getWh();
        width = wh[0];
        height = wh[1];
        screenWidth = wh[0];
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
        }
        // The heartbeat is scheduled before any stream exists, so sendCode iterates an empty map
        // until initVideo's stream registers itself.
        videoHeartbeat();
        // initView only installs the surface callback. Decoding cannot start until that callback
        // has created mMediaCodec.
        initView(true);
        mPlayer = new MyAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT); // G.711 A-law decodes to 8 kHz samples
        mPlayer.init();


        return mView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Installs the surface callback that sets up decoding and requests video, then sizes every
     * frame layout in the half-screen mode. onPlay(true) calls it again, which replaces the
     * callback on the same view.
     */
    public void initView(boolean isFirst) {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        mWjApplication = WjApplication.getInstance();
        PlaySurfaceView surfaceView = this.mPlaySurfaceViews.get(0);


        surfaceView.setCall(new PlaySurfaceView.callBack() {
            @Override
            public void callBackSurface(SurfaceHolder surHolder) {


                // The holder must be stored before initMediaCodec, because the decoder is
                // configured to render onto mHolder's surface.
                mHolder = surHolder;
                initMediaCodec();

                startVideo(0); //默认单一个画面点击图片不会刷新，要启动视频播放线程。

            }


        });
        setBgFr(fr_sufs.get(0), TvNumbers.get(0));
        for (FrameLayout fr : fl_videos) {
            setWh(fr, 1);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d("onStart");
        EventBus.getDefault().register(VideoOneFragment.this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(VideoOneFragment.this);
        super.onStop();

    }

    /**
     * Scans the number labels for the first one drawn in #FF4081 and returns its position, or the
     * list size when none matches. With the single label here the result is 0 when the label is
     * highlighted and 1 otherwise, and no packet is ever stored under "1".
     */
    public int getCur() {
        int cur = 0;
        int red = Color.parseColor("#FF4081");
        for (TextView tv : TvNumbers) {
            if (tv.getCurrentTextColor() == red) {
                break;
            }
            cur++;
        }
        return cur;
    }

    @Override
    public void onScr() {
        final int cur = getCur();
        LogUtils.e( cur+ "==onScr=red="+Color.parseColor("#FF4081"));
        // A snapshot needs a packet that has already arrived for the current channel.
        if (mapVideos.get(String.valueOf(cur)) != null) {
            final byte[] scr = mapVideos.get(String.valueOf(cur));
            scrPhoto(cur, scr);
        } else
            showToast("Screenshot null");
    }


    void scrPhoto(final int indexPage, final byte[] scr) {
        // The frame is saved only once the storage and phone-state permissions are all granted. A
        // refusal shows the same toast as a missing frame.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    // mkdirs also creates any missing parent folders of this fixed path.
                    File path = new File("/storage/emulated/0/tl/photo/");
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    scrPhoto(indexPage, scr, path);

                } else {
                    showToast("Screenshot null");
                }
            }
        });

    }

    void scrPhoto(int indexPage, byte[] scr, File path) {
        showToast(R.string.scrPhoto);
        // Only channel 0 is turned into a picture. The file is named by the current time in
        // milliseconds with a .jpeg extension.
        if (indexPage == 0) {
            mFrameRender.decode_image(scr, scr.length, path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
        }
    }

    /**
     * Starting remembers the current channel in recChannel, which turns on frame buffering. Stopping
     * resets recChannel to -1 first so no new frames are appended, then writes every buffered frame to
     * its own numbered file.
     */
    @Override
    public void onRec(final boolean isRecFlag) {
        int cur = getCur();
        // Recording needs a packet for the current channel. getCur returns 1 when no label is
        // highlighted, and "1" is never filled, so an unhighlighted view ends in the recStatus
        // toast.
        if (mapVideos.get(String.valueOf(cur)) != null) {
            if (isRecFlag) {
                recChannel = getCur();
                TvNumbers.get(recChannel).setText(String.format(getString(R.string.rec), recChannel + 1 + ""));
            } else {
                // The label is reset while recChannel still names it. Setting recChannel to -1
                // afterwards stops the stream threads from appending.
                TvNumbers.get(recChannel).setText("CH" + (recChannel + 1));
                recChannel = -1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                int i = 0;

                //h264文件夹
                File file = new File(Utils.getSDPath() + "/tl/video/" + title + "#tl#" + Utils.getTime(new Date(), "MM-dd-HH-mm-ss"));
                if (!file.exists())
                    file.mkdirs();

                // Each frame becomes its own file, numbered from 0. A failed write is logged and i
                // is not advanced, so the next frame reuses that number.
                for (byte[] bs : frameFiles) {
                    try {
                        writeBytesToFile(file, bs, i);
                        i++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // A handler created here clears the buffer and closes the dialog one second after
                // the files are written.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameFiles.clear();
                        dismissProgressDialog();

                    }
                }, 1000);
            }
        } else {
            showToast(getString(R.string.recStatus));
        }
    }

    /**
     * @param f 文件夹路径
     * @param i 文件名
     * @throws IOException
     */
    public void writeBytesToFile(File f, byte[] bs, int i) throws IOException {
        // Bytes are copied in 1024-byte chunks, so a 2500-byte frame is written as 1024, 1024 and
        // 452 bytes. The name follows the index, so the third frame lands in 2.h264 inside f.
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

    @Override
    public void onPlay(boolean isVideoPlay) {

        // true shows the surfaces, lets onFrame run again and reinstalls the surface callback that
        // requests a stream again.
        if (isVideoPlay) {
            surFace(true);
            isWhileVideo = true;
            initView(false);
        } else {
            showProgressDialog();
            try {

                // Clearing the flag first keeps the stream threads from handing packets to the
                // decoder while their streams are being closed.
                isWhileVideo = false;
                if (socketsMap != null && socketsMap.size() > 0) {
                    LogUtils.e("closeVideo----size--=" + socketsMap.size());
                    for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
                        ReadVideoImplPro readVideo = entry.getValue();
                        if (readVideo != null)
                            readVideo.close();
                    }
                    socketsMap.clear();
                }
                if (readAudio != null) {
                    readAudio.close();
                    readAudio = null;
                }
                if (mapVideos != null)
                    mapVideos.clear();
                indexVideo = 0; // so the 500 that play brings opens the stream again
            }catch (Exception e){
                e.printStackTrace();
            }

            // The surfaces are hidden 2.5 s later while the progress dialog stays up. onStopPlay
            // cancels this pending task along with everything else on mHandler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    surFace(false);
                    dismissProgressDialog();
                }
            }, 2500);
        }

    }

    void surFace(boolean isV) {
        for (PlaySurfaceView psv : mPlaySurfaceViews) {
            psv.setVisibility(isV ? View.VISIBLE : View.INVISIBLE);
        }
    }

    ReadAudioImpl readAudio;

    @Override
    public void onAudio(boolean isPlay) {
        // Sound playback runs only on Android 5.0 and later; older systems just get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("audio", "audioPlay" + isPlay);
            //带声音2选1
            if (isPlay) {
                Log.e("audio", "audioPaly");
                initAudioPlay(99);
            }
            else {
                if (readAudio != null) {
                    readAudio.close();
                }
                // The sound stream is the one initAudioPlay(99) opened under key 99.
                if (socketsMap.get("99") != null) {
                    socketsMap.remove("99").close();
                }
            }
        } else {
            showToast("system version is below 5.0");
        }

    }

    /**
     * Runs on each press of the talk button. The recorder is switched through setVoice only after
     * the storage and microphone permissions are granted, and nothing happens on a refusal.
     */
    public void playVoice() {

        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    mRecDialog.setVoice(isVoice, readVoice);
                }
            }
        });
    }

    /**
     * index 0 makes the frame square at screen width. index 1 sets height/2 - 200, so on a
     * 1920-pixel-high screen the player is 760 pixels tall; any other value keeps WRAP_CONTENT.
     * The cast means the host activity must be VideoActivityOne.
     */
    void setWh(FrameLayout fr, int index) {

        FrameLayout.LayoutParams llVideo2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llVideo2.gravity = Gravity.CENTER;
        if (index == 0) {
            llVideo2.height = width;

        } else if (index == 1) {
            llVideo2.height = height / 2 - 200;//整个播放器的高度
        }
        Log.e("setWh", index + "-" + llVideo2.height);
        fr.setLayoutParams(llVideo2);

        VideoActivityOne videoActivityOne = (VideoActivityOne) getActivity();
        videoActivityOne.setVis(isOnclick);
    }

    int typeFlag = 1;

    /**
     * Stores the mode so that setVideoVisibility can apply it again, then resizes every frame
     * layout.
     */
    @Override
    public void onRationChanged(int type) {
        //size flag
        typeFlag = type;
        for (FrameLayout fr : fl_videos) {
            setWh(fr, type);
        }
    }

    ReadVoiceImpl readVoice = null;

    @Override
    public void onVoice(int status) {

        // The talk connection is reused between dialogs. It is opened again only after the
        // previous dialog's dismiss has closed it and set readVoice to null.
        if (readVoice == null) {
            initVoice();
        }
        // A new dialog is built on every call. Press and release toggle isVoice, and the press
        // path goes through the permission check in playVoice first.
        mRecDialog = new RecDialog(getActivity(), new VoiceTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                isVoice = false;
                if (readVoice != null) {
                    readVoice.close();
                }
                readVoice = null;
            }
        });
        mRecDialog.show();
    }

    /**
     * Connects the talk channel on a new thread, using the server address and port saved in
     * preferences. A missing or non-numeric port makes Integer.valueOf throw, and the catch only
     * logs it.
     */
    public void initVoice() {
        clientID = PreferencesUtils.getString(getActivity(), "ClientID");
        String ip = PreferencesUtils.getString(getActivity(), "ip");
        String port = PreferencesUtils.getString(getActivity(), "port");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("audio init");
                try {
                    new ReadVoiceImpl(ip, Integer.valueOf(port), clientID, deviceId, index, 0, index) {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void onReceive(byte[] head, byte[] result, int type) {

                            Log.e(getClass().getName(), type + "===result audio--->" + Utils.bytesToHex(result, 50));
                        }

                        @Override
                        public void onCreate(String status, Socket socket) {
                            // readVoice is assigned only here, so until the connection reports
                            // success the talk dialog passes null to setVoice.
                            readVoice = this;
                        }

                        @Override
                        public void onCreateErr(String status, Socket socket) {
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

    /**
     * Builds a text request for this device, then puts in front of it a header carrying code 10008
     * and the body length, and hands the joined bytes to sendMes.
     */
    public void sendTts(String tts) {
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        TlcsProtobuf.SetTextIssuedRequest.Builder ttsItem = TlcsProtobuf.SetTextIssuedRequest.newBuilder();
        TlcsProtobuf.TextIssuedContent.Builder item = TlcsProtobuf.TextIssuedContent.newBuilder();
        item.setDeviceId(deviceId);
        item.setTextContent(tts);

        List list = new ArrayList();
        // Text marks 2 and 3 are attached to every text sent.
        list.add(2);
        list.add(3);
        item.addAllTextMark(list);

        ttsItem.addTextIssuedCont(item);

        byte[] body = ttsItem.build().toByteArray();

        headProtoBuf.code.set(10008L);
        headProtoBuf.length.set(body.length);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        byte[] ttsByte = Utils.byteMerger(tempHead, body);

        sendMes(ttsByte);

    }


    @Override
    public void onStopPlay() {
        // Tears the screen down. It sends a stop text, cancels the heartbeat and pending
        // main-thread tasks, and closes the streams and players. The activity is finished one
        // second later.
        LogUtils.e("onDestroyTest--->onStopPlay");
        sendTts("{\"code\":\"500\",\"content\":\"stopVideo\"}");
        showProgressDialog();
        try {
            isWhileVideo = false;

            // Removing all callbacks ends the self-rescheduling heartbeat chain; otherwise
            // videoHeartbeat keeps posting every 20 s.
            if(osTimeConnect!=null)
            osTimeConnect.removeCallbacksAndMessages(null);
            if(mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
            if (socketsMap != null && socketsMap.size() > 0) {
                for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
                    String mapKey = entry.getKey();
                    final ReadVideoImplPro readVideo = entry.getValue();
                    try {
                        if (readVideo != null)
                            readVideo.close();
                        LogUtils.e("closeVideo-------key--------------videoSize----index-->" + mapKey + "---" + readVideo.isWhileVideo);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("err----------->" + e.getMessage());
                    }
                }
                // Pending pool tasks are dropped only when at least one stream was open.
                ThreadPoolManager.getInstance().removeAll();

            }
            socketsMap.clear();

            if (mAudioTrackPlay != null)
                mAudioTrackPlay.close();

            if (mPlayer != null)
                mPlayer.release();

            for (PlaySurfaceView psv : mPlaySurfaceViews) {
                psv.setVisibility(View.GONE);
            }
            // The progress dialog stays up for one second, then the renderer is released and the
            // activity finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFrameRender != null) {
                        mFrameRender.release();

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
        EventBus.getDefault().unregister(VideoOneFragment.this);
        // The decoder is released here rather than in onStopPlay, so it lives until the fragment
        // is destroyed.
        if (mMediaCodec != null)
            mMediaCodec.release();
        super.onDestroy();
    }

    void startVideo(int index) {
        VideoActivityOne videoActivityOne = ((VideoActivityOne) getActivity());
        // The request bytes built from 1 and 10005 go out through the activity's connection.
        // Nothing is sent while the fragment has no activity.
        byte[] serviceType = Utils.sendServerByte(1, 10005);
        if (videoActivityOne != null)
            videoActivityOne.sendMes(serviceType);


    }

    MessageEvent event;

    /**
     * Event 500 opens the stream only the first time after a start or onPlay(false), which resets
     * indexVideo; later 500 events just dismiss the dialog and store the event. Event 400 is only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //消息处理在主线程
    public void onMessageEvent(MessageEvent event) {
        if (event.getEvent() == Const.CONNECT_VIDEO) {
            dismissProgressDialog();
            this.event = event;
            if (indexVideo == 0) {
                // The picture stream is opened as channel 88, which becomes its key in socketsMap
                // and videoConnects.
                initVideo(event, 88);
            }
            indexVideo++;
        } else if (event.getEvent() == Const.ERR) {
            LogUtils.e(getResources().getString(R.string.videoErr));
        }
    }

    int indexVideo = 0;

    /**
     * Copies the connection details out of the event and runs a picture stream on the thread pool.
     * Its callbacks run on that stream's thread and reach views only by posting to mHandler.
     */
    void initVideo(MessageEvent event, int index) {
        try {
            ipVideo = event.getIp();
            videoPort = event.getPort();
            linkId = event.getLinkId();
            Log.e("videoplay", ipVideo + ":" + videoPort + "-linkId->" + linkId);
            ReadVideoImplPro video = new ReadVideoImplPro(ipVideo, videoPort, clientID, deviceId, index, linkId, index) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onReceive(byte[] head, byte[] result, int type) {
                    // Any packet type hides the progress bar, although only type 98 is decoded.
                    setLoading(index);

                    // Frames are buffered only while onRec has set recChannel to 0.
                    if (recChannel == 0)
                        frameFiles.add(result); //视频文件录制
                    // Overwritten by each packet, so a snapshot uses the most recent one.
                    mapVideos.put("0", result);

                    videoConnects.put(String.valueOf(index), new VideoConnect(new Date(), index, 0));

                    // isWhileVideo is volatile, so a pause set on the main thread is seen by this
                    // thread at once.
                    if (isWhileVideo && type == 98) {
                        onFrame(result, 0, result.length);

                    }
                }

                @Override
                public void onCreate(String status, Socket socket) {
                    // Shows the bar on connect and registers the stream so that heartbeats and
                    // closing reach it.
                    setLoadingVis(index);
                    putVideos(index, this);

                }

                @Override
                public void onCreateErr(String status, Socket socket) {
                    Log.e("err video=", "" + status);
                    Const.isIpLogin = true;

                    setLoading(index, status);
                    // Dropping the key stops heartbeats to the failed stream and keeps it out of
                    // later close loops.
                    removeSockets(this, index);
                }

                @Override
                public void onReadErr(String mes, Socket socket) {
                    Log.e("err video mes=", "" + mes);

                    setLoading(index, mes);
                    removeSockets(this, index);
                }
            };
            ThreadPoolManager.getInstance().execute(video);

        } catch (Exception e) {
            Log.e("err read ", "" + e.getMessage());
            e.printStackTrace();
        }

    }

    void putVideos(int key, ReadVideoImplPro video) {
        socketsMap.put("" + key, video);
    }

    void removeSockets(ReadVideoImplPro video, int ch) {
        Log.e("closeVideo", "---------removeSockets--------remove-------------------------->" + ch);
        socketsMap.remove(ch + "");
    }

    /**
     * Both overloads hide the first progress bar on the main thread, whatever the index.
     */
    void setLoading(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(0);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    void setLoading(final int index, String mes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(0);
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    void setLoadingVis(final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = mProgressBars.get(0);
                if (progressBar != null && progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    AudioTrackPlay mAudioTrackPlay = null;

    /**
     * Opens the sound stream as channel 99 with the connection details left by initVideo. Each
     * packet loses its first 4 bytes and is A-law decoded to one sample per byte, so a 164-byte
     * packet gives 160 samples, or 20 ms at 8 kHz.
     */
    void initAudioPlay(final int index) {
        try {
            ReadVideoImplPro video = new ReadVideoImplPro(ipVideo, videoPort, clientID, deviceId, index, linkId, index) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                public void onReceive(byte[] head, byte[] result, int type) {
                    if (recChannel == 3)
                        frameFiles.add(result); //视频文件录制
                    mapVideos.put("3", result);
                    videoConnects.put("3", new VideoConnect(new Date(), 3, 0));
                    // 去掉4字节头后按G711a解码为PCM播放
                    byte[] g711 = Utils.subBytes(result, 4, result.length - 4);
                    short[] pcm = new short[g711.length];
                    G711Code.G711aDecoder(pcm, g711, g711.length);

                    mPlayer.playAudioTrack(pcm, 0, pcm.length);

                }

                @Override
                public void onCreate(String status, Socket socket) {
                    // Only registration happens on connect, and failures are ignored, so a failed
                    // sound stream never enters socketsMap.
                    putVideos(index, this);

                }

                @Override
                public void onCreateErr(String status, Socket socket) {

                }

                @Override
                public void onReadErr(String mes, Socket socket) {

                }
            };
            ThreadPoolManager.getInstance().execute(video);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while isPlay is set. If the highlighted channel differs from audioIndex,
     * onAudio(true) opens the sound again.
     */
    void setBgFr(FrameLayout fs, TextView TvNumber) {
        if (isPlay) {
            if (audioIndex != getCur()) { //语音播放切换
                onAudio(true);
            }
        }

    }

    void setLinearLayoutVisibility(LinearLayout ll) {
        LinearLayout.LayoutParams llVideo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llVideo.weight = 1;
        ll.setLayoutParams(llVideo);
    }

    void setFrameLayoutVisibility(FrameLayout fl) {
        LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_fr_suf.weight = 1;
        fl.setLayoutParams(ll_fr_suf);
    }

    /**
     * Handles only position 0. The row and the first surface frame get weight 1, and the frame is
     * resized with the last mode from onRationChanged.
     */
    public void setVideoVisibility(int pos) {
        gestureIndex = pos;
        if (pos == 0) {

            setLinearLayoutVisibility(ll_video);
            setFrameLayoutVisibility(fr_sufs.get(0));
            setWh(fl_videos.get(0), typeFlag);


        }
    }

    /**
     * This overload without arguments resets the row and the first surface frame to weight 1 and
     * leaves their sizes alone.
     */
    void initVideo() {
        LinearLayout.LayoutParams llVideo1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llVideo1.weight = 1;
        ll_video.setLayoutParams(llVideo1);
        LinearLayout.LayoutParams ll_fr_suf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll_fr_suf.weight = 1;
        fr_sufs.get(0).setLayoutParams(ll_fr_suf);
    }

    public void videoHeartbeat() {

        // Posts itself again every 20 seconds and sends code 30006 to every open stream each time.
        // It stops only when osTimeConnect is cleared.
        osTimeConnect.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCode(30006);
                videoHeartbeat();
            }
        }, 20 * 1000);
    }

    public void sendCode(int code) {
        for (Map.Entry<String, ReadVideoImplPro> entry : socketsMap.entrySet()) {
            entry.getValue().sendHeartBeat(code);
        }
    }

    volatile boolean isWhileVideo = true;
    MediaCodec mMediaCodec;
    MediaFormat mediaFormat;
    /**
     * Amount added to the presentation time for each queued frame.
     */
    private static final int TIME_INTERVAL = 30;
    SurfaceHolder mHolder;
    SurfaceHolder mHolder1;
    FrameRender mFrameRender = null;
    FrameRender mFrameRender1 = null;
    FrameRender mFrameRender2 = null;
    /**
     * Field for the decoder configured in initMediaCodec; it is created only after the first surface
     * callback, so it stays null until the SurfaceView exists.
     */
    FrameRender mFrameRender3 = null;
    /**
     * Creates an H.264 decoder sized 928 by 576, binds it to the stored surface and starts it.
     * This must run before onFrame, which uses mMediaCodec directly.
     */
    void initMediaCodec() {  //解码
        try {
            mMediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("pqy", "MediaCodec decode IOException");
        }

        mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
        mMediaCodec.configure(mediaFormat, mHolder.getSurface(), null, 0);
        mMediaCodec.start();

    }

    /**
     * Count of frames queued so far; it drives the presentation time in onFrame.
     */
    int mCount = 0;

    /**
     * Feeds one encoded frame and renders whatever output is ready. It waits at most 100 µs for an
     * input buffer and returns false when none is free, so that frame is dropped.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean onFrame(byte[] buf, int offset, int length) {
        // Get input buffer index

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        //通过拿到的缓存去获取相应的下标，-1代表一直在等，0表示不需要等待，否则就是等待相对应的微秒后计算超时时间
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();

            inputBuffer.put(buf, offset, length);
            // Presentation time counts up by TIME_INTERVAL per frame. For example, the 10th frame
            // (mCount 9) is stamped 270. MediaCodec reads this value as microseconds.
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, mCount * TIME_INTERVAL, 0);
            mCount++;
        } else {
            return false;
        }

        // Get output buffer index
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Only the first output wait lasts 100 µs. Later rounds poll without waiting, so every
        // ready output is rendered before the method returns.
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 100);
        while (outputBufferIndex >= 0) {
            //If a valid surface was specified when configuring the codec,
            //passing true renders this output buffer to the surface.
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return true;
    }

}
