/*
 * Decodes incoming encoded audio frames to 16-bit mono PCM at 8000 Hz and plays them through one
 * streaming AudioTrack held by a process-wide singleton. playAudio creates the codec handle on its
 * first call, decodes each frame into a fixed buffer and passes the bytes it produced to
 * playInModeStream. playInModeStream builds and starts the track on first use, then writes to it.
 * close stops and releases the track, so the next decoded frame builds a new one, while the codec
 * handle is kept across close.
 */
package com.elmebex.common;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.elmebex.util.Utils;

import org.easydarwin.audio.AudioCodec;

public class AudioTrackPlay {
    //播放配置：mono 单声道
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    //音频格式：16bit
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 采样率
     * 1.44kHz：        44100
     * 2.22.050kHz：    22050
     * 3.16kHz 		    16000
     * 4.11.025k 		11025
     * 5.8kHz： 		8000
     */
    public static final int SAMPLE_RATE_INHZ = 8000;
    /**
     * Minimum buffer size in bytes that the platform reports for this rate, channel and encoding;
     * it is also passed as the track's buffer size.
     */
    int minBufferSize;
    //AudioTrack lets you manage and play a single audio resource.
    AudioTrack audioTrack = null;
    private static AudioTrackPlay instance;
    /**
     * While this is zero, each playAudio call creates a codec. Once create returns a non-zero
     * handle it is reused, so a different type passed in a later call does not change the codec.
     */
    int hanleAudioCode = 0;
    AudioCodec mAudioCodec = null;
    /**
     * Creates the single instance on first request; synchronized so two threads calling at once
     * cannot each create one.
     */
    public static synchronized AudioTrackPlay getInstance(){
        if (instance == null) {
            instance = new AudioTrackPlay();
        }
        return instance;
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void playAudio(byte[] audioData,int type) {
        try {
            if (hanleAudioCode == 0) {
                mAudioCodec = new AudioCodec();
                hanleAudioCode= mAudioCodec.create(type, SAMPLE_RATE_INHZ,1,16000);
            }
            // Decoded PCM has to fit in these 3000 bytes; size[0] is read back as the number of
            // PCM bytes the decoder produced.
            byte[] pcmbuffer = new byte[3000];
            int[] size = new int[2];
            mAudioCodec.decode(hanleAudioCode, audioData, 0, audioData.length, pcmbuffer, size);
            // A frame that yields no PCM writes nothing to the track.
            if (size[0] >= 1) {
                playInModeStream(Utils.subBytes(pcmbuffer,0,size[0]), size[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //AudioTrackMODE_STREAM模式
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void playInModeStream(byte[] audioData,int audioSize) {
        // The track is built on the first decoded frame and kept until close sets it back to null.
        if (audioTrack == null) {
            minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_INHZ,
                    CHANNEL_CONFIG, AUDIO_FORMAT);
            Log.e("minBufferSize",""+minBufferSize);
            audioTrack = new AudioTrack(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                    new AudioFormat.Builder().setSampleRate(SAMPLE_RATE_INHZ)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(CHANNEL_CONFIG)
                    .build(),
                    minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            audioTrack.play();
        }
        // Writes exactly audioSize bytes; playAudio has already trimmed audioData to that length.
        audioTrack.write(audioData, 0, audioSize);
    }

    public void close() {
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                // Clearing the reference makes the next playInModeStream call build and start a
                // new track.
                audioTrack = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
