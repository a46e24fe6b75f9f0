/*
 * Plays a local video file named by the "VideoUrl" extra with LibVLC on a SurfaceView, with a seek
 * bar, time labels, a play/pause button and a landscape button. The player lives only while the
 * surface exists: surfaceCreated builds the MediaPlayer, adds the layout callback and calls
 * prepareMediaPlayer, and surfaceDestroyed releases it. totalTime is read in onNewLayout. It sets
 * the seek bar's maximum and gates both the event listener and user seeks. Times are in
 * milliseconds throughout.
 */
package com.elmebex.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.apkfuns.logutils.LogUtils;
import com.elmebex.R;
import com.elmebex.common.BaseActivity;
import com.elmebex.util.SystemUtil;

import java.io.File;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayerActivity extends BaseActivity {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private IVLCVout.Callback callback;
    private IVLCVout vlcVout;

    @BindView(R.id.seekBarTime)
    SeekBar seekBarTime;
    @BindView(R.id.tvTotalTime)
    TextView tvTotalTime;
    @BindView(R.id.tvCurrentTime)
    TextView tvCurrentTime;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    /**
     * Media length in milliseconds. It stays 0 until onNewLayout reads it, and while it is 0,
     * progress updates and seeks are ignored.
     */
    private long totalTime = 0;

    @Override
    public int initLayout() {
        return R.layout.activity_vlc;
    }

    @Override
    public void initData() {

    }

    /**
     * Needs mediaPlayer and vlcVout from surfaceCreated. The view is attached and the listeners
     * installed before play(), so the first events find the seek bar ready.
     */
    private void prepareMediaPlayer(LibVLC libvlc, Intent intent) {
        File fileMp4 = new File(intent.getStringExtra("VideoUrl"));

        LogUtils.e(fileMp4);

        vlcVout.setVideoView(surfaceView);
        vlcVout.attachViews();
        seekbarTime();
        Media media = new Media(libvlc, Uri.fromFile(fileMp4));
        mediaPlayer.setMedia(media); //prepare the media player
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                try {
                    // Skips events with a zero time, an unknown length, or a time past the length,
                    // unless playback has ended. This keeps the bar within 0..max.
                    if (mediaPlayer.getPlayerState() != org.videolan.libvlc.MediaPlayer.State.Ended
                            && (event.getTimeChanged() == 0 || totalTime == 0 || event.getTimeChanged() > totalTime)) {
                        return;
                    }
                    // Progress set here arrives in onProgressChanged with fromUser false, so it
                    // does not seek the player back.
                    seekBarTime.setProgress((int) event.getTimeChanged());
                    tvCurrentTime.setText(SystemUtil.getMediaTime((int) event.getTimeChanged()));
                    // Ended is the only state that passes the check above with a time of 0 or past
                    // totalTime. Here the bar and player time go back to 0 and the player is
                    // stopped.
                    if (mediaPlayer.getPlayerState() == org.videolan.libvlc.MediaPlayer.State.Ended) {
                        seekBarTime.setProgress(0);
                        mediaPlayer.setTime(0);
                        tvTotalTime.setText(SystemUtil.getMediaTime((int) totalTime));
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {
                    Log.d("vlc-event", e.toString());
                }
            }
        });
        mediaPlayer.play(); //play the video
    }

    public void seekbarTime() {
        SeekBar.OnSeekBarChangeListener onTimeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Ignores changes until the length is known, and ignores them when the media
                    // can't seek. Clamps the value to totalTime, so 65000 becomes 60000 for a 60 s
                    // video. Only user drags seek, so updates from the event listener never feed
                    // back into setTime.
                    if (!mediaPlayer.isSeekable() || totalTime == 0) {
                        return;
                    }
                    if (progress > totalTime) {
                        progress = (int) totalTime;
                    }
                    if (fromUser) {
                        mediaPlayer.setTime(progress);
                        tvCurrentTime.setText(SystemUtil.getMediaTime(progress));
                    }
                } catch (Exception e) {
                    Log.d("vlc-time", e.toString());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBarTime.setOnSeekBarChangeListener(onTimeSeekBarChangeListener);

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying decides the toggle, and the icon is switched to match the new state.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    imgPlay.setBackgroundResource(R.drawable.icon_play);
                } else {
                    mediaPlayer.play();
                    imgPlay.setBackgroundResource(R.drawable.icon_played);
                }
            }
        });

    }


    /**
     * Only asks for landscape; nothing in this class sets the orientation back to portrait.
     */
    @OnClick(R.id.ib_full_screen)
    public void onclickBtn(View view) {
        if (view.getId() == R.id.ib_full_screen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // Without an intent no surface callback is added, so no player is ever created.
        if (intent == null) {
            return;
        }

        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The LibVLC instance comes from LibVLCUtil.getLibVLC. A new MediaPlayer is made
                // each time the surface is created, since surfaceDestroyed releases the previous
                // one.
                final LibVLC libvlc = LibVLCUtil.getLibVLC(null);
                surfaceHolder.setKeepScreenOn(true);
                mediaPlayer = new MediaPlayer(libvlc);
                vlcVout = mediaPlayer.getVLCVout();
                callback = new IVLCVout.Callback() {
                    @Override
                    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                       try {
                           // The length is read here, after play() has started the media, and sets
                           // the seek bar's range; until this runs totalTime stays 0.
                           totalTime = mediaPlayer.getLength();
                           seekBarTime.setMax((int) totalTime);
                           tvTotalTime.setText(SystemUtil.getMediaTime((int) totalTime));
                       }
                       catch (Exception e)
                       {
                           Log.e("vlc-newlayout",e.toString());
                       }
                    }

                    @Override
                    public void onSurfacesCreated(IVLCVout vout) {
                    }

                    @Override
                    public void onSurfacesDestroyed(IVLCVout vout) {
                    }
                };
                vlcVout.addCallback(callback);

                prepareMediaPlayer(libvlc, intent);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // surfaceCreated makes a new player when the surface comes back.
                vlcVout.detachViews();
                vlcVout.removeCallback(callback);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }


    @Override
    protected void onDestroy() {
      try {
          super.onDestroy();
          // mediaPlayer is null here when surfaceDestroyed has already released it; otherwise it
          // is released now and its listener and callback removed. Any exception is logged rather
          // than thrown.
          if (mediaPlayer != null) {
              mediaPlayer.release();
              mediaPlayer.setEventListener(null);
              vlcVout.removeCallback(callback);
          }
      }catch (Exception e)
      {
          Log.d("vlc-destroy",e.toString());
      }

    }

}
