/*
 * Wraps one streaming AudioTrack. init builds and starts it with the minimum buffer for the stored
 * format, playAudioTrack writes samples, and release stops and frees it. Writes before init or
 * after release are dropped.
 */
package com.elmebex.common;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Streams 16-bit PCM to one AudioTrack. The constructor takes the sample rate, the channel
 * configuration and the sample format as AudioFormat constants.
 */
public class MyAudioTrack {
    private int mFrequency;
    private int mChannel;
    private int mSampBit;
    private AudioTrack mAudioTrack;

    public MyAudioTrack(int frequency, int channel, int sampbit) {
        mFrequency = frequency;
        mChannel = channel;
        mSampBit = sampbit;
    }

    public void init() {
        // Calling init again first frees the old track, so only one exists at a time.
        if (mAudioTrack != null) {
            release();
        }
        int minBufSize = AudioTrack.getMinBufferSize(mFrequency, mChannel, mSampBit);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, mChannel, mSampBit,
                minBufSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    public void release() {
        if (mAudioTrack != null) {
            try {
                // stop throws IllegalStateException on a track that never initialized; catching it
                // lets release and the null reset still run.
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    public void playAudioTrack(short[] data, int offset, int length) {
        if (mAudioTrack == null || data == null || length <= 0) {
            return;
        }
        // In stream mode this call blocks until the samples are queued, so the caller's thread is
        // paced by playback.
        mAudioTrack.write(data, offset, length);
    }
}
