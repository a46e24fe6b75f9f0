/*
 * Plays back a folder of recorded stream files on a SurfaceView by feeding each file, in the order
 * listFiles returns them, to a FrameRender decoder. Once the surface exists, play() schedules a
 * tick on osHandler every speed milliseconds. Each tick reposts itself, hands files[fileIndex] to
 * the single decoder thread and advances fileIndex; when the index passes the end, the exit dialog
 * appears. Pause, the speed toggle, surface loss and leaving all stop the loop by clearing
 * osHandler's pending callbacks. fileIndex is the shared cursor that the tick, the speed toggle
 * and the snapshot button all read.
 */
package com.elmebex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.elmebex.R;
import com.elmebex.bean.PlayObject;
import com.elmebex.common.BaseActivity;
import com.elmebex.util.Utils;
import com.vonchenchen.android_video_demos.codec.FrameRender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.functions.Action1;

public class VideoActivityTestPlay extends BaseActivity {

    @BindView(R.id.videoPlay)
    SurfaceView mPlaySurfaceView;
    @BindView(R.id.iv_audio)
    TextView iv_audio;
    @BindView(R.id.iv_play)
    ImageView iv_play;
    @BindView(R.id.ll_Bottom)
    View ll_Bottom;
    @BindView(R.id.ll_title)
    View ll_title;
    @BindView(R.id.Tvtitle)
    TextView Tvtitle;
    private SurfaceHolder mHolder;

    FrameRender mFrameRender;
    PlayObject mFrameRender1 = null;
    /**
     * Index of the next file a tick will submit; it is already past the file being decoded, and
     * equals files.length once every file has been sent.
     */
    volatile int fileIndex = 0;
    /**
     * Tick period in milliseconds: 200 gives five files per second, 50 gives twenty.
     */
    int speed = 200;
    File[] files;
    /**
     * One worker thread, so files decode strictly in submission order and decodeStream calls never
     * overlap.
     */
    final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Created on the main thread with that thread's looper, so ticks and their bookkeeping run on
     * the UI thread.
     */
    Handler osHandler = new Handler();
    String filePath;
    String title;
    boolean isPlay = true;
    @Override
    public int initLayout() {
        return R.layout.activity_test_play;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra("filePath");
        title = getIntent().getStringExtra("title");
        Tvtitle.setText(title);
        initView();
    }


