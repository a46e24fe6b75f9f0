/*
 * Plays back one recorded stream from a device in the passed list. It fetches the stream over a
 * socket, draws the video on a SurfaceView and can play audio, record to files and save snapshots.
 * Once the surface is created, initSocketPlay connects and sends a playback request.
 * onSocketReadResponse then sends video frames to a FrameRender and, when sound is on, audio
 * frames to AudioTrackPlay. When recording, both are also written to files under a per-session
 * folder. A popup over the surface holds the seek bar, device list, record, snapshot and sound
 * buttons. Seeking or picking another device disconnects and reconnects after a delay, and every
 * exit path goes through close.
 */
package com.elmebex.activity;

import SystemDep.TLMediaServer;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.activity.adapter.HistoryPlayAdapter;
import com.elmebex.activity.adapter.RecyclerViewAdapter;
import com.elmebex.bean.Devices;
import com.elmebex.bean.OkSendMes;
import com.elmebex.common.AudioTrackPlay;
import com.elmebex.common.BaseActivity;
import com.elmebex.common.PopuClickListener;
import com.elmebex.service.HeadProtoBuf;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;

import org.easydarwin.audio.AudioCodec;

import rx.functions.Action1;

/**
 * Full-screen playback screen. Socket callbacks, popup buttons and the heartbeat timer all read
 * and write the fields below directly, so they act as shared playback and recording state.
 */
public class VideoPLayActivity extends BaseActivity {

    @BindView(R.id.play_video1)
    SurfaceView mTestSurface1;
    @BindView(R.id.ll_Time)
    LinearLayout ll_Time;
    @BindView(R.id.tvTime)
    TextView tvTime;
    private SurfaceHolder mHolder1;
    Bundle mBundle;
    String deviceId, name,ip;
    int port, w, index;
    /**
     * Latest video frame received, kept so scrPhoto can decode it into a JPEG; it stays null until
     * the first frame arrives.
     */
    private byte[] videoData;
    /**
     * Created lazily on the first video frame, in a mode picked from that frame's type, and
     * released only in the delayed branch of close(true).
     */
    FrameRender mFrameRender;
    File file;
    String ClientID;
    Devices mDevices;
    List<Devices> devicesList;
    HistoryPlayAdapter titleAdapter;
    Handler timeOs = new Handler();
    long startTime, stopTime;//开始结束时间戳
    String title = "";
    /**
     * Shared player from AudioTrackPlay.getInstance(), fetched on the first audio frame that
     * arrives while sound is on.
     */
    AudioTrackPlay mAudioTrackPlay = null;
    /**
     * Current playback connection; it is replaced by each initSocketPlay call and disconnected
     * before every seek, device switch and close.
     */
    IConnectionManager managerHistory = null;
    ImageView iv_play;
    OutputStream outFile;
    OutputStream outFileAudio;
    SeekBar mSeekBar;
    //录像
    long timeRec = 0;
    /**
     * Elapsed recording time in milliseconds, measured from timeRec on each video frame and shown
     * in tvTime.
     */
    long recTime = 0;


    int linkId;
    int channelIndex;
    /**
     * Handle returned by AudioCodec.create; 0 means the codec has not been created yet, so
     * playAudio creates it on first use.
     */
    int hanleAudioCode = 0;
    AudioCodec mAudioCodec = null;
    AudioTrack audioTrack = null;
    int minBufferSize;
    /**
     * Sound switch. It starts false, so audio frames are dropped until the sound button is first
     * tapped; close also sets it false.
     */
    boolean isWhileAudio = false;

    boolean isFlag = true;

    /**
     * Popup content, inflated once and reused by every dialogShowList call, which only rebinds its
     * listeners.
     */
    View customView = null;
    PopupWindow popupwindow;

    /**
     * True while a recording is open. onSocketReadResponse checks it to decide whether to write
     * frames to disk.
     */
    boolean isRec = false;

    /**
     * Output format for playInModeStream: 8000 Hz, 16-bit, mono PCM, which is 16000 bytes per
     * second.
     */
    public static final int SAMPLE_RATE_INHZ = 8000;
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    TextView titleDialog;
    /**
     * Last seek bar position the user released; a device switch resets it to 0.
     */
    int loading = 0;

