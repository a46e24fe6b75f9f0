/*
 * Walks the Mine tab's screens the way a user would and checks the results on disk, in preferences
 * and in the intents started. open() adds PersonFragment to a plain FragmentActivity, taps a row,
 * checks the titleFlag of the intent that tap starts and builds a CommonActivity from that intent.
 * Media is produced by running the external ffmpeg and ffprobe tools, so they must be on the PATH.
 * Asynchronous results are awaited with waitUntil, which idles the main looper between polls.
 * Upload tests point preference "logUrl" at a local HttpServer, which records what it receives.
 */
package com.elmebex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmebex.R;
import com.elmebex.activity.fragment.CarFragment;
import com.elmebex.activity.home.HomeFragment;
import com.elmebex.activity.home.PersonFragment;
import com.elmebex.bean.Devices;
import com.elmebex.bean.GpsData;
import com.elmebex.util.PreferencesUtils;
import com.elmebex.util.Utils;
import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab (vehicles, recordings, photos, settings, about) through its screens, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Storage permissions are granted before every test, because the screens read and write
     * recordings and photos under the SD path.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void recordingOpensAsMp4InPlayer() throws Exception {
        // A 1 s H.264 stream plus A-law sound, in a folder named as the recordings screen lists
        // it.
        File dir = recording("Van 202#tl#12-16-08-00-00", ".g711a");
        CommonActivity rec = open(0, "rec");
        RecyclerView list = rec.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row is expected to show the size of rec.h264, formatted by the same helper, after
        // two spaces.
        String size = Jni.FileUtils.sizeValueToString(new File(dir, "rec.h264").length(), null);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.fileSize)).getText().toString().endsWith("  " + size));

        // Option 0 opens the recording. The mp4 is built asynchronously, so the started player is
        // awaited instead of read at once.
        choose(list, 0, 0);
        Intent play = waitStarted(rec);
        assertEquals(VLCPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The converted file is written next to its source as rec.mp4.
        assertEquals(new File(dir, "rec.mp4").getPath(), play.getStringExtra("VideoUrl"));

        ComponentName app = new ComponentName("org.example.share", "org.example.share.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(rec.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(rec.getPackageManager()).addIntentFilterForActivity(app, filter);
        choose(list, 0, 1);
        Uri shared = shadowOf(rec).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must come through the app's FileProvider authority, not as a plain
        // file path.
        assertEquals("com.WallCam.fileprovider", shared.getAuthority());
        // Reading through the content resolver must return every byte of rec.mp4.
        assertEquals(new File(dir, "rec.mp4").length(), rec.getContentResolver().openInputStream(shared).readAllBytes().length);

        // Deleting removes the folder from disk and its row from the adapter.
        choose(list, 0, 2);
        assertFalse(dir.exists());
        assertEquals(0, list.getAdapter().getItemCount());

        assertTrue(new File(dir.getParentFile(), "notes.txt").createNewFile());   // a plain file among the folders
        RecyclerView again = open(0, "rec").findViewById(R.id.recycler_view);
        choose(again, 0, 0);
        // A plain file has no recording in it, so opening it must end in the fileError toast.
        assertEquals(rec.getString(R.string.fileError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerPlaysPausesSeeksAndGoesFullScreen() throws Exception {
        File mp4 = new File(Utils.getSDPath(), "v.mp4");
        // A 3 s test pattern at 10 fps, so the times the player shows can be predicted.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=176x144:rate=10", "-t", "3", mp4.getPath());
        VLCPlayerActivity player = Robolectric.buildActivity(VLCPlayerActivity.class, new Intent()
                .putExtra("VideoType", "Local").putExtra("VideoUrl", mp4.getPath())).setup().get();
        SurfaceView surface = player.findViewById(R.id.surfaceView);
        // Robolectric never creates the surface, so the test calls every registered callback
        // itself to start playback.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        idle();
        // 3 s of video shows as 00:03.
        assertEquals("00:03", text(player, R.id.tvTotalTime));
        // Advancing the clock by 1100 ms moves the shown position to 00:01. This shows the
        // position is updated on a timer on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", text(player, R.id.tvCurrentTime));
        ImageView play = player.findViewById(R.id.imgPlay);
        play.performClick();
        // Each click toggles the button's background between icon_play and icon_played.
        assertEquals(R.drawable.icon_play, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.icon_played, shadowOf(play.getBackground()).getCreatedFromResId());
        SeekBar seek = player.findViewById(R.id.seekBarTime);
        // The seek bar range is in milliseconds: 3 s gives 3000.
        assertEquals(3000, seek.getMax());
        // fromUser is true, so the listener treats 2000 as a user seek and shows 00:02.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2000, true);
        assertEquals("00:02", text(player, R.id.tvCurrentTime));
        player.findViewById(R.id.ib_full_screen).performClick();
        idle(); // ButterKnife's click debounce is released on the main looper
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Kept so the test can show that the time stops changing once the surface is gone.
        String shown = text(player, R.id.tvCurrentTime);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(surface.getHolder());   // to the background: this player stops
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(shown, text(player, R.id.tvCurrentTime));
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());     // back: a new one plays from the start
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", text(player, R.id.tvCurrentTime));
    }

    @Test
    public void screenshotsShowInPhotoGrid() throws Exception {
        // Opened before any photo exists, so the grid must start empty.
        assertEquals(0, ((GridView) open(1, "photo").findViewById(R.id.gv_photo)).getAdapter().getCount());
        // Photos are read from tl/photo under the SD path.
        File dir = new File(Utils.getSDPath() + "tl/photo");
        dir.mkdirs();
        for (String name : new String[]{"1.jpeg", "2.jpeg"}) {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", new File(dir, name).getPath());
        }
        GridView grid = open(1, "photo").findViewById(R.id.gv_photo);
        assertEquals(2, grid.getAdapter().getCount());
        // The second cell has a drawable, so the image was actually decoded and not just counted.
        assertNotNull(((ImageView) grid.getChildAt(1)).getDrawable());
    }

    @Test
    public void settingsPickMapPageAndLogOut() {
        CommonActivity setting = open(2, "setting");
        // With nothing stored, cbGaode is the checked option.
        assertTrue(((RadioButton) setting.findViewById(R.id.cbGaode)).isChecked());
        setting.findViewById(R.id.cbGoogle).performClick();
        setting.findViewById(R.id.cbRectifyingMap).performClick();
        // Clicking cbGoogle and the rectifying box stores false under both keys, whose default is
        // true.
        assertFalse(PreferencesUtils.getBoolean(setting, "iscbGaode", true));
        assertFalse(PreferencesUtils.getBoolean(setting, "isMap", true));

        // HomeFragment, in a plain host built after the change, must load the page picked by the
        // stored choice.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance(false)).commitNow();
        assertTrue(shadowOf((WebView) host.findViewById(R.id.mWebView)).getLastLoadedUrl().contains("/GoogleMapEN.html"));
        // The controller is kept so this screen can be torn down at the end.
        ActivityController<LocusActivity> locusScreen = Robolectric.buildActivity(LocusActivity.class).setup();
        LocusActivity locus = locusScreen.get();
        assertTrue(shadowOf((WebView) locus.findViewById(R.id.mWebView)).getLastLoadedUrl().contains("/GoogleMapEN.html"));

        setting.findViewById(R.id.btnOut).performClick();
        // Logging out from settings must also finish the other open screen, not only the settings
        // one.
        assertTrue(setting.isFinishing() && locus.isFinishing());
        locusScreen.pause().stop().destroy();
    }

    @Test
    public void aboutShowsVersionAndUploadsNewestDump() throws Exception {
        StringBuilder got = new StringBuilder();
        HttpServer server = logServer(200, got);
        try {
            File dir = RuntimeEnvironment.getApplication().getFilesDir();
            Files.write(new File(dir, "old.dmp").toPath(), "old".getBytes());
            Files.write(new File(dir, "new.dmp").toPath(), "new".getBytes());
            // The file made 60 s older shows that the upload picks by modification time and not by
            // name.
            new File(dir, "old.dmp").setLastModified(System.currentTimeMillis() - 60000);
            CommonActivity about = open(3, "version");
            // The title is the version line, then the id UMConfigure gives.
            assertEquals("Version 1.0\n" + UMConfigure.getUMIDString(about), text(about, R.id.tvTitle));
            about.findViewById(R.id.tvUpload).performClick();
            // The upload runs off the main thread, and its only sign of ending is the toast.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("success", ShadowToast.getTextOfLatestToast());
            // got holds the request path followed by the body. The only file name in it must end
            // in -new.dmp, so only the newest dump was sent.
            assertTrue(got.toString(), got.toString().startsWith("/hadoop/LogServlet") && got.indexOf("-new.dmp\"") > 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void carPickerSearchesAddsRemovesAndSaves() {
        // Van2 is preselected. The duplicate Van2 collapses, so the list shows three vehicles.
        CommonActivity picker = cars("Van2", "Bus1", "Van2", "Truck3");
        GridView all = picker.findViewById(R.id.gr_nav), chosen = picker.findViewById(R.id.gr_nav_select);
        assertEquals(3, all.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search)).setText("Tru");
        assertEquals(1, all.getAdapter().getCount());
        // Adding Truck3 joins the preselected Van2, which makes two chosen.
        all.performItemClick(null, 0, 0);
        assertEquals(2, chosen.getAdapter().getCount());
        // Adding the same vehicle again is refused with the carSelect toast, and the chosen count
        // stays the same.
        all.performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.carSelect), ShadowToast.getTextOfLatestToast());
        assertEquals(2, chosen.getAdapter().getCount());
        // The looper is idled so the chosen grid lays out its children before one is tapped.
        idle();
        chosen.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, chosen.getAdapter().getCount());
        // Saving returns result code 200 with the chosen list in "mDevicesSelect", then closes.
        picker.findViewById(R.id.tb_right).performClick();
        assertEquals(200, shadowOf(picker).getResultCode());
        List<Devices> result = (List<Devices>) shadowOf(picker).getResultIntent().getSerializableExtra("mDevicesSelect");
        assertEquals("Truck3", result.get(0).deviceName);
        assertTrue(picker.isFinishing());
    }

    // ---- the rules ----

    @Test
    public void recordingFolderScan() throws Exception {
        // A folder with no sound file and an old.mp4 already converted.
        File done = recording("car1#tl#01-01-00-00-00", null);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=176x144:rate=10", "-t", "1", new File(done, "old.mp4").getPath());
        // A sound-only folder: 800 zero bytes of A-law and no rec.h264.
        File sound = new File(Utils.getSDPath() + "tl/video/car1#tl#01-01-00-00-01");
        sound.mkdirs();
        Files.write(new File(sound, "rec.g711a").toPath(), new byte[800]);
        // The converted folder is set 60 s older, so the sound-only folder sorts first.
        done.setLastModified(System.currentTimeMillis() - 60000);
        CommonActivity rec = open(0, "rec");
        RecyclerView list = rec.findViewById(R.id.recycler_view);
        choose(list, 0, 0); // newest first: no video stream
        assertEquals(rec.getString(R.string.fileError), ShadowToast.getTextOfLatestToast());
        // The sound-only folder is deleted. That makes the converted folder row 0.
        choose(list, 0, 2);
        assertFalse(sound.exists());
        choose(list, 0, 0); // the .mp4 already made opens directly
        assertEquals(new File(done, "old.mp4").getPath(), shadowOf(rec).getNextStartedActivity().getStringExtra("VideoUrl"));
    }

    @Test
    public void recordingSoundTypeFromItsExtension() throws Exception {
        // The .g711u extension makes recording() write mu-law, so the converter must pick the
        // sound type from the extension.
        File dir = recording("car1#tl#01-01-00-00-02", ".g711u");
        CommonActivity rec = open(0, "rec");
        choose(rec.findViewById(R.id.recycler_view), 0, 0);
        waitStarted(rec);
        // 8000 bytes of G.711 last 1 s (as G.726 they would last 2 s)
        String audio = probe(new File(dir, "rec.mp4"), "a");
        // ffprobe prints "duration=" and the seconds. A sound lasting 1 s gives a value that
        // starts with "1.".
        assertTrue(audio, audio.startsWith("duration=1."));
    }

    @Test
    public void carCheckStringAndDuplicates() {
        // The preselected "Bus 1" and the listed names contain spaces and a tab, which checkString
        // removes before comparing.
        CommonActivity picker = cars("Bus 1", "Bus 1", "Van\t2");
        CarFragment car = (CarFragment) picker.getSupportFragmentManager().findFragmentById(R.id.content);
        // Spaces, tabs and \n are removed but \r is kept: " A 1\tB\n\r" becomes "A1B\r". A null
        // input gives "".
        assertEquals("A1B\r", car.checkString(" A 1\tB\n\r"));
        assertEquals("", car.checkString(null));
        GridView all = picker.findViewById(R.id.gr_nav), chosen = picker.findViewById(R.id.gr_nav_select);
        all.performItemClick(null, 0, 0); // "Bus 1" is selected as "Bus1"
        assertEquals(picker.getString(R.string.carSelect), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        // The first click adds the vehicle at index 1. The second click is the duplicate that must
        // be refused.
        all.performItemClick(null, 1, 1);
        all.performItemClick(null, 1, 1);
        assertEquals(picker.getString(R.string.carSelect), ShadowToast.getTextOfLatestToast());
        assertEquals(2, chosen.getAdapter().getCount());
    }

    @Test
    public void carSaveWithNoneStays() {
        // With no preselection and nothing picked, saving shows selectCar and the screen stays
        // open.
        CommonActivity picker = cars(null, "Bus1");
        picker.findViewById(R.id.tb_right).performClick();
        assertEquals(picker.getString(R.string.selectCar), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // The extra is removed entirely, not left empty, to show the screen still works without a
        // selection map.
        Intent noneGiven = new Intent(picker.getIntent());
        noneGiven.removeExtra("selectDevices");
        CommonActivity fresh = Robolectric.buildActivity(CommonActivity.class, noneGiven).setup().get();
        ((GridView) fresh.findViewById(R.id.gr_nav)).performItemClick(null, 0, 0);
        assertEquals(1, ((GridView) fresh.findViewById(R.id.gr_nav_select)).getAdapter().getCount());
    }

    @Test
    public void settingsScreenShowsStoredValues() {
        // The values are stored before opening. The screen must show them, and opening must not
        // overwrite them.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "iscbGaode", false);
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isMap", false);
        CommonActivity setting = open(2, "setting");
        assertTrue(((RadioButton) setting.findViewById(R.id.cbGoogle)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.cbRectifyingMap)).isChecked());
        assertFalse(PreferencesUtils.getBoolean(setting, "iscbGaode", true));
        assertFalse(PreferencesUtils.getBoolean(setting, "isMap", true));
    }

    @Test
    public void uploadErrors() throws Exception {
        CommonActivity about = open(3, "version");
        // With no .dmp in the files folder, the upload reports error without any request.
        about.findViewById(R.id.tvUpload).performClick(); // no .dmp
        idle();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The server answers 500, so a dump that is found and sent must still end in the error
        // toast.
        HttpServer server = logServer(500, new StringBuilder());
        try {
            Files.write(new File(about.getFilesDir(), "a.dmp").toPath(), "a".getBytes());
            about.findViewById(R.id.tvUpload).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("error", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    // ---- helpers ----

    /** CommonActivity "car" over the vehicles named, with the first (if any) already selected. */
    static CommonActivity cars(String selected, String... names) {
        ArrayList<Devices> list = new ArrayList<>();
        for (String name : names) {
            Devices d = new Devices();
            d.deviceName = name;
            list.add(d);
        }
        HashMap<String, List<Devices>> devices = new HashMap<>();
        devices.put("group", list);
        HashMap<String, GpsData> select = new HashMap<>();
        if (selected != null) {
            GpsData gps = new GpsData();
            gps.clienName = selected;
            select.put("1", gps);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("titleFlag", "car")
                .putExtra("devices", devices).putExtra("selectDevices", select);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The log server on this machine, answering code; the path and body it got go to got. */
    static HttpServer logServer(int code, StringBuilder got) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got.append(ex.getRequestURI()).append(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        server.start();
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "logUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** duration=... of the file's first stream of kind (v or a), from ffprobe. */
    static String probe(File file, String kind) throws Exception {
        // default=nw=1 prints a bare key=value line, such as "duration=1.000000", without section
        // wrappers. The output is read before waitFor so the process cannot block on a full pipe.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind + ":0", "-show_entries",
                "stream=duration", "-of", "default=nw=1", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A recording folder as the video screens write it: an H.264 stream and, if given, its sound. */
    static File recording(String name, String audio) throws Exception {
        // A raw H.264 stream of 1 s at 10 fps. Sound, when asked for, is 1 s of sine at 8000 Hz
        // mono, mu-law for ".g711u" and A-law for anything else.
        File dir = new File(Utils.getSDPath() + "tl/video/" + name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=176x144:rate=10", "-t", "1", "-c:v", "libx264", "-f", "h264", new File(dir, "rec.h264").getPath());
        if (audio != null) {
            ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-ar", "8000", "-ac", "1", "-f", audio.equals(".g711u") ? "mulaw" : "alaw", new File(dir, "rec" + audio).getPath());
        }
        return dir;
    }

    static void ffmpeg(String... args) throws Exception {
        // -y overwrites files left by earlier tests. Errors reach the test output through
        // inheritIO, and any exit code other than 0 fails the test.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Taps row i of the Mine tab, checks its flag and opens the CommonActivity it asks for. */
    static CommonActivity open(int i, String flag) {
        // Only the started intent is taken from the host. The CommonActivity is then built from it
        // directly, with the looper idled so data loaded on start is shown.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PersonFragment.newInstance(false)).commitNow();
        ListView rows = host.findViewById(R.id.lv_person);
        shadowOf(rows).performItemClick(i);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(flag, intent.getStringExtra("titleFlag"));
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps row of list, then item of its dialog (0 open, 1 share, 2 delete). */
    static void choose(RecyclerView list, int row, int item) throws Exception {
        // lastClickTime is static, hence the null receiver. Setting it to 0 makes each call count
        // as a first tap.
        Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0); // the rows' 1 s double-tap guard
        list.getChildAt(row).performClick();
        // The row click opens a list dialog, and the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        idle();
    }

    static Intent waitStarted(Activity activity) throws Exception {
        // The intent is peeked while polling and only taken once it exists, so nothing is consumed
        // early.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Fails after 20 s. Each round idles the main looper so work posted from background
        // threads runs, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        // Runs the tasks that are due now without moving the clock. Timed updates need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
