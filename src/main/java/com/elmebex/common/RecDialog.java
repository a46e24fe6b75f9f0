/*
 * setVoice starts a background recording thread when talking begins. The volatile isRecording flag
 * is the only link between that thread and the UI: clearing it in setVoice or on dismiss ends the
 * loop, and the thread then stops and releases its recorder.
 */
package com.elmebex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Button;

import com.elmebex.R;

import java.util.Arrays;

/**
 * Intercom dialog with a hold-to-talk button. The button's touches go to the VoiceTouchListener,
 * which calls setVoice; while talking, the microphone (8 kHz mono) is sent as G.711A frames through
 * the ReadVoiceImpl. Closing the dialog stops the microphone and tells the listener.
 */
public class RecDialog extends Dialog {
    private static final int SAMPLE_RATE = 8000;
    /**
     * 320 samples per read is 40 ms at 8 kHz. A-law gives one byte per sample, so the PCM and code
     * buffers have the same length.
     */
    private static final int FRAME = 320;
    private final VoiceTouchListener voiceTouchListener;
    private Button btnVoice;
    private volatile boolean isRecording = false;

    public RecDialog(Context context, VoiceTouchListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.voiceTouchListener = listener;
        setContentView(R.layout.dialog_rec);
        setCanceledOnTouchOutside(true);
        btnVoice = findViewById(R.id.btn_voice);
        btnVoice.setOnTouchListener(listener);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isRecording = false;
                // Dismissing first ends any recording loop, then tells the listener.
                voiceTouchListener.dismiss();
            }
        });
    }

    public void setVoice(boolean isVoice, ReadVoiceImpl readVoice) {
        btnVoice.setText(isVoice ? R.string.voice_release : R.string.voice_hold);
        // Without a link, a press only stops recording; nothing is started.
        if (isVoice && readVoice != null) {
            startRecord(readVoice);
        } else {
            isRecording = false;
        }
    }

    private void startRecord(final ReadVoiceImpl readVoice) {
        // A press while the flag is still set is ignored, so a held button does not start a second
        // recorder.
        if (isRecording) {
            return;
        }
        isRecording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // FRAME * 4 is 1280 bytes, two 320-sample frames of 16-bit audio, used when the
                // platform minimum is smaller.
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, FRAME * 4));
                short[] pcm = new short[FRAME];
                byte[] g711 = new byte[FRAME];
                try {
                    record.startRecording();
                    while (isRecording) {
                        int n = record.read(pcm, 0, FRAME);
                        if (n > 0) {
                            G711Code.G711aEncoder(pcm, g711, n);
                            // copyOf trims the code to the n samples read and gives sendVoice its
                            // own array, since g711 is overwritten by the next read.
                            readVoice.sendVoice(Arrays.copyOf(g711, n));
                        }
                    }
                    // Reached once the flag clears. An exception skips stop, but release below
                    // still runs.
                    record.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                record.release();
            }
        }).start();
    }
}
