/*
 * Drives the login screen against a local Platform server that starts once for the class and stops
 * after it. Each test opens a LoginActivity through open(), fills the four fields with login() and
 * then checks the outcome: the started activity, the request the server captured, the error text,
 * the toasts or the stored preferences. The stored preferences carry over between activities in a
 * test, and the remember test depends on that. AppHost.stopLogin runs after every test.
 */
package com.elmebex.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elmebex.AppHost;
import com.elmebex.R;
import com.elmebex.activity.home.HomeActivity;
import com.elmebex.util.PreferencesUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import platform.Platform;
import tlcsprotobuf.TlcsProtobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Field ids in the order login() fills them. values[i] goes into FIELDS[i], so every call must
     * pass address, port, user and password in that order.
     */
    private static final int[] FIELDS = {R.id.tvAddress, R.id.svcport, R.id.userid, R.id.password};
    /**
     * Shared by every test. Its host and fixed user and password are what a good login sends.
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
    public void stopLogin() throws Exception {
        AppHost.stopLogin();
    }

    /**
     * pointAt runs before the build, because setup() takes the activity through create, start and
     * resume at once.
     */
    private LoginActivity open() {
        AppHost.pointAt(platform);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Expects at least four values. It idles the main looper after the click so work posted by the
     * click, such as toasts, runs before the caller asserts.
     */
    private void login(LoginActivity activity, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_login).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInAndOpensHome() throws Exception {
        LoginActivity activity = open();
        login(activity, platform.host, "" + Platform.SESSION_PORT, Platform.USER, Platform.PASSWORD);

        // await returns false if the condition never holds, so the assertion fails instead of
        // hanging.
        assertTrue(AppHost.await(activity::isFinishing));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's first captured payload is parsed as a login request, to check that the
        // typed password went out unchanged.
        TlcsProtobuf.TlcsLogInRequest sent = TlcsProtobuf.TlcsLogInRequest.parseFrom(platform.got(10000).get(0));
        assertEquals(Platform.PASSWORD, sent.getUserPassword());
        // A non-empty sessionId in preferences shows the reply was stored, not just that the
        // screen closed.
        assertFalse(PreferencesUtils.getString(activity, "sessionId", "").isEmpty());
    }

    @Test
    public void refusedPasswordShowsTheServersText() {
        LoginActivity activity = open();
        login(activity, platform.host, "" + Platform.SESSION_PORT, Platform.USER, "wrong");

        // The reply comes in asynchronously, so the test polls until the error view has text
        // before comparing it.
        assertTrue(AppHost.await(() -> !text(activity, R.id.tv_err).isEmpty()));
        assertEquals("Wrong password for demo", text(activity, R.id.tv_err));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldShowsItsToastAndSendsNothing() {
        // Indexed like FIELDS, so toasts[i] is the message for field i being blank.
        String[] toasts = {"The address is empty", "The port is empty", "The user is empty", "The password is empty"};
        LoginActivity activity = open();
        for (int i = 0; i < FIELDS.length; i++) {
            // Rebuilt on each pass so that only field i is blank. A single space counts as empty,
            // since it must raise the same toast.
            String[] values = {platform.host, "" + Platform.SESSION_PORT, Platform.USER, Platform.PASSWORD};
            values[i] = " ";
            login(activity, values);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // No started service means the check stopped the login before anything was sent.
            assertNull(shadowOf(activity).getNextStartedService());
        }
        // Eleven digits are above the int maximum of 2147483647, so the port cannot be parsed.
        login(activity, platform.host, "99999999999", Platform.USER, Platform.PASSWORD);
        assertEquals("The port is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void rememberFillsTheFormOnTheNextStartOnlyWhenChecked() {
        LoginActivity first = open();
        ((CheckBox) first.findViewById(R.id.cbRemeber)).setChecked(true);
        login(first, "10.1.2.3", "6608", "fleet", "secret");

        // A new activity reads the form back from preferences written by the first login.
        LoginActivity second = open();
        assertEquals("10.1.2.3 6608 fleet secret", text(second, FIELDS[0]) + " " + text(second, FIELDS[1]) + " "
                + text(second, FIELDS[2]) + " " + text(second, FIELDS[3]));
        assertTrue(((CheckBox) second.findViewById(R.id.cbRemeber)).isChecked());

        ((CheckBox) second.findViewById(R.id.cbRemeber)).setChecked(false);
        login(second, "10.1.2.3", "6608", "fleet", "secret");
        LoginActivity third = open();
        // A login with the box unchecked must clear all four fields for the next start, not only
        // leave them unsaved.
        assertEquals("", text(third, FIELDS[0]) + text(third, FIELDS[1]) + text(third, FIELDS[2]) + text(third, FIELDS[3]));
        assertFalse(((CheckBox) third.findViewById(R.id.cbRemeber)).isChecked());
        // The stored password is read directly, to show it was removed and not just left
        // undisplayed.
        assertEquals("", PreferencesUtils.getString(third, "password", ""));
    }
}