    public void initView() {
        showProgressDialog();
        File f = new File(filePath);
        files = f.listFiles();
        mHolder = mPlaySurfaceView.getHolder();
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 1000);
                // The renderer needs the live Surface, so it is built only here, and playback
                // starts only after it exists.
                mFrameRender = new FrameRender(mHolder.getSurface(), 1);
                play();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.e("errVideo surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.e("errVideo surfaceDestroyed");
                // surfaceCreated builds a new renderer and plays on from files[fileIndex].
                osHandler.removeCallbacksAndMessages(null);
                mFrameRender.release();
            }
        });
    }

    /**
     * Each tick reposts itself first and then checks for the end. Example with 3 files at 200 ms:
     * ticks at 200, 400 and 600 ms submit indexes 0, 1 and 2, and the tick at 800 ms sees
     * fileIndex 3, shows the dialog and clears the tick it just posted.
     */
    public void play() {
        osHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
                if (fileIndex >= files.length) {
                    ExitDialog();
                    // Needed because the play() call at the top of this run has already queued the
                    // next tick.
                    osHandler.removeCallbacksAndMessages(null);
                    return;
                }
                final File file = files[fileIndex];
                if (file != null) {
                    // Decoding runs on one decoder thread, file after file, so a tick never waits
                    // for a decode to finish.
                    decoder.execute(new Runnable() {
                        @Override
                        public void run() {
                            test_decode(file.getAbsolutePath());
                        }
                    });
                }
                fileIndex++;
            }
        }, speed);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        osHandler.removeCallbacksAndMessages(null);
        // shutdown lets tasks already submitted run but accepts no new ones.
        decoder.shutdown();

    }

    @OnClick({R.id.videoPlay, R.id.iv_scr, R.id.iv_audio, R.id.iv_play, R.id.iv_back})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.videoPlay:
                //显示或隐藏标题栏和底栏
                if (ll_Bottom.getVisibility() == View.VISIBLE) {
                    ll_Bottom.setVisibility(View.GONE);
                    ll_title.setVisibility(View.GONE);
                    break;
                }
                ll_Bottom.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_scr:
                // Reads the whole file at the current index fileIndex into videoData, the last file
                // once all have played.
                videoData = InputStreamByteArray(files[Math.min(fileIndex, files.length - 1)].getAbsolutePath());
                if (videoData != null) {
                    scrPhoto();
                }

                break;
            case R.id.iv_audio:
                //加,或者减速
                showProgressDialog();
                if (Utils.isFastPlayerClick()) {
                    showToast("Processing...");
                    return;
                }
                // The pending tick is cleared before play() is called again, so only one loop
                // runs. Playback restarts from the first file at the new speed, or waits for play
                // when paused.
                osHandler.removeCallbacksAndMessages(null);
                fileIndex = 0;
                if (speed == 200) {
                    speed = 50;
                } else {
                    speed = 200;
                }
                // The label reads 2X while the fast 50 ms period is active and 0X for the normal
                // 200 ms.
                iv_audio.setText(speed == 50 ? "2X" : "0X");
                if (isPlay) {
                    play();
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 2000);
                break;
            case R.id.iv_play:
                //播放
                if (isPlay) {
                    isPlay = false;
                    // Pausing removes only the pending tick and leaves fileIndex unchanged, so
                    // resuming continues with the next file.
                    osHandler.removeCallbacksAndMessages(null);
                } else {
                    isPlay = true;
                    play();
                }
                iv_play.setImageResource(!isPlay ? R.drawable.preview_toolbar_play_normal : R.drawable.preview_toolbar_stop_normal);
                break;
            case R.id.iv_back:
                finishActivity();
                break;

        }
    }

    /**
     * The capture proceeds only after RxPermissions reports all three permissions granted. With
     * non-empty videoData it makes sure the photo folder exists and shows scrPhoto; otherwise it
     * shows scrErr.
     */
    void scrPhoto() {
        //截屏判断手机状态显示
        RxPermissions rxPermissions_Scr = new RxPermissions(this);
        rxPermissions_Scr.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (videoData != null && videoData.length > 0) {
                        File path = new File("/storage/emulated/0/tl/photo/");
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        showToast(R.string.scrPhoto);
                    } else {
                        showToast(R.string.scrErr);
                    }
                } else {
                    showToast(R.string.scrErr);
                }
            }
        });
    }

    /**
     * Copies the stream into memory in 4096-byte chunks until read returns -1; an empty file gives
     * an empty array, not null.
     */
    private byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();//利用字节数组输出流，通过写的形式，将输入流的数据写入到输出流
        byte[] buffer = new byte[4096];//用作缓存
        int n = 0;
        while ((n = in.read(buffer)) != -1) {//当流读到最后时，返回-1
            out.write(buffer, 0, n);//读多少就写多少
        }
        return out.toByteArray();//返回并转换为字节数组
    }

    byte[] videoData;
    /**
     * Returns null when opening or reading fails, which OnClick checks before calling scrPhoto.
     */
    private byte[] InputStreamByteArray(String filePath) {
        InputStream in;
        byte[] data = null;
        try {
            in = new FileInputStream(filePath);
            data = toByteArray(in); //调用
            in.close();
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Runs on the decoder thread: reads the file in 8192-byte chunks and hands each chunk to the
     * renderer with its real length, so a short last chunk is passed as len bytes, not the full
     * buffer. Decode time is logged for each chunk; errors are printed and the stream is closed in
     * finally.
     */
    private void test_decode(String file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);

            byte[] buf = new byte[8192];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                long startTime = System.currentTimeMillis();
                if (mFrameRender != null) {
                    mFrameRender.decodeStream(buf, len);
                }

                long endTime = System.currentTimeMillis();
                Log.i("mCodecWrapper", len + "==spend" + (endTime - startTime));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always consumes the event and leaves through the delayed finishActivity path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            finishActivity();
            return true;
        }
        return false;
    }

    /**
     * Stops the tick loop, releases the renderer and finishes the activity after a two-second
     * progress dialog.
     */
    void finishActivity() {
        osHandler.removeCallbacksAndMessages(null); //停止循环播放
        showProgressDialog();
        if(mFrameRender!=null){
            mFrameRender.release();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dismissProgressDialog();
                finish();
            }
        }, 2000);
    }
    /**
     * Shown once the last file has been submitted. The positive button leaves through
     * finishActivity. The negative one only closes the dialog and leaves fileIndex at the end, so
     * the speed button, which resets it to 0, is what starts playback again.
     */
    protected void ExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivityTestPlay.this);
        builder.setTitle(getResources().getString(R.string.exit));
        builder.setMessage(getResources().getString(R.string.play_info));
        builder.setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
