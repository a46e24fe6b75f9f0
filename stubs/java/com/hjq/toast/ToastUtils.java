// Working replacement, written from the app's calls, of ToastUtils: a short Toast on the main thread,
// shown through the running application (no init call in the app).
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    public static void show(int id) {
        Application app = application();
        if (app != null) show(app.getText(id));
    }

    public static void show(final CharSequence text) {
        final Application app = application();
        if (app == null) return;
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run();
        else new Handler(Looper.getMainLooper()).post(toast);
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