    @Override
    public int initLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initData() {
        w = getWh()[0];
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            channelIndex = mBundle.getInt("channelIndex");
            ip = mBundle.getString("ip");
            port = mBundle.getInt("port");
            linkId = mBundle.getInt("linkId");
            deviceId = mBundle.getString("devicesId");
            ClientID = PreferencesUtils.getString(this, "ClientID");
            // The cast assumes the extra holds a List<Devices>. A bundle with no list, or an index
            // outside it, makes the get below throw.
            devicesList = (List<Devices>) mBundle.getSerializable("devicesList");
            index = mBundle.getInt("index");
            mDevices = devicesList.get(index);
            title = mBundle.getString("title");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initVideo();
        // The popup is anchored on mTestSurface1, so showing it is posted on that view and delayed
        // 500 ms instead of run directly in initView.
        mTestSurface1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDevices != null) {
                    startTime = Utils.getTimeInt(mDevices.startTime);
                    stopTime = Utils.getTimeInt(mDevices.stopTime);
                    long duration = stopTime - startTime;
                    dialogShowList(0, 0, duration);
                }
            }
        }, 500);
        // Starts the 20-second heartbeat chain; the first beat goes out 20 s after the view is set
        // up.
        sendHeart();
    }

    @OnClick({R.id.play_video1, R.id.ll_Time})
    public void OnclickView(View view) {
        switch (view.getId()) {
            case R.id.ll_Time:
                // Tapping the timer bar ends the recording the same way as the popup's record
                // button, but does not change that button's icon.
                Toast.makeText(getApplicationContext(), "录像停止,在首页【我】本机录像查看", Toast.LENGTH_SHORT).show();
                ll_Time.setVisibility(View.INVISIBLE);
                isRec = false;
                closeWrite();
                if (iv_play != null) {
                    // Tag 1 marks the record button as idle, so its next tap starts a new
                    // recording in setImageVideo.
                    iv_play.setTag(1);
                }
                break;
            case R.id.play_video1:
                if (mDevices != null) {
                    startTime = Utils.getTimeInt(mDevices.startTime);
                    stopTime = Utils.getTimeInt(mDevices.stopTime);
                    long duration = stopTime - startTime;
                    // Tapping the video reopens the control popup with a full-length seek bar.
                    // dialogShowList dismisses any popup still showing first.
                    dialogShowList(0, 0, duration);
                }
                break;
        }
    }

    void initVideo() {
        mHolder1 = mTestSurface1.getHolder();
        // Playback is driven by the surface lifecycle: the connection only starts once the surface
        // exists, because FrameRender later draws into mHolder1's surface.
        mHolder1.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.e("csh surfaceCreated1aaa");
                showProgressDialog();
                // An empty start time tells initSocketPlay to request from the device's own start
                // time.
                initSocketPlay(ip, port, "");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Removes this callback after the surface is destroyed, so a later surfaceCreated
                // will not open a second connection.
                if (mHolder1 != null) {
                    mHolder1.removeCallback(this);
                }
            }
        });
    }

    /**
     * 回放
     */
    private void initSocketPlay(String ip, final int port, String startTimeTemp) {
        LogUtils.e("history ip=" + ip + "--" + port);
        try {
            ConnectionInfo info = new ConnectionInfo(ip, port);
            managerHistory = OkSocket.open(info);
            OkSocketOptions options = managerHistory.getOption();
            OkSocketOptions.Builder builder = new OkSocketOptions.Builder(options);
            builder.setConnectionHolden(false);//设置OkSocket是否在断开连接后继续保持连接
            // Frames the stream as a fixed 12-byte header followed by a body whose length the
            // header gives.
            builder.setReaderProtocol(new IReaderProtocol() {
                @Override
                public int getHeaderLength() {
                    //包头固定为12字节
                    return 12;
                }

                @Override
                public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                    if (getHeaderLength() == 12) {
                        // The body length is the int at header bytes 4 to 7, read with
                        // ByteBuffer's default big-endian order. The byteOrder argument is not
                        // used. For example, bytes 00 00 01 00 give a body of 256 bytes.
                        byte[] headDataA = Utils.subBytes(header, 4, 4);
                        ByteBuffer buffer = ByteBuffer.wrap(headDataA);
                        return buffer.getInt();
                    }
                    return 0;
                }
            });
            // The reader protocol and the no-hold setting only take effect once built and applied
            // here, before connect is called.
            managerHistory.option(builder.build());
            //注册socket行为监听器
            managerHistory.registerReceiver(new SocketActionAdapter() {
                @Override
                public void onSocketIOThreadStart(String action) {
                    super.onSocketIOThreadStart(action);
                    LogUtils.d("history 1video8888 onSocketIOThreadStart=" + action);
                }

                @Override
                public void onSocketIOThreadShutdown(String action, Exception e) {
                    super.onSocketIOThreadShutdown(action, e);
                    LogUtils.d("history 1video8888 onSocketIOThreadShutdown=" + action);
                }

                @Override
                public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                    super.onSocketDisconnection(info, action, e);
                    LogUtils.d("history 1video8888 onSocketDisconnection=" + info + "=" + action);
                    managerHistory.unRegisterReceiver(this);
                }

                @Override
                public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                    super.onSocketConnectionSuccess(info, action);
                    // Clears the dialog shown in surfaceCreated, speed or the device switch as
                    // soon as the link is up, before any frame arrives.
                    dismissProgressDialog();
                    LogUtils.d("history 1video8888 onSocketConnectionSuccess发送");
                    HeadProtoBuf headProtoBuf = new HeadProtoBuf();
                    // The message is this header followed by the serialized TlcsPlayBackRequest
                    // body. The header's length field holds the body size only.
                    headProtoBuf.code.set(30003);
                    TLMediaServer.TlcsPlayBackRequest.Builder item = TLMediaServer.TlcsPlayBackRequest.newBuilder();
                    item.setStrDeviceID(deviceId);  //媒体流设备ID
                    item.setNChn(channelIndex - 1); //通道号从0开始，所以要减去1
                    item.setNStream(mDevices.avType); //码流
                    // A non-empty startTimeTemp comes from speed and sets the seek position; the
                    // end time is always the device's stopTime.
                    if (!TextUtils.isEmpty(startTimeTemp)) {
                        item.setStrStartTime(startTimeTemp);//开始时间
                    } else {
                        item.setStrStartTime(mDevices.startTime);//开始时间
                    }
                    item.setStrEndTime(mDevices.stopTime);//结束时间
                    item.setUserData(channelIndex - 1); //用户自定义数据
                    item.setRecvDataType(1);//客户端想要接收的数据类型 0：自适应 1：H.264/H.265 2：PS流 3：原始帧格式
                    byte[] body = item.build().toByteArray();
                    int length = body.length; //包体长度
                    headProtoBuf.length.set(length);//设置包体
                    byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
                    // The header bytes come first, then the protobuf body, which matches the
                    // 12-byte header the reader protocol expects on replies.
                    byte[] send = Utils.byteMerger(tempHead, body);
                    managerHistory.send(new OkSendMes(send));
                }

                @Override
                public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                    super.onSocketConnectionFailed(info, action, e);
                    LogUtils.e("history 1video8888 onSocketConnectionFailed=" + info + "=" + action);
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                    super.onSocketReadResponse(info, action, data);
                    try {
                        // Each framed body is one TlcsMediaBytesResponse. getNType decides whether
                        // its payload is video (98, 99), audio (6, 7, 8) or ignored.
                        TLMediaServer.TlcsMediaBytesResponse media = TLMediaServer.TlcsMediaBytesResponse.parseFrom(data.getBodyBytes());
                        byte[] dataByte = media.getStreamData().toByteArray();
                        int type = media.getNType();
                        switch (type) {
                            case 98:
                            case 99:
                                if (mFrameRender == null) {
                                    // The mode is fixed by the first video frame: type 98 gives
                                    // mode 1 and 99 gives mode 2. Later frames reuse the same
                                    // renderer.
                                    int mode = media.getNType() == 98 ? 1 : 2;
                                    mFrameRender = new FrameRender(mHolder1.getSurface(), mode);
                                }
                                // Kept before the recording and decode steps so a snapshot always
                                // uses the newest frame.
                                videoData = dataByte;
                                if (isRec) {
                                    recTime = System.currentTimeMillis() - timeRec;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // tvTime is a view, so the elapsed-time label is
                                            // updated through runOnUiThread rather than from this
                                            // socket callback.
                                            tvTime.setText(Utils.getDurationFormat(recTime));
                                        }
                                    });
                                    // The file extension follows the frame type: 99 writes .h265
                                    // and 98 writes .h264. The first write opens the file, so it
                                    // takes the type of the first recorded frame.
                                    writeVideo(videoData, type == 99 ? "h265" : "h264");
                                }
                                if (mFrameRender != null) {
                                    mFrameRender.decodeStream(dataByte, dataByte.length);
                                }
                                break;
                            case 6:
                            case 7:
                            case 8:
                                // When sound is off, audio frames are dropped entirely, so they
                                // are neither played nor recorded.
                                if (isWhileAudio) {
                                    byte[] audioDatas = dataByte;
                                    String key = "g726";
                                    int codecId = 69643;
                                    switch (type) {
                                        case 8: //8 G726裸流，先去掉前4个字节
                                            codecId = 69643;
                                            // Type 8 drops its first 4 bytes before decoding and
                                            // recording. A 164-byte payload, for example, becomes
                                            // 160 bytes of G726 data.
                                            audioDatas = Utils.subBytes(audioDatas, 4, audioDatas.length - 4);
                                            break;
                                        case 6: //6 G711a
                                            codecId = 65543;
                                            key = "g711a";
                                            break;
                                        case 7: //7 G711u
                                            codecId = 65542;
                                            key = "g711u";
                                            break;
                                        default:
                                            key = "";
                                            Log.e("pqy", "未知音频格式-type-->" + type);
                                            break;
                                    }
                                    if (!TextUtils.isEmpty(key)) {
                                        if (isRec) {
                                            // Recorded audio goes to a separate file in the same
                                            // folder, named with the same timestamp and the codec
                                            // key as extension.
                                            writeAudio(audioDatas, key);
                                        }
                                        if (mAudioTrackPlay == null) {
                                            mAudioTrackPlay = AudioTrackPlay.getInstance();
                                        }
                                        // Plays only when the received payload is non-empty,
                                        // passing the codec id picked above along with the data.
                                        if (mAudioTrackPlay != null && dataByte != null && dataByte.length > 0) {
                                            mAudioTrackPlay.playAudio(audioDatas, codecId);
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                    super.onSocketWriteResponse(info, action, data);
                    LogUtils.e("history 1video8888 onSocketWriteResponse=" + info + "=" + action);
                }

                @Override
                public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
                    super.onPulseSend(info, data);
                    LogUtils.e("history 1video8888 onPulseSend=" + info + "=" + data);
                }
            });
            // Connects asynchronously; the request is sent from onSocketConnectionSuccess. An
            // exception thrown while setting up is only logged, leaving the progress dialog shown.
            managerHistory.connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("history " + e.getMessage());
        }
    }

    /**
     * 发送只有包头的心跳消息
     */
    public void sendHeartBeat(int code) {
        // A header-only message: code is the given value and length is set to 12. It is sent only
        // when a connection object exists, and otherwise silently skipped.
        HeadProtoBuf headProtoBuf = new HeadProtoBuf();
        headProtoBuf.code.set(code);
        headProtoBuf.length.set(12);
        byte[] tempHead = Utils.conver(headProtoBuf.getByteBuffer());
        if (managerHistory != null) {
            managerHistory.send(new OkSendMes(tempHead));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void playAudio(byte[] audio) {
        try {
            // The codec is created once and reused; its handle stays non-zero until close releases
            // it.
            if (hanleAudioCode == 0) {
                mAudioCodec = new AudioCodec();
                hanleAudioCode = mAudioCodec.create(69643, SAMPLE_RATE_INHZ, 1, 16000);
            }

            // Decoded PCM goes into a 3000-byte buffer, and outLength[0] receives the number of
            // bytes produced. At 16000 bytes per second, a full buffer is 187.5 ms of sound.
            byte[] pcm = new byte[3000];
            int[] outLength = new int[2];
            mAudioCodec.decode(hanleAudioCode, audio, 0, audio.length, pcm, outLength);
            //AudioTrack 播放

            if ((outLength[0]) < 1) {
                return;
            }
            // Outputs shorter than one byte are skipped; otherwise only the decoded prefix of the
            // buffer is sent on to the AudioTrack.
            playInModeStream(Utils.subBytes(pcm, 0, outLength[0]), outLength[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playInModeStream(byte[] pcm, int bufsize) {
        //stream方式表示实时流式地写入audio数据
        if (audioTrack == null) {
            // The track is built once, at the minimum buffer size for 8000 Hz mono 16-bit, and
            // started before the first write.
            minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_INHZ, CHANNEL_CONFIG, AUDIO_FORMAT);
            audioTrack = new AudioTrack(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(), new AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE_INHZ)
                    .setEncoding(AUDIO_FORMAT)
                    .setChannelMask(CHANNEL_CONFIG)
                    .build(), minBufferSize
                    , AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            audioTrack.play();
        }
        // In stream mode this write blocks until the bytes are queued to the track.
        audioTrack.write(pcm, 0, bufsize);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any open recording files are closed before teardown. close(false) stops the socket,
        // audio and heartbeat without the delayed finish.
        dialogDismiss();
        if (isRec) {
            closeWrite();
        }
        close(false);
    }

    /**
     * 退出操作---close exit
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled on key-down only: close(true) shows a dialog, then finishes
                // after 1 s, and the event is consumed. All other keys go to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    LogUtils.d("video onKeyDown", "onKeyDown");
                    close(true);
                    return true;
                }

        }
        return super.onKeyDown(keyCode, event);
    }

    void close(boolean status) {
        try {
            isFlag = false;
            if (managerHistory != null) {
                // Disconnect triggers the listener's onSocketDisconnection, which unregisters it.
                managerHistory.disconnect();
            }
            isWhileAudio = false;
            if (audioTrack != null) {
                audioTrack.stop();
                // After release the field still points at the released track.
                audioTrack.release();
            }
            if (mAudioCodec != null) {
                mAudioCodec.close(hanleAudioCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("err=" + e.getClass());
        }
        if (timeOs != null) {
            // Stops the heartbeat chain: sendHeart reschedules itself on timeOs, and removing
            // every callback breaks that loop.
            timeOs.removeCallbacksAndMessages(null);
        }
        if (status) {
            showProgressDialog();
            // With status true, the renderer is released and the activity finished 1000 ms later,
            // after the disconnect issued above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    if (mFrameRender != null) {
                        mFrameRender.release();
                    }
                    finish();
                }
            }, 1000);
        }
    }

    void setImageVideo(ImageView iv_play, int idleIcon, int recordingIcon) {
        Object mTag = iv_play.getTag();
        // The tag holds the record state: 0 means recording, while null or 1 means idle. The first
        // tap on a fresh button therefore starts a recording.
        if (mTag != null && mTag.equals(0)) {
            //停止录像
            isRec = false;
            closeWrite();
            ll_Time.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "录像停止,在首页【我】本机录像查看", Toast.LENGTH_SHORT).show();
            iv_play.setTag(1);
            iv_play.setImageResource(idleIcon);
        } else {//开始录像
            name = Utils.getTime(new Date(), "yyyy-MM-dd-HH-mm-ss");
            // Each recording gets its own folder, named from the title, the "#tl#" marker and the
            // timestamp. Inside it, video and audio files use that timestamp as file name.
            file = new File(Utils.getSDPath() + "/tl/video/"+title+"#tl#" +name);
            if (!file.exists()) {
                file.mkdirs();
            }
            isRec = true;
            // Clearing both streams makes the next writeVideo and writeAudio open new files in the
            // new folder, because closeWrite closes them without clearing the references.
            outFile = null;
            outFileAudio=null;
            // Start time for the recTime label shown in tvTime.
            timeRec = System.currentTimeMillis();
            ll_Time.setVisibility(View.VISIBLE);
            iv_play.setTag(0);
            iv_play.setImageResource(recordingIcon);
        }
    }

    /**
     *  @param soundOnIcon 声音打开时的图标
     *  @param soundOffIcon 声音关闭时的图标
     * */
    void setImageAudio(ImageView iv_audio, int soundOnIcon, int soundOffIcon) {
        Object mTag = iv_audio.getTag();
        //mTag 关闭判断
        if (mTag != null && mTag.equals(0)) {
            // The tag holds the sound state: 0 means on, while null or 1 means off. The first tap
            // turns sound on, because isWhileAudio starts false.
            isWhileAudio = false;
            iv_audio.setTag(1);
            iv_audio.setImageResource(soundOffIcon);
        } else {
            isWhileAudio = true;
            iv_audio.setTag(0);
            iv_audio.setImageResource(soundOnIcon);
        }
    }

    /**
     * 每20秒发送一次心跳
     */
    void sendHeart() {
        // Sends heartbeat code 30006 every 20000 ms by posting itself again after each beat, until
        // close clears timeOs.
        timeOs.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHeartBeat(30006);
                sendHeart();
            }
        }, 20000);
    }

    /**
     * 从开始时间偏移 type 后重新请求回放
     */
    void speed(int type) {
        // A missing deviceId only shows a toast, and the current playback keeps running.
        if (TextUtils.isEmpty(deviceId)) {
            Toast.makeText(getApplicationContext(), "is null deviceId", Toast.LENGTH_SHORT).show();
            return;
        }
        // The offset is added to startTime in the units returned by Utils.getTimeInt, matching the
        // seek bar's range. With startTime 1000 and progress 300, for example, playback restarts
        // at the time for 1300.
        final String ymd = Utils.getYHMHMS(startTime + type);
        LogUtils.e("time--->" + ymd);
        Toast.makeText(getApplicationContext(), "时间:" + ymd, Toast.LENGTH_SHORT).show();
        if (titleDialog != null) {
            // Shows the formatted time without its first ten characters.
            titleDialog.setText(ymd.substring(10));
        }
        managerHistory.disconnect();
        showProgressDialog();
        // The old link is dropped at once, and the new request with the seek time is sent 5000 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initSocketPlay(ip, port, ymd);
            }
        }, 5000);
    }

    /**
     * 矩形窗口列表
     */
    public void dialogShowList(int x, int y, long duration) {
        // Any popup still showing is dismissed first, so only one is on screen; a new PopupWindow
        // is then built below around the reused customView.
        if (popupwindow != null) {
            popupwindow.dismiss();
        }
        if (customView == null) {
            customView = LayoutInflater.from(this).inflate(R.layout.dialog_item_history, null, false);
        }
        // Both buttons that exit, the popup's back icon and the hardware back key, use
        // close(true).
        customView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        mSeekBar = customView.findViewById(R.id.timeline);

        // The range is the device's span, stopTime minus startTime, cast to int, so the span must
        // fit in an int. Each unit of progress is one unit of offset for speed.
        mSeekBar.setMax((int) duration);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtils.e("time---->" + seekBar.getProgress());
                // A seek happens only when the user releases the thumb. Dragging alone does
                // nothing, because onProgressChanged is empty.
                speed(seekBar.getProgress());
                if (mDevices != null) {
                    loading = seekBar.getProgress();
                }
            }
        });
        //默认设备名称
        TextView title = customView.findViewById(R.id.title);
        // mDevices must be non-null here, unlike the callers' checks.
        title.setText(mDevices.deviceName);

        titleDialog = customView.findViewById(R.id.tvTimeSpeed);
        // Kept in a field so the ll_Time click handler can reset its tag when recording stops from
        // outside the popup.
        iv_play = customView.findViewById(R.id.iv_play);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageVideo(iv_play, R.drawable.preview_toolbar_recordon_normal, R.drawable.preview_toolbar_recordoff_normal);
            }
        });
        ImageView iv_scr = customView.findViewById(R.id.iv_scr);
        iv_scr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrPhoto();
            }
        });

        ImageView iv_audio = customView.findViewById(R.id.iv_audio);
        iv_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageAudio(iv_audio, R.drawable.preview_toolbar_soundclose_normal, R.drawable.preview_toolbar_soundopen_hover);
            }
        });

        LinearLayout llbg = customView.findViewById(R.id.ll_title);
        // Sets the backgrounds to alpha 90 out of 255, so the video shows through the bars.
        llbg.getBackground().setAlpha(90);
        LinearLayout ll_Bottom = customView.findViewById(R.id.ll_Bottom);
        ll_Bottom.getBackground().setAlpha(90);
        //横向设备列表
        RecyclerView recyclerView = customView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and its click listener are set up only on the first call. Later calls keep
        // the adapter attached to the reused RecyclerView.
        if (titleAdapter == null) {
            titleAdapter = new HistoryPlayAdapter(this);
            recyclerView.setAdapter(titleAdapter);
            titleAdapter.refresh(devicesList, index);
            recyclerView.scrollToPosition(index);
            titleAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    // Switching device resets the seek state, points mDevices at the chosen entry
                    // and rescales the seek bar to its span. Playback restarts from the device's
                    // own start time 2000 ms after the disconnect.
                    loading=0;
                    titleAdapter.updateItem(position);
                    recyclerView.scrollToPosition(position);
                    managerHistory.disconnect();
                    mDevices = devicesList.get(position);
                    startTime = Utils.getTimeInt(mDevices.startTime);
                    stopTime = Utils.getTimeInt(mDevices.stopTime);
                    mSeekBar.setMax((int) (stopTime - startTime));
                    showProgressDialog();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initSocketPlay(ip, port, "");
                        }
                    }, 2000);
                }
            });
        }
        // A tap on the popup's blank area hides it; tapping the video brings it back through
        // OnclickView.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        // The popup is sized from getWh. Clipping is disabled so it can cover the whole screen.
        popupwindow = new PopupWindow(customView, getWh()[0], getWh()[1]);
        popupwindow.setClippingEnabled(false);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        //设置动画
        popupwindow.setAnimationStyle(R.style.AnimationPreview);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The touch listener only logs single and double taps.
        customView.setOnTouchListener(new PopuClickListener(new PopuClickListener.MyClickCallBack() {
            @Override
            public void oneClick(View v, MotionEvent event) {
                LogUtils.e("click======点击事件");
            }

            @Override
            public void doubleClick(View v, MotionEvent event) {
                LogUtils.e("click======双击事件");
            }
        }));
        // Shown at the top centre of the video surface, shifted by x and y; every caller passes 0,
        // 0.
        popupwindow.showAtLocation(mTestSurface1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
    }

    /**
     * 关闭对话框
     */
    public void dialogDismiss() {
        if (popupwindow != null) {
            popupwindow.dismiss();
        }
    }

    void scrPhoto() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one Boolean for the group, true only if all three permissions are
        // granted.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (videoData != null && videoData.length > 0) {
                                // The snapshot folder is created if absent.
                                File appDir = new File(Utils.getSDPath() + "tl/photo/");
                                if (!appDir.exists()) {
                                    appDir.mkdirs();
                                }
                                if (mFrameRender != null) {
                                    // The renderer decodes the latest stored frame to a JPEG named
                                    // with the current milliseconds. Without a renderer no file is
                                    // written.
                                    mFrameRender.decode_image(videoData, videoData.length, appDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg");
                                }
                                showToast(R.string.scrPhoto);
                            } else {
                                showToast(R.string.scrErr);
                            }
                        } else {
                            showToast(R.string.Permissions);
                            //Permissions Denied
                        }
                    }
                });
    }

    public void writeVideo(byte[] buffer, String type) {
        try {
            // The stream is opened on the first write of a recording, which needs file and name to
            // have been set by setImageVideo. Errors are logged and that chunk is lost.
            if (outFile == null) {
                outFile = new FileOutputStream(file.getAbsolutePath() + File.separator + name + "." + type);
            }
            outFile.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeAudio(byte[] buffer,String type) {
        try {
            // Same lazy opening as writeVideo, in the same folder, with the audio codec key as
            // extension.
            if (outFileAudio == null) {
                outFileAudio = new FileOutputStream(file.getAbsolutePath() + File.separator + name+"."+type);
            }
            outFileAudio.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭录制
     */
    public void closeWrite() {
        // Closes both recording streams and leaves the fields set; setImageVideo clears them when
        // the next recording starts.
        if (outFileAudio != null) {//and audio
            try {
                outFileAudio.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
