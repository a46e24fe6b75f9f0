package com.elmebex;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elmebex.R;
import com.elmebex.activity.LoginActivity;
import com.elmebex.service.LoginService;
import com.elmebex.service.NettyClient;
import com.elmebex.util.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import platform.Platform;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: joins the app's started service as Android would, and waits for work of other threads. */
public class AppHost {
    private static ServiceController<LoginService> login;
    private static int startId;
    private static Context busOf;

    /**
     * Points the geocoder, update list and log upload settings at the stand-in. A new test (a new
     * application) also gets a new default EventBus, as a new process would: Robolectric drops the
     * main looper's messages between tests, and a bus whose main-thread message was dropped then
     * waits for it for good, delivering nothing more to the main thread.
     */
    public static void pointAt(Platform p) {
        Context c = RuntimeEnvironment.getApplication();
        if (c != busOf) {
            try {
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            busOf = c;
        }
        String base = "http://" + p.host + ":" + Platform.HTTP_PORT;
        PreferencesUtils.putString(c, "geocoderUrl", base);
        PreferencesUtils.putString(c, "updateUrl", base + "/resources/");
        PreferencesUtils.putString(c, "logUrl", base + "/");
    }

    /** Types the stand-in's address, port and account into LoginActivity and taps login, as the user does; returns the screen it opens. */
    public static Intent signIn(Platform p) {
        pointAt(p);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        int[] fields = {R.id.tvAddress, R.id.svcport, R.id.userid, R.id.password};
        String[] values = {p.host, "" + Platform.SESSION_PORT, Platform.USER, Platform.PASSWORD};
        for (int i = 0; i < fields.length; i++) ((EditText) login.findViewById(fields[i])).setText(values[i]);
        login.findViewById(R.id.btn_login).performClick();
        if (!await(login::isFinishing)) throw new AssertionError("not signed in");
        screen.pause().stop().destroy();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Hands each started LoginService intent to the one running service. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().equals(LoginService.class.getName())) continue;
            if (login == null) login = Robolectric.buildService(LoginService.class, intent).create();
            login.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs services and the main looper until done holds; false after 15 s (room for a loaded machine). */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            runServices();
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The app's "stop", then waits for the session's thread to end and delivers what it posted. */
    public static void stopLogin() throws InterruptedException {
        if (login != null) {
            login.withIntent(new Intent().putExtra("action", "stop")).startCommand(0, ++startId);
            login.destroy();
            login = null;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(NettyClient.class.getName())) t.join(5000);
        }
        ShadowLooper.idleMainLooper();
    }
}
