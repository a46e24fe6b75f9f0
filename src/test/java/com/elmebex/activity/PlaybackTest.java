/*
 * Drives recorded-video search and playback end to end under Robolectric. openHistory signs in
 * against the class-wide Platform, selects device 80001 through the map fragment's bridge and
 * opens HistoryPlayActivity. search fills the date, time and channel pickers through pick and
 * waits for the file list. The playback test then opens VideoPLayActivity from a row, fires its
 * surface callback and checks each TlcsPlayBackRequest the Platform records under 30003. play
 * advances app services, the main looper's clock and wall time together, so work on other threads
 * gets real time while the looper's delayed tasks come due.
 */
package com.elmebex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.activity.home.HomeFragment;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import SystemDep.TLMediaServer;
import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recorded video on the vehicle (search and playback) from Home's playBack, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Started once for the class and shared by both tests, so its got lists grow across them. The
     * playback test reads got(30003) from index 0, which holds only while no earlier test issued
     * such a request.
     */
    private static Platform platform;
    /**
     * Yesterday's date in yyyy-MM-dd, taken from now minus 86 400 000 ms. Every expected timestamp
     * below is built on it, and search splits it on '-' for the DatePicker.
     */
    private final String yesterday = Utils.getTime(new Date(System.currentTimeMillis() - 86400000L), "yyyy-MM-dd");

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
        // Granted before any activity is built, so the screens' permission checks succeed and the
        // recordings and photos asserted on can be written under Utils.getSDPath().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopLogin() throws Exception {
        // Clears the sign-in that openHistory started through AppHost.signIn, so the next test
        // signs in afresh against the same Platform.
        AppHost.stopLogin();
    }

    @Test
    public void searchListsTheFilesOfThePickedDayTimesAndChannel() throws Exception {
        HistoryPlayActivity history = openHistory();
        // The latest server-info request is checked, not the first, because got keeps every one
        // the Platform received across tests.
        List<byte[]> asked = platform.got(10005);
        assertEquals(2, TlcsProtobuf.TlcsGetServerInfoRequest.parseFrom(asked.get(asked.size() - 1)).getServerType());

        // Channel 2 from 08:00 to 10:00 yields four files. Each row shows the start in fileSize
        // and the end in location, and the first spans 08:00 to 08:15.
        RecyclerView list = search(history, 2);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("File CH2 Main stream", text(list.getChildAt(0), R.id.fileName));
        assertEquals(yesterday + " 08:00:00", text(list.getChildAt(0), R.id.fileSize));
        assertEquals(yesterday + " 08:15:00", text(list.getChildAt(0), R.id.location));
        // A finished search hides the search panel, so tb_right must reopen it before the second
        // search. That search keeps the day and hours and changes only type and channel.
        assertEquals(View.GONE, history.ll_search.getVisibility());

        history.findViewById(R.id.tb_right).performClick();
        assertEquals(View.VISIBLE, history.ll_search.getVisibility());
        pick(history.btnType, d -> choose(d, 2));
        assertEquals(history.RecType[2], history.btnType.getText().toString());
        pick(history.btnChannel, d -> choose(d, 7)); // Bus 101 has 4 channels: an empty reply
        history.btnSearch.performClick();
        // Polled, because the reply arrives asynchronously; it passes only if the adapter drops
        // the previous four rows on an empty reply.
        assertTrue(AppHost.await(() -> list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void playbackStreamsSeeksSwitchesRecordsAndCloses() throws Exception {
        // Channel 1 in the picker goes out as nChn 0, and row 1, the second file, spans 08:30 to
        // 08:45, as the request assertion below shows.
        RecyclerView list = search(openHistory(), 1);
        list.getChildAt(1).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoPLayActivity video = Robolectric.buildActivity(VideoPLayActivity.class, start).setup().get();
        // customView must exist before surface runs the callback; the renderer appears only once
        // the connection started by surfaceCreated delivers data.
        play(() -> video.customView != null);
        surface(video);
        assertTrue(play(() -> video.mFrameRender != null));
        TLMediaServer.TlcsPlayBackRequest asked = TLMediaServer.TlcsPlayBackRequest.parseFrom(platform.got(30003).get(0));
        assertEquals("80001 0 " + yesterday + " 08:30:00 " + yesterday + " 08:45:00", asked.getStrDeviceID() + " "
                + asked.getNChn() + " " + asked.getStrStartTime() + " " + asked.getStrEndTime());

        // Counts PCM bytes written to any AudioTrack; after iv_audio turns sound on, the count has
        // to grow.
        AtomicLong pcm = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
        View panel = video.customView;
        panel.findViewById(R.id.iv_audio).performClick();
        assertTrue(play(() -> pcm.get() > 0));

        // The first iv_play tap starts recording, shown by tvTime counting 00:00:01 to 00:00:09 in
        // the visible ll_Time, and the second tap stops it. Exactly one folder must then exist
        // under tl/video, and the part of its name after "#tl#" names both the .h264 and the
        // .g711a file inside it.
        panel.findViewById(R.id.iv_play).performClick();
        assertTrue(play(() -> video.tvTime.getText().toString().matches("00:00:0[1-9]") && video.ll_Time.isShown()));
        panel.findViewById(R.id.iv_play).performClick();
        File[] recorded = new File(Utils.getSDPath() + "tl/video").listFiles();
        assertEquals(1, recorded.length);
        String name = recorded[0].getName().substring(recorded[0].getName().indexOf("#tl#") + 4);
        byte[] h264 = Files.readAllBytes(new File(recorded[0], name + ".h264").toPath());
        // 00 00 00 01 is the H.264 Annex B start code, so the file begins at a NAL unit.
        assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(h264, 4));
        assertTrue(new File(recorded[0], name + ".g711a").length() > 0);

        panel.findViewById(R.id.iv_scr).performClick();
        String[] photos = new File(Utils.getSDPath() + "tl/photo").list();
        assertTrue(photos.length == 1 && photos[0].endsWith(".jpeg"));

        SeekBar timeline = panel.findViewById(R.id.timeline);
        // Max 900 is the 15-minute file in seconds. Progress 120 means 2 minutes in, so the resent
        // request starts at 08:30 plus 2:00, which is 08:32.
        assertEquals(900, timeline.getMax());
        timeline.setProgress(120);
        shadowOf(timeline).getOnSeekBarChangeListener().onStopTrackingTouch(timeline);
        assertTrue(play(() -> platform.got(30003).size() == 2));
        assertEquals(yesterday + " 08:32:00", TLMediaServer.TlcsPlayBackRequest.parseFrom(platform.got(30003).get(1)).getStrStartTime());

        RecyclerView strip = panel.findViewById(R.id.recycler_view);
        // Third entry of the file strip, the file starting at 09:00; tapping it sends a third
        // playback request from that file's start.
        strip.getChildAt(2).performClick();
        assertTrue(play(() -> platform.got(30003).size() == 3));
        assertEquals(yesterday + " 09:00:00", TLMediaServer.TlcsPlayBackRequest.parseFrom(platform.got(30003).get(2)).getStrStartTime());
        timeline.setProgress(60);              // the picked file's own start and length
        shadowOf(timeline).getOnSeekBarChangeListener().onStopTrackingTouch(timeline);
        // Progress 60 now counts from 09:00, giving 09:01 rather than an offset from the first
        // file played.
        assertTrue(play(() -> platform.got(30003).size() == 4));
        assertEquals(yesterday + " 09:01:00", TLMediaServer.TlcsPlayBackRequest.parseFrom(platform.got(30003).get(3)).getStrStartTime());

        // Back must finish the screen and also disconnect managerHistory.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(play(video::isFinishing));
        assertFalse(video.managerHistory.isConnect());
    }

    /** Signs in, chooses Bus 101 as the map page does, taps playBack and opens the screen it starts. */
    private HistoryPlayActivity openHistory() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.signIn(platform)).setup().get();
        // Stays null when no HomeFragment is attached, and the call below then throws.
        HomeFragment map = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) map = (HomeFragment) f;
        // The device is chosen by calling the bridge directly, with no page script involved; idle
        // runs what the call posts before playBack is tapped.
        map.new AndroidtoJs().callDevice("80001", "1");
        idle();
        map.getView().findViewById(R.id.playBack).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryPlayActivity.class.getName(), start.getComponent().getClassName());
        HistoryPlayActivity history = Robolectric.buildActivity(HistoryPlayActivity.class, start).setup().get();
        // ip is set asynchronously after the screen opens, and search needs it, so this waits
        // instead of returning at once.
        assertTrue(AppHost.await(() -> history.ip != null));
        return history;
    }

    /** Picks yesterday 08:00 to 10:00 and the channel (1-based), searches and waits for the list. */
    private RecyclerView search(HistoryPlayActivity history, int channel) {
        String[] day = yesterday.split("-");
        // DatePicker months are zero-based, hence the -1: a month field of 03 becomes 2.
        pick(history.btnDate, d -> find(d.getWindow().getDecorView(), DatePicker.class)
                .updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2])));
        pick(history.BtnStartTime, d -> hour(d, 8));
        pick(history.BtnStopTime, d -> hour(d, 10));
        // The channel argument is 1-based and the list index is 0-based.
        pick(history.btnChannel, d -> choose(d, channel - 1));
        history.btnSearch.performClick();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Waits only until at least one row is laid out, not for the full result.
        assertTrue(play(() -> list.getChildCount() > 0));
        return list;
    }

    /** Robolectric makes no surfaces: runs the screen's surfaceCreated, which connects. */
    static void surface(VideoPLayActivity video) {
        // Each registered callback receives the view's own holder, as a created surface would
        // report it.
        for (SurfaceHolder.Callback c : shadowOf(video.mTestSurface1).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(video.mTestSurface1.getHolder());
        }
    }

    /** Taps view, sets the picker dialog it opens and taps OK. */
    private static void pick(View view, Consumer<AlertDialog> set) {
        view.performClick();
        // idle lets the dialog be shown so getLatestDialog returns it. The idle after OK runs the
        // listener's posted work before the caller continues.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        set.accept(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void hour(AlertDialog dialog, int hour) {
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(0);
    }

    private static void choose(AlertDialog dialog, int index) {
        // Position and id are both the index, and no row view is passed.
        dialog.getListView().performItemClick(null, index, index);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in preorder: the root itself wins, then the first match among the children
        // in order. Returns null when nothing matches, and the callers dereference the result
        // directly.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs services and the main looper with its clock moving (the stand-in streams in real time) until done holds. */
    static boolean play(BooleanSupplier done) {
        // At most 150 rounds, each moving the looper clock by 100 ms and sleeping 40 ms of wall
        // time, which gives up to 15 s of looper time. Returns false at once if interrupted.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            AppHost.runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Checked once more, so a condition that turns true during the last round still counts.
        return done.getAsBoolean();
    }
}
