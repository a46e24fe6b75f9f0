/*
 * Tests the rules under the home screen with as little sign-in as possible. The GPS test starts
 * its own Platform server and LoginService, subscribes this object to the EventBus to collect the
 * pushes posted as event 206, and then checks how the GpsData was decoded. The other tests build
 * AlarmAdapter, SearchCarActivity and a hosted HomeFragment directly, after setting the static
 * Const data they read, and feed HomeFragment.onChanged with codes 100, 101 and 103. device and
 * gps build beans with fixed fields, so expected strings can be written out in full.
 */
package com.elmebex.activity.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.SearchCarActivity;
import com.elmebex.bean.Device;
import com.elmebex.bean.GpsData;
import com.elmebex.bean.MessageEvent;
import com.elmebex.service.LoginService;
import com.elmebex.util.Const;
import com.elmebex.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import platform.Platform;

import static com.elmebex.AppHost.await;
import static com.elmebex.activity.home.HomeActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the home screen rests on: GPS decoding, alarm rows, vehicle filters and tabs, the panel's codes. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * EventBus delivers on whichever thread posts the event by default, while the test thread
     * polls the size, so the list is synchronized.
     */
    private final List<GpsData> pushed = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only event 206 is collected. Every other event is ignored, so the size counts pushes
        // alone.
        if (event.getEvent() == 206) pushed.add(event.getmGpsData());
    }

    private static Device device(String id, String text, String state) {
        Device d = new Device();
        d.deviceId = id;
        d.deviceName = text;
        // text and deviceName get the same value, so search by text and display by name agree.
        d.text = text;
        d.state = state;
        return d;
    }

    private static GpsData gps(String id, String time) {
        GpsData g = new GpsData();
        g.deviceId = id;
        g.dateTime = time;
        g.speed = "12.5";
        g.Status = new String[]{"Acc on", "Located", "North Latitude", "East Longitude", "Operating status"};
        // The alarm text carries the vehicle id, so the merge test can tell which alarm a row
        // kept.
        g.alarmStr = "<font>Alarm:" + id + "</font>";
        return g;
    }

    @Test
    public void gpsPushDecodesScaledValuesAndAlarmAndStatusBitsByPosition() throws Exception {
        Platform p = Platform.start();
        p.pushSeconds = 0;
        // The subscription is made before the login, so no push is missed. The finally block
        // unsubscribes and stops the server even when a wait fails.
        EventBus.getDefault().register(this);
        try {
            Context c = RuntimeEnvironment.getApplication();
            // Starts LoginService directly with action "login" and the server's host, port and
            // credentials, with no screen involved.
            c.startService(new Intent(c, LoginService.class).putExtra("action", "login").putExtra("ip", p.host)
                    .putExtra("port", Platform.SESSION_PORT).putExtra("name", Platform.USER).putExtra("password", Platform.PASSWORD));
            // A non-empty session id means the session is open before any push is sent.
            assertTrue(await(() -> !PreferencesUtils.getString(c, "sessionId", "").isEmpty()));
            p.pushGps("80002");
            p.pushGps("80003");
            assertTrue(await(() -> pushed.size() == 2));
        } finally {
            EventBus.getDefault().unregister(this);
            AppHost.stopLogin();
            p.stop();
        }
        // Pushes arrive in the order they were sent, so index 0 is 80002 and index 1 is 80003.
        GpsData moving = pushed.get(0), parked = pushed.get(1);
        assertEquals("41.0", moving.speed);
        // The latitude is scaled to six decimals: 22.5 followed by five more digits.
        assertTrue(moving.latitude.matches("22\\.5\\d{5}"));
        // Alarm bits are named by their position in Const.alarm, and 80002 sets bits 0 and 1 only.
        assertArrayEquals(new String[]{Const.alarm[0], Const.alarm[1]}, moving.Alarms);
        assertEquals(32, moving.Status.length);
        // Status always has 32 entries, each one statusOK or statusNO at that bit's index. For
        // 80002, bits 0 and 1 are set, and bits 2 and 31 are clear.
        assertEquals(Arrays.asList(Const.statusOK[0], Const.statusOK[1], Const.statusNO[2], Const.statusNO[31]),
                Arrays.asList(moving.Status[0], moving.Status[1], moving.Status[2], moving.Status[31]));
        // The parked vehicle has zero speed, no alarms and six-decimal coordinates.
        assertEquals("80003 22.535000 114.055000 0.0 0", parked.deviceId + " " + parked.latitude + " " + parked.longitude
                + " " + parked.speed + " " + parked.Alarms.length);
        assertEquals(Const.statusNO[0], parked.Status[0]);
    }

    @Test
    public void alarmRowsMergeByVehicleKeepingTheFirstAlarm() {
        AlarmAdapter rows = new AlarmAdapter(RuntimeEnvironment.getApplication());
        // setData returns the row count. A new vehicle adds a row, and a repeat for A keeps the
        // count at 2.
        assertEquals(1, rows.setData(gps("A", "10:00")));
        assertEquals(2, rows.setData(gps("B", "10:01")));
        GpsData again = gps("A", "10:02");
        again.alarmStr = "later";
        assertEquals(2, rows.setData(again));
        // The repeat takes the newer time, 10:02, but keeps the first alarm text, not "later".
        assertEquals("A 10:02 <font>Alarm:A</font>", rows.devices.get(0).deviceId + " " + rows.devices.get(0).dateTime
                + " " + rows.devices.get(0).alarmStr);
        rows.clear();
        assertEquals(0, rows.getCount());
    }

    @Test
    public void vehicleListFiltersByIdOrTextWhateverTheTabAndCountsTabs() {
        // 70004 is the only id without "8000". States 1, 1, 0 and 2 count as two online, and the
        // two others count as offline.
        Const.dataCar = new ArrayList<>(Arrays.asList(device("80001", "Bus 101", "1"), device("80002", "Bus 102", "1"),
                device("80003", "Van 201", "0"), device("70004", "Van 202", "2")));
        ActivityController<SearchCarActivity> c = Robolectric.buildActivity(SearchCarActivity.class,
                new Intent().putExtra("index", 0)).setup();
        SearchCarActivity search = c.get();
        ListView list = search.findViewById(R.id.lvCar);
        EditText key = search.findViewById(R.id.tb_search);
        assertEquals("All(4) Online(2) Offline(2)", text(search, R.id.all) + " " + text(search, R.id.tv_Online)
                + " " + text(search, R.id.tv_offline));
        assertEquals("Van 201", ((Device) list.getAdapter().getItem(0)).text);

        // "8000" matches 80001, 80002 and 80003 across all tabs. Lowercase "bus" matches none, and
        // "02" matches 80002 by id and Van 202 by text.
        key.setText("8000");                  // typing filters every vehicle, not the tab's
        assertEquals(3, list.getAdapter().getCount());
        key.setText("bus");                   // case counts
        assertEquals(0, list.getAdapter().getCount());
        key.setText("02");                    // in the id of one, the text of the other
        assertEquals(2, list.getAdapter().getCount());
        search.findViewById(R.id.tv_Online).performClick();   // a tab keeps the search text
        ShadowLooper.idleMainLooper();                         // ButterKnife takes clicks again
        // Of those two matches only 80002 is online. Clearing the text shows both online vehicles
        // again.
        assertEquals(1, list.getAdapter().getCount());
        key.setText("");
        assertEquals(2, list.getAdapter().getCount());

        CarAdapter cars = new CarAdapter(search);
        ArrayList<Device> all = new ArrayList<>(Const.dataCar);
        // An empty key returns the same list instance rather than a copy.
        assertTrue(cars.getFilterList(all, "") == all);
        c.pause().stop().destroy();

        Const.dataCar = new ArrayList<>();     // no vehicles yet: the search box still filters
        SearchCarActivity empty = Robolectric.buildActivity(SearchCarActivity.class).setup().get();
        ((EditText) empty.findViewById(R.id.tb_search)).setText("Bus");
        // With no vehicles at all, typing a filter still leaves an empty list.
        assertEquals(0, ((ListView) empty.findViewById(R.id.lvCar)).getAdapter().getCount());
    }

    @Test
    public void panelCodesShowNamedFixesCountsAndSearchedVehicles() {
        // Fresh maps keep entries from earlier tests out. Only 80001 has a name.
        Const.mapIds = new HashMap<>();
        Const.deviceGps = new HashMap<>();
        Const.mapIds.put("80001", "Bus 101");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment panel = HomeFragment.newInstance(false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        TextView name = host.findViewById(R.id.deviceName), online = host.findViewById(R.id.tv_Online);
        WebView map = host.findViewById(R.id.mWebView);

        panel.onChanged(gps("99999", "10:00"), 100);    // not in the tree: panel shown, not filled
        assertEquals(View.VISIBLE, host.findViewById(R.id.llDeviceView).getVisibility());
        assertEquals("", name.getText().toString());
        // A null script shows nothing was sent to the map for the unknown id.
        assertNull(shadowOf(map).getLastEvaluatedJavascript());
        panel.onChanged(gps("80001", "10:01"), 100);
        assertEquals("Bus 101 Speed : 12.5km/h", name.getText() + " " + ((TextView) host.findViewById(R.id.Speed)).getText());
        assertTrue(shadowOf(map).getLastEvaluatedJavascript().contains("10:01"));

        Const.deviceGps.put("80001", gps("80001", "10:02"));
        // Code 101 takes a Device, and the panel reads that vehicle's stored position from
        // Const.deviceGps, so the time shows 10:02.
        panel.onChanged(device("80001", "Bus 101", "1"), 101);
        assertEquals("Time : 10:02", ((TextView) host.findViewById(R.id.Time)).getText().toString());
        panel.onChanged(device("80002", "Bus 102", "1"), 101);   // no fix yet: its own name all the same
        assertEquals("Bus 102", name.getText().toString());

        Device counts = new Device();
        counts.onlineNumber = "5";
        counts.offlineNumber = "-1";                    // a negative count leaves the old one
        counts.alarNumber = "2";
        panel.onChanged(counts, 103);
        // The offline text shows 0 although "-1" was sent: the old value stays.
        assertEquals("5 0 2", online.getText() + " " + text(host, R.id.tv_offline) + " " + text(host, R.id.tv_Alarm));
        counts.onlineNumber = "x";                      // not a number: the counts after it stay
        counts.alarNumber = "7";
        panel.onChanged(counts, 103);
        // "x" fails to parse, so the online count stays 5, and the alarm count after it stays 2
        // rather than 7.
        assertEquals("5 2", online.getText() + " " + text(host, R.id.tv_Alarm));
    }
}
