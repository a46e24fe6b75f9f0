/*
 * Exercises the live four-channel screen end to end. open signs in, pushes a GPS position for
 * 80001, waits for Home's device panel, taps video and builds VideoActivityTest with its
 * VideoFourFragment. play fires each PlaySurfaceView's surfaceCreated and waits until four
 * channels have frames. The tests then drive selection, enlargement, rotation, pause, screenshot,
 * recording, sound and intercom, checking what the class-wide Platform records through got and
 * voiceBytes and the PCM counted by played. Because got accumulates across tests, counts are
 * compared against baselines; leave backs out of the screen, destroys both activities and ends
 * sign-in.
 */
package com.elmebex.activity.fragment;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.PlaySurfaceView;
import com.elmebex.activity.VideoActivityTest;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live video from HomeFragment's "video" through VideoActivityTest against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * Ordered as channels 1 to 4, which is the order play fires their surface callbacks.
     */
    private static final int[] SURFACES = {R.id.videoPlay1, R.id.videoPlay2, R.id.videoPlay3, R.id.videoPlay4};
    private static Platform platform;
    /**
     * Static, so the 2-second spacing that clickLater enforces also holds between tests; starting
     * at 0 lets the first tap go at once.
     */
    private static long tapped;
    private ActivityController<HomeActivity> home;
    private ActivityController<VideoActivityTest> controller;
    private VideoActivityTest video;
    private VideoFourFragment four;
    private final AtomicLong played = new AtomicLong();
    /**
     * Counts PCM bytes written to any AudioTrack. It is added in grant and removed in leave, so
     * one test's sound does not count in the next.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = Platform.start();
        platform.pushSeconds = 0;
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void leave() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // A screen still open gets back plus 1 s of looper time, so its closing work runs before
        // the controller destroys it.
        if (video != null && !video.isFinishing()) {
            back();
            idle(1000);
        }
        // Skipped when open never ran, since controller and home are then null.
        if (video != null) controller.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        AppHost.stopLogin();
    }

    /** Signs in, picks Bus 101 on Home and taps its "video". */
    private void open() {
        home = Robolectric.buildActivity(HomeActivity.class, AppHost.signIn(platform)).setup();
        platform.pushGps("80001");
        // Video is tapped only once the device panel shows, after the pushed position has been
        // handled.
        assertTrue(AppHost.await(() -> home.get().findViewById(R.id.llDeviceView).getVisibility() == View.VISIBLE));
        home.get().findViewById(R.id.video).performClick();
        controller = Robolectric.buildActivity(VideoActivityTest.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        video = controller.get();
        four = (VideoFourFragment) video.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The host creates the four surfaces; each channel's frames then arrive. */
    private void play() {
        for (int id : SURFACES) {
            PlaySurfaceView view = video.findViewById(id);
            for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(view.getHolder());
        }
        // Waits until each of the four channels has an entry in mapVideos.
        assertTrue(AppHost.await(() -> four.mapVideos.size() == 4));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void click(int id) {
        video.findViewById(id).performClick();
        idle(0);
    }

    /** Taps a toolbar button that takes a tap only 2 s (of the wall clock) after the last one. */
    private void clickLater(int id) throws InterruptedException {
        // Measures the wall clock, not the looper's, so the main looper is idled while waiting to
        // keep posted work moving.
        while (System.currentTimeMillis() - tapped < 2000) {
            idle(0);
            Thread.sleep(50);
        }
        click(id);
        tapped = System.currentTimeMillis();
    }

    private void back() {
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    private void touch(View v, int... actions) {
        // Events carry the current uptime, so two DOWNs in one call arrive close together as a
        // double tap; idle(300) then runs what they post within 300 ms.
        for (int action : actions) v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
        idle(300);
    }

    private void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // Hands a copy of the updated configuration to the controller, so the screen sees the new
        // orientation.
        controller.configurationChange(new Configuration(video.getResources().getConfiguration()));
    }

    @Test
    public void fourChannelsPlaySelectEnlargeRotatePauseAndClose() throws Exception {
        // Baselines, because got keeps the requests from earlier tests.
        int asked = platform.got(10005).size(), opened = platform.got(30000).size();
        int stopped = platform.got(30005).size(), beats = platform.got(30006).size();
        open();
        play();
        // Expects four more server-info requests and four 30000 requests, as many as surfaces. The
        // last server-info request has type 1, where the history screen asks with type 2.
        assertEquals(asked + 4, platform.got(10005).size());
        assertEquals(1, TlcsProtobuf.TlcsGetServerInfoRequest.parseFrom(platform.got(10005).get(asked + 3)).getServerType());
        assertEquals(opened + 4, platform.got(30000).size());
        assertTrue(four.mFrameRender != null && four.mFrameRender1 != null && four.mFrameRender2 != null && four.mFrameRender3 != null);
        // The progress bars hide once the channels draw.
        for (int id : new int[]{R.id.pbVideo1, R.id.pbVideo2, R.id.pbVideo3, R.id.pbVideo4}) {
            assertEquals(View.GONE, video.findViewById(id).getVisibility());
        }

        // Surface 3 is selection index 2.
        touch(video.findViewById(R.id.fr_suf3), MotionEvent.ACTION_DOWN);
        assertEquals(2, four.getCur());
        // A double tap enlarges the selected channel and hides fr_vh. After a leftward swipe moves
        // the selection from 2 to 1, double-tapping fr_suf2 brings fr_vh back.
        touch(video.findViewById(R.id.fr_suf3), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN);
        assertEquals(2, video.findViewById(R.id.ll_video).getLayoutParams().height);
        assertEquals(View.GONE, video.findViewById(R.id.fr_vh).getVisibility());
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertEquals(1, four.getSelectFlag());
        touch(video.findViewById(R.id.fr_suf2), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, video.findViewById(R.id.fr_vh).getVisibility());

        // fr_vh asks for landscape, and rotate applies it. Back in landscape returns to portrait
        // instead of finishing.
        click(R.id.fr_vh);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        rotate("+land");
        assertEquals(View.GONE, video.findViewById(R.id.titleBar).getVisibility());
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.VISIBLE, video.findViewById(R.id.ll_action).getVisibility());
        assertFalse(video.isFinishing());

        // 20 s of looper time brings four more 30006 requests.
        idle(20000);
        assertTrue(AppHost.await(() -> platform.got(30006).size() == beats + 4));

        // Pausing sends four 30005 requests, and 2.5 s later the first surface is hidden. Resuming
        // shows it again and leads to four more 30000 requests.
        clickLater(R.id.fr_play);
        assertTrue(AppHost.await(() -> platform.got(30005).size() == stopped + 4));
        idle(2500);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.videoPlay1).getVisibility());
        clickLater(R.id.fr_play);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoPlay1).getVisibility());
        play(); // a frame read while pausing may already stand in mapVideos
        assertTrue(AppHost.await(() -> platform.got(30000).size() == opened + 8));

        // Back sends four more 30005 requests, eight since the baseline, and the screen finishes
        // within 1 s of looper time.
        back();
        assertTrue(AppHost.await(() -> platform.got(30005).size() == stopped + 8));
        idle(1000);
        assertTrue(video.isFinishing());
    }

    @Test
    public void screenshotOfTheSelectedChannelGoesToThePhotoFolder() throws Exception {
        open();
        // Before play no channel has a frame, and the toast reports that.
        click(R.id.fr_scr);
        assertEquals("Screenshot null", ShadowToast.getTextOfLatestToast());

        play();
        // With channel 2 selected, a screenshot leaves one .jpeg under tl/photo that starts with
        // the JPEG SOI marker 0xFFD8.
        touch(video.findViewById(R.id.fr_suf2), MotionEvent.ACTION_DOWN);
        click(R.id.fr_scr);
        assertEquals(video.getString(R.string.scrPhoto), ShadowToast.getTextOfLatestToast());
        File[] photos = new File(Utils.getSDPath() + "tl/photo/").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpeg"));
        byte[] jpeg = Files.readAllBytes(photos[0].toPath());
        assertEquals(0xFFD8, ((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff));
    }

    @Test
    public void recordingWritesTheChannelsFramesToOneFile() throws Exception {
        open();
        clickLater(R.id.fr_rec); // no frame yet
        assertEquals(video.getString(R.string.recStatus), ShadowToast.getTextOfLatestToast());
        clickLater(R.id.fr_rec); // the toolbar back to "not recording"
        play();
        // Recording starts on the selected channel 1 (cur 0), whose label shows the rec text.
        // Touching channel 2 is then refused with a toast and the selection stays, while frames
        // accumulate in frameFiles.
        clickLater(R.id.fr_rec);
        TextView ch1 = video.findViewById(R.id.TvNumber1);
        assertEquals(String.format(video.getString(R.string.rec), "1"), ch1.getText().toString());
        touch(video.findViewById(R.id.fr_suf2), MotionEvent.ACTION_DOWN);
        assertEquals("CH1 recording,Please stop CH1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, four.getCur());
        assertTrue(AppHost.await(() -> four.frameFiles.size() >= 5));

        // Stopping restores the label and leaves one folder named after the title, "Bus 101"
        // followed by "#tl#". It holds a single .h264 file starting with 00 00.
        clickLater(R.id.fr_rec);
        assertEquals("CH1", ch1.getText().toString());
        File[] folders = new File(Utils.getSDPath() + "tl/video/").listFiles();
        assertEquals(1, folders.length);
        assertTrue(folders[0].getName().startsWith("Bus 101#tl#"));
        File[] files = folders[0].listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".h264"));
        byte[] h264 = Files.readAllBytes(files[0].toPath());
        assertTrue(h264.length > 0 && h264[0] == 0 && h264[1] == 0);
    }

    @Test
    public void soundOfTheSelectedChannelPlaysAndStops() throws Exception {
        open();
        play();
        // The latest "sound" request carries the stored sessionId as text starting at byte 32.
        click(R.id.fr_aduio);
        assertTrue(AppHost.await(() -> played.get() > 0));
        List<byte[]> asks = platform.got("sound");
        byte[] ask = asks.get(asks.size() - 1);
        String session = PreferencesUtils.getString(video, "sessionId");
        assertEquals(session, new String(ask, 32, session.length()));
        int sounds = asks.size();
        touch(video.findViewById(R.id.fr_suf3), MotionEvent.ACTION_DOWN);   // another channel: its sound
        assertTrue(AppHost.await(() -> platform.got("sound").size() == sounds + 1 && four.readAudio != null));

        // After sound is turned off, 100 ms lets writes already in flight land; the count must
        // then stay still for 200 ms.
        click(R.id.fr_aduio);
        Thread.sleep(100);
        long stopped = played.get();
        Thread.sleep(200);
        assertEquals(stopped, played.get());
    }

    @Test
    public void intercomSendsTheMicrophoneWhileHeld() throws Exception {
        // Each read takes 40 ms and fills the whole buffer with a sine of amplitude 4000, so the
        // microphone delivers at a steady pace instead of as fast as the loop spins.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) buf[offset + i] = (short) (4000 * Math.sin(i / 3.0));
                return size;
            }
        });
        open();
        click(R.id.fr_voice);
        // Opening the intercom sets readVoice and starts playback before anyone talks.
        assertTrue(AppHost.await(() -> four.readVoice != null && played.get() > 0));
        Button talk = ShadowDialog.getLatestDialog().findViewById(R.id.btn_voice);

        // Holding the button switches its text to voice_release and sends microphone data; while
        // at least 4 × 320 bytes go out, no sound is played.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(0);
        assertEquals(video.getString(R.string.voice_release), talk.getText().toString());
        assertTrue(AppHost.await(() -> platform.voiceBytes() > 0));
        long heard = played.get();
        assertTrue(AppHost.await(() -> platform.voiceBytes() >= 4 * 320));
        assertEquals(heard, played.get());

        // Releasing resumes playback, by more than 2 × 640 and then 5 × 640 bytes, while the bytes
        // sent stop growing.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
        assertTrue(AppHost.await(() -> played.get() > heard + 2 * 640));
        long sent = platform.voiceBytes();
        assertTrue(AppHost.await(() -> played.get() > heard + 5 * 640));
        assertEquals(sent, platform.voiceBytes());

        // Dismissing the dialog must clear readVoice.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        assertNull(four.readVoice);
    }
}
