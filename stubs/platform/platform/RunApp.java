// Not a test: the README's run command. Starts the platform stand-in, boots the app under Robolectric as its users
// start it (WjApplication, the launcher's LoginActivity), signs in through the form and prints the screen reached.
package platform;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmebex.AppHost;
import com.elmebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Platform p = Platform.start();
        try {
            AppHost.pointAt(p);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.WallCam");
            Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            String[] typed = {p.host, "" + Platform.SESSION_PORT, Platform.USER, Platform.PASSWORD};
            int[] fields = {R.id.tvAddress, R.id.svcport, R.id.userid, R.id.password};
            for (int i = 0; i < fields.length; i++) ((EditText) login.findViewById(fields[i])).setText(typed[i]);
            print(login);
            login.findViewById(R.id.btn_login).performClick();
            if (!AppHost.await(login::isFinishing)) {
                print(login);
                return;
            }
            Intent next = shadowOf(login).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TextView online = screen.findViewById(R.id.tv_Online);
            AppHost.await(() -> online == null || !online.getText().toString().matches("0?"));
            print(screen);
        } finally {
            AppHost.stopLogin();
            p.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            boolean shown = text.getTransformationMethod() == null; // as the screen shows it: dots for a password
            System.out.println("  " + (shown ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text)));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
