// Plain stand-in for libVLC's MediaPlayer: decodes nothing, but keeps the player state, advances the time while
// playing (a main-thread Handler tick) up to the file's length and fires the events on the main thread.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    private static final long TICK = 250;

    public static class State {
        public static final int Idle = 0;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
    }

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int TimeChanged = 0x10b;

        public final int type;
        private final long timeChanged;

        Event(int type, long timeChanged) {
            this.type = type;
            this.timeChanged = timeChanged;
        }

        public long getTimeChanged() {
            return timeChanged;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private int state = State.Idle;
    private long time, length, lastTick;
    private int width, height;
    private boolean layoutSent;

    /**
     * libVLC reports TimeChanged from the decoded playback position. This stub instead advances
     * time by the uptime elapsed since lastTick and fires every TICK ms. It ends only when a known
     * length is reached, so with a length of 0 it plays on forever.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.Playing) return;
            advance();
            if (length > 0 && time >= length) {
                time = length;
                state = State.Ended;
                fire(Event.TimeChanged, time);
                fire(Event.EndReached, 0);
            } else {
                fire(Event.TimeChanged, time);
                handler.postDelayed(this, TICK);
            }
        }
    };

    /**
     * The LibVLC argument is ignored here, whereas libVLC's player is created on that engine and
     * plays through it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        state = State.Idle;
        time = 0;
        layoutSent = false;
        readInfo(media.uri.getPath());
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || state == State.Playing) return;
        if (state == State.Ended) time = 0;
        state = State.Playing;
        lastTick = SystemClock.uptimeMillis();
        fire(Event.Playing, 0);
        if (!layoutSent) {
            layoutSent = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IVLCVout.Callback c : new ArrayList<>(vout.callbacks)) {
                        // This reports the width and height read from the file and a fixed 1:1
                        // sample aspect ratio, once per media after play. libVLC reports the
                        // layout it gets from decoding.
                        c.onNewLayout(vout, width, height, width, height, 1, 1);
                    }
                }
            });
        }
        handler.postDelayed(tick, TICK);
    }

    public void pause() {
        if (state != State.Playing) return;
        advance();
        state = State.Paused;
        handler.removeCallbacks(tick);
        fire(Event.Paused, 0);
    }

    public void stop() {
        if (media == null) return;
        state = State.Stopped;
        time = 0;
        handler.removeCallbacks(tick);
        fire(Event.Stopped, 0);
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public boolean isSeekable() {
        return length > 0;
    }

    /**
     * This only moves the position counter, clamped to 0..length when a length is known, whereas
     * libVLC seeks within the stream.
     */
    public void setTime(long ms) {
        time = Math.max(0, length > 0 ? Math.min(ms, length) : ms);
        lastTick = SystemClock.uptimeMillis();
    }

    public long getLength() {
        return length;
    }

    public int getPlayerState() {
        return state;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = State.Stopped;
        media = null;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        time += now - lastTick;
        lastTick = now;
    }

    private void fire(int type, long timeChanged) {
        final Event event = new Event(type, timeChanged);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEvent(event);
            }
        });
    }

    /** Length and video size: MediaMetadataRetriever, else ffprobe (hosts without a media service). */
    private void readInfo(String path) {
        length = 0;
        width = height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            length = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            // no value from the retriever
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (length > 0) return;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height:format=duration", "-of", "default=nw=1", path).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("duration=")) length = (long) (Double.parseDouble(line.substring(9)) * 1000);
                else if (line.startsWith("width=")) width = Integer.parseInt(line.substring(6));
                else if (line.startsWith("height=")) height = Integer.parseInt(line.substring(7));
            }
            p.waitFor();
        } catch (Exception e) {
            length = 0;
        }
    }

    private class Vout implements IVLCVout {
        final List<Callback> callbacks = new ArrayList<>();
        SurfaceView view;

        @Override
        public void setVideoView(SurfaceView view) {
            this.view = view;
        }

        @Override
        public void attachViews() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback c : new ArrayList<>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
            view = null;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }
}
