/*
 * Drives LocusActivity under Robolectric against a Platform server started once for the class. One
 * test goes from sign-in and Home through a track search and the animation controls. The others
 * post search replies or change the stored password, pinning down paging, speed formatting, the
 * slider's speed range and a refused sign-in. The helpers record opened screens for destruction
 * after each test, answer the date and time dialogs, and drag the speed bar. They also collect the
 * javascript: URLs the page gets by running the main looper one task at a time. After each test
 * the screens are destroyed and the login service stopped.
 */
package com.elmebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.activity.home.HomeFragment;
import com.elmebex.bean.MessageEvent;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import SystemDep.TLHTTPServer;
import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track playback through LocusActivity against the stand-in, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LocusActivityTrackTest {
    /**
     * Shared by every test, and its record of received requests grows across them, so sign-in
     * checks look for an entry with contains rather than counting.
     */
    private static Platform platform;

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = Platform.start();
        platform.pushSeconds = 0;
    }

    @AfterClass
    public static void stopPlatform() {
        platform.stop();
    }

    @After
    public void close() throws Exception {
        for (ActivityController<?> screen : opened) screen.destroy(); // off EventBus, which outlives the test
        // Waits for the session threads so that none is still running when the next test starts.
        AppHost.stopLogin();
    }

    /**
     * JUnit makes a new instance per test, so this holds only the current test's screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void searchesTheTrackAndPlaysItOnThePage() throws Exception {
        LocusActivity track = openFromHome();
        WebView web = track.findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file:////android_asset/historyMapVideo.html"));
        // Search stays off until the page reports that it finished loading.
        assertFalse(track.findViewById(R.id.btnSearch).isEnabled());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // as the page's WebView would
        assertTrue(track.findViewById(R.id.btnSearch).isEnabled());
        // guid fills in once the track server has accepted the sign-in.
        assertTrue(AppHost.await(() -> !track.guid.isEmpty()));
        // The track screen asked the session server, with code 10005, for server type 3.
        assertEquals(3, TlcsProtobuf.TlcsGetServerInfoRequest.parseFrom(platform.got(10005).get(0)).getServerType());
        assertTrue(signIns().contains(Platform.USER + " " + Platform.PASSWORD));

        // DatePicker months count from 0, so month 0 here becomes 2024-01-15 in the search.
        pick(track, R.id.btnDate, 2024, 0, 15);
        pick(track, R.id.BtnStartTime, 10, 0);
        pick(track, R.id.BtnStopTime, 13, 45);
        track.findViewById(R.id.btnSearch).performClick();
        // Four page calls are expected: setInit, then three pages of points.
        List<String> js = scripts(web, 4);
        TLHTTPServer.SearchGPS_s asked = TLHTTPServer.SearchGPS_s.parseFrom(platform.got("/SearchGPS").get(0));
        assertEquals(track.guid + " 80001 2024-01-15 10:00:00 2024-01-15 13:45:00",
                asked.getGuid() + " " + asked.getDeviceid() + " " + asked.getStartime() + " " + asked.getEndtime());
        assertEquals("javascript:setInit()", js.get(0));
        // The reply went out in pages of 200, 200 and 51 points, and only the last carries flag 1.
        assertEquals("200,0 200,0 51,1", page(js.get(1)) + " " + page(js.get(2)) + " " + page(js.get(3)));
        assertEquals("2024-01-15 10:00:00", point(js.get(1), 0, "dateTime"));

        Button animation = track.findViewById(R.id.btnAnimation);
        animation.performClick();
        ShadowLooper.idleMainLooper();
        // The same startAnimation call both starts and stops; only the button text tells which.
        assertEquals("javascript:startAnimation() Stop", shadowOf(web).getLastLoadedUrl() + " " + animation.getText());
        slide(track, 80);
        // The page speed is 125 minus progress, so 80 gives 45.
        assertEquals("javascript:speedUpdate(45)", shadowOf(web).getLastLoadedUrl());
        animation.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:startAnimation() Animate", shadowOf(web).getLastLoadedUrl() + " " + animation.getText());

        track.findViewById(R.id.rbPoints3000).performClick();
        // maxNumber is static, so this choice carries into later tests in the same process.
        assertEquals(3000, Const.maxNumber);
    }

    @Test
    public void pointsGoToThePageIn200PointPagesUpTo3000() throws Exception {
        LocusActivity track = open(LocusActivity.class, new Intent());
        // 3001 points give 15 pages of 200. The 3001st point is not sent, and the last page ends
        // at p2999 with flag 1.
        List<String> js = result(track, 3001, "0");
        assertEquals(15, js.size());
        for (int i = 0; i < 14; i++) assertEquals("200,0", page(js.get(i)));
        assertEquals("200,1", page(js.get(14)));
        assertEquals("p2999", point(js.get(14), 199, "dateTime"));
    }

    @Test
    public void refusedTrackSignInShowsAnErrorAndKeepsNoGuid() throws Exception {
        AppHost.signIn(platform);
        // The screen signs in with the stored password, so the track server refuses this one.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "password", "changed");
        LocusActivity track = open(LocusActivity.class, new Intent().putExtra("deviceId", "80001"));
        assertTrue(AppHost.await(() -> signIns().contains(Platform.USER + " changed")));
        assertTrue(AppHost.await(() -> "Track playback err".equals(ShadowToast.getTextOfLatestToast())));
        // A refused sign-in leaves guid empty.
        assertEquals("", track.guid);
    }

    @Test
    public void speedsComeInTenthsAndTheBarRunsFromSlowToFast() throws Exception {
        LocusActivity track = open(LocusActivity.class, new Intent());
        // The speed field arrives in tenths, so 5 is shown as 0.5.
        assertEquals("0.5", point(result(track, 1, "5").get(0), 0, "speed"));
        WebView web = track.findViewById(R.id.mWebView);
        slide(track, 0);
        // Slow end: progress 0 gives 125, while progress 100 gives 25.
        assertEquals("javascript:speedUpdate(125)", shadowOf(web).getLastLoadedUrl());
        slide(track, 100);
        assertEquals("javascript:speedUpdate(25)", shadowOf(web).getLastLoadedUrl());
    }

    /** Signs in through LoginActivity, opens Home, chooses Bus 101 as the map page does, taps track, opens the screen. */
    private LocusActivity openFromHome() {
        // signIn returns the intent LoginActivity started, which opens Home.
        HomeActivity home = open(HomeActivity.class, AppHost.signIn(platform));
        WebView map = home.findViewById(R.id.mWebView);
        ((HomeFragment.AndroidtoJs) shadowOf(map).getJavascriptInterface("Android")).callDevice("80001", "1");
        // Runs what the device choice posted on the main looper.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.track).performClick();
        // The track tap starts LocusActivity; the test opens it itself from that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocusActivity.class.getName(), intent.getComponent().getClassName());
        LocusActivity track = open(LocusActivity.class, intent);
        // Hands any LoginService start made so far to the running service.
        AppHost.runServices();
        return track;
    }

    /** "user password" of each sign-in the track server got (a screen another test left open may ask too). */
    private static List<String> signIns() {
        List<String> got = new ArrayList<>();
        // Each entry is a raw LoginHttpServer_s body the platform received.
        for (byte[] b : platform.got("/LoginHttpServer")) {
            try {
                TLHTTPServer.LoginHttpServer_s login = TLHTTPServer.LoginHttpServer_s.parseFrom(b);
                got.add(login.getUsername() + " " + login.getPassword());
            } catch (IOException e) {
                // A body that does not parse fails the test.
                throw new AssertionError(e);
            }
        }
        return got;
    }

    /** Taps a date or time button and chooses the values in its dialog. */
    private static void pick(LocusActivity track, int button, int... v) {
        track.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Object picker = shadowOf(dialog).getView();
        // Date buttons open a DatePicker and time buttons a TimePicker.
        if (picker instanceof DatePicker) {
            ((DatePicker) picker).updateDate(v[0], v[1], v[2]);
        } else {
            ((TimePicker) picker).setHour(v[0]);
            ((TimePicker) picker).setMinute(v[1]);
        }
        // OK commits the value, and idling runs what the screen posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the speed bar to progress and lets go. */
    private static void slide(LocusActivity track, int progress) {
        SeekBar bar = track.findViewById(R.id.timeline);
        bar.setProgress(progress);
        // setProgress does not fire onStopTrackingTouch, so the release is sent by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper a task at a time and keeps each URL the page gets, until n came (5 s at most). */
    private static List<String> scripts(WebView web, int n) throws InterruptedException {
        List<String> urls = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = shadowOf(web).getLastLoadedUrl();
        // 100 rounds with a 50 ms sleep bound the wait to about 5 s.
        for (int i = 0; i < 100; i++) {
            while (!main.isIdle()) {
                main.runOneTask();
                String url = shadowOf(web).getLastLoadedUrl();
                // A URL equal to the previous one is not counted again.
                if (url != null && !url.equals(last)) urls.add(last = url);
            }
            // With n of 0, it returns after the first drain.
            if (urls.size() >= n) break;
            Thread.sleep(50);
        }
        return urls;
    }

    /** Hands the screen a search reply (event 502) of n points ("p0", "p1", ...) at speed; returns the page calls. */
    private static List<String> result(LocusActivity track, int n, String speed) throws InterruptedException {
        TLHTTPServer.ResultSearchGPS_s.Builder reply = TLHTTPServer.ResultSearchGPS_s.newBuilder();
        for (int i = 0; i < n; i++) reply.addGPSInfo(TLHTTPServer.ResultSearchGPS_s.GPSInfo_s.newBuilder().setTime("p" + i).setSpeed(speed));
        EventBus.getDefault().post(new MessageEvent("gps", 502, reply.build().toByteArray()));
        return scripts(track.findViewById(R.id.mWebView), 0); // delivered at once on this thread
    }

    /** "points,flag" of a javascript:json('...',flag) call. */
    private static String page(String url) {
        // In javascript:json('[...]',1) the character before the closing parenthesis is the flag,
        // giving "N,1".
        return points(url).size() + "," + url.charAt(url.length() - 2);
    }

    private static String point(String url, int i, String field) {
        return points(url).get(i).getAsJsonObject().get(field).getAsString();
    }

    private static JsonArray points(String url) {
        // The JSON array lies between "javascript:json('" and the last "',".
        return new Gson().fromJson(url.substring("javascript:json('".length(), url.lastIndexOf("',")), JsonArray.class);
    }
}
