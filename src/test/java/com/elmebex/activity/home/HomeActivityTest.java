/*
 * Drives HomeActivity and LoginActivity end to end under Robolectric against a Platform server
 * that the whole class shares. signIn opens the home screen and waits for the baseline every test
 * starts from: three vehicles online and isTree set. From there the tests push GPS and online
 * events through the server, tap the map interface, walk a SearchCarActivity round trip, fake
 * leaving the app, and press back. close tears the screen down after each test and resets the two
 * server settings that tests change (version and vehicle 80003's state), so the order in which
 * tests run does not matter. text, map and lastScript read a TextView, the WebView's "Android"
 * interface and its last evaluated script.
 */
package com.elmebex.activity.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.LoginActivity;
import com.elmebex.activity.SearchCarActivity;
import com.elmebex.util.PreferencesUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import platform.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (vehicles, search, alarms, update, sign-in again, leaving) through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The server is static and lives across tests, so any setting a test changes on it has to be
     * put back in close.
     */
    private static Platform platform;
    private ActivityController<HomeActivity> home;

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
        // home stays null if a test never called signIn. A screen left resumed is paused, stopped
        // and destroyed here.
        if (home != null) home.pause().stop().destroy();
        AppHost.stopLogin();
        // The update-dialog test raises version and the refresh test sets 80003's state to 1. Both
        // are restored so that later tests see the same server.
        platform.version = 1;
        platform.vehicle("80003").state = 0;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private ActivityController<LoginActivity> login() {
        // The app is pointed at the server before LoginActivity is built, so its startup version
        // request goes there.
        AppHost.pointAt(platform);
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Signs in through LoginActivity and opens the screen it starts, once the counts are in. */
    private HomeActivity signIn() {
        home = Robolectric.buildActivity(HomeActivity.class, AppHost.signIn(platform)).setup();
        HomeActivity activity = home.get();
        // Three online and isTree true show that both the counts and the vehicle tree have
        // arrived. The tests assume this start: one offline, no alarms.
        assertTrue(AppHost.await(() -> text(activity, R.id.tv_Online).equals("3") && activity.isTree));
        return activity;
    }

    private static HomeFragment.AndroidtoJs map(HomeActivity home) {
        return (HomeFragment.AndroidtoJs) shadowOf((WebView) home.findViewById(R.id.mWebView)).getJavascriptInterface("Android");
    }

    private static String lastScript(HomeActivity home) {
        return shadowOf((WebView) home.findViewById(R.id.mWebView)).getLastEvaluatedJavascript();
    }

    @Test
    public void monitorShowsCountsPanelPushesAndRefresh() {
        HomeActivity activity = signIn();
        assertEquals("1 0", text(activity, R.id.tv_offline) + " " + text(activity, R.id.tv_Alarm));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.mWebView)).getLastLoadedUrl().startsWith("file:////android_asset/amapMap.html"));

        platform.pushGps("80002");
        // Each pushGps sends a position push for that id, and waiting on the name shows the panel
        // has moved to that vehicle.
        assertTrue(AppHost.await(() -> text(activity, R.id.deviceName).equals("Bus 102")));
        assertEquals("Status : Acc on,Located,Operating status", text(activity, R.id.status));
        // The push also reaches the map page as setGps with a JSON string whose first field is
        // deviceId, escaped inside a JavaScript string literal.
        assertTrue(lastScript(activity).startsWith("setGps(\"{\\\"deviceId\\\":\\\"80002\\\""));

        platform.pushGps("80004");
        assertTrue(AppHost.await(() -> text(activity, R.id.deviceName).equals("Van 202")));
        map(activity).callDevice("80002", "1");   // the page's row of Bus 102: its last fix at once
        ShadowLooper.idleMainLooper();
        assertEquals("Bus 102", text(activity, R.id.deviceName));
        assertEquals("Alarm:Emergency Alert OverSpeed Alert ", text(activity, R.id.alarm));
        assertTrue(text(activity, R.id.Speed).endsWith(" 41.0km/h"));

        // An online push moves one vehicle between the counts: 3/1 becomes 2/2, and 3/1 again when
        // it comes back.
        platform.pushOnline("80004", 0);
        assertTrue(AppHost.await(() -> text(activity, R.id.tv_Online).equals("2") && text(activity, R.id.tv_offline).equals("2")));
        platform.pushOnline("80004", 1);
        assertTrue(AppHost.await(() -> text(activity, R.id.tv_Online).equals("3") && text(activity, R.id.tv_offline).equals("1")));

        assertTrue(AppHost.await(() -> activity.mGpsData != null));   // the tap's own request is answered
        // Counting the cache requests only after the tap's answer leaves just the periodic refresh
        // in the difference checked below.
        int asked = platform.got("/GetDeviceLastGpsCache").size();
        platform.vehicle("80003").state = 1;           // no push: the refresh finds it
        // Advancing the main looper by 180 s (12 × 15) must give exactly 12 more
        // /GetDeviceLastGpsCache requests, one every 15 s. The refresh also finds 80003 online, so
        // the counts become 4 and 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12 * 15));
        assertTrue(AppHost.await(() -> text(activity, R.id.tv_Online).equals("4") && text(activity, R.id.tv_offline).equals("0")));
        assertEquals(asked + 12, platform.got("/GetDeviceLastGpsCache").size());
    }

    @Test
    public void addressOfTheTappedVehicleReachesThePanel() {
        HomeActivity activity = signIn();
        platform.pushGps("80004");
        assertTrue(AppHost.await(() -> text(activity, R.id.deviceName).equals("Van 202")));
        map(activity).callDevice("80001", "1");   // no fix of its own yet: its name at once
        ShadowLooper.idleMainLooper();
        assertEquals("Bus 101", text(activity, R.id.deviceName));
        // The address comes later than the name. Checking the name again shows the address reply
        // did not swap in another vehicle.
        assertTrue(AppHost.await(() -> text(activity, R.id.address).contains("Harbour Road")));
        assertEquals("Bus 101", text(activity, R.id.deviceName));
        // The pattern allows any house number, block and distance, but fixes the street, the city
        // and the depot wording.
        assertTrue(text(activity, R.id.address).matches("Address:\\d+ Harbour Road, Block \\d+, Demo City, \\d+ m from the depot"));
        assertTrue(lastScript(activity).contains("80001"));
    }

    @Test
    public void searchPicksAVehicleAndHomeShowsItsLastGps() {
        HomeActivity activity = signIn();
        // Tapping Online starts SearchCarActivity for a result. The test builds that screen from
        // the very intent, so its counts must match home's: 4, 3 and 1.
        activity.findViewById(R.id.Online).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SearchCarActivity> c = Robolectric.buildActivity(SearchCarActivity.class, ask).setup();
        SearchCarActivity search = c.get();
        ListView list = search.findViewById(R.id.lvCar);
        assertEquals("All(4) Online(3) Offline(1)", text(search, R.id.all) + " " + text(search, R.id.tv_Online) + " " + text(search, R.id.tv_offline));
        // The list opens with three rows, as many as the online count.
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.tb_search)).setText("Van");
        // Typing "Van" narrows the list to the two vehicles whose text contains it.
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the first row sets a result and finishes the screen. receiveResult then hands
        // that result back to home by hand.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(activity).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        c.pause().stop().destroy();

        // Home must load the chosen vehicle's last position, Van 201 at 0.0 km/h with an address,
        // and send its id to the map.
        assertTrue(AppHost.await(() -> text(activity, R.id.deviceName).equals("Van 201") && text(activity, R.id.address).contains("Harbour")));
        assertTrue(text(activity, R.id.Speed).endsWith(" 0.0km/h"));
        assertTrue(lastScript(activity).contains("80003"));
    }

    @Test
    public void pushedAlarmsListOneRowPerVehicleUntilCleared() {
        HomeActivity activity = signIn();
        // The alarm view is opened before the pushes, so its list exists when they arrive.
        activity.findViewById(R.id.Alarm).performClick();
        ListView list = activity.findViewById(R.id.lv_Alarm);
        platform.pushGps("80002");
        // Two pushes for 80002 merge into one row, and 80001's push adds none. The Clear label
        // therefore counts 1 and the only row is Bus 102.
        platform.pushGps("80002");
        platform.pushGps("80001");   // no alarm bits
        assertTrue(AppHost.await(() -> text(activity, R.id.deviceName).equals("Bus 101")));
        assertEquals("Clear(1)", text(activity, R.id.tb_right));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bus 102", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceName)).getText());

        // Clearing empties the list and drops the count from the label.
        activity.findViewById(R.id.tb_right).performClick();
        assertEquals("Clear", text(activity, R.id.tb_right));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void loginShowsTheUpdateDialogOnlyForANewerVersion() {
        // With the version unchanged, the first LoginActivity asks for the version list. The test
        // only waits for that request.
        int asked = platform.got("/resources/VersionList").size();
        ActivityController<LoginActivity> same = login();
        assertTrue(AppHost.await(() -> platform.got("/resources/VersionList").size() > asked));
        platform.version = 2;
        ActivityController<LoginActivity> newer = login();
        // Only the second screen, after version is raised to 2, may show a dialog, so exactly one
        // dialog is shown in total.
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Version 1.2 of WallCam", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        same.pause().stop().destroy();
        newer.pause().stop().destroy();
    }

    @Test
    public void backAfter30sAwaySignsInAgain() {
        HomeActivity activity = signIn();
        String session = PreferencesUtils.getString(activity, "sessionId", "");
        int logins = platform.got(10000).size();
        // The faked process list reports the app's own process as cached when the activity stops.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(away));
        // A one-element array lets the anonymous callback count every onActivityStopped in the
        // app.
        int[] stops = {0};
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStopped(Activity a) { stops[0]++; }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        home.pause().stop();
        // Stopping must record timeMillis. Winding it back 30 s then counts as 30 s away without
        // any real waiting.
        assertNotEquals(0, activity.timeMillis);
        activity.timeMillis -= 30000;   // the app's clock is the real one: away for 30 s
        home.restart();
        assertEquals(1, stops[0]);      // coming back is no second stop
        // Idling 2 s lets the work that the restart scheduled run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A new session id together with exactly one more request under 10000 shows that one fresh
        // sign-in took place.
        assertTrue(AppHost.await(() -> !PreferencesUtils.getString(activity, "sessionId", "").equals(session)));
        assertEquals(logins + 1, platform.got(10000).size());
        // The screen is resumed again so that close can run its pause, stop and destroy.
        home.resume();
    }

    @Test
    public void secondBackWithin2sLeaves() {
        HomeActivity activity = signIn();
        // The same ACTION_DOWN back event is sent twice. The first only shows the toast, and the
        // second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("Try again quit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
