/*
 * Checks under Robolectric that the application is WjApplication and that the launch intent of
 * package com.WallCam opens LoginActivity. It also checks that the login form holds four text
 * fields and labelled login and reset buttons.
 */
package com.elmebex.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.elmebex.R;
import com.elmebex.common.WjApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WjApplication);
        // Resolved from the manifest's launcher entry; it is null when no activity declares one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.WallCam");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume, so the layout is inflated.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.tvAddress, R.id.svcport, R.id.userid, R.id.password}) {
            assertTrue(activity.findViewById(id) instanceof EditText);
        }
        // Only checks that each button carries some text.
        assertNotNull(((Button) activity.findViewById(R.id.btn_login)).getText());
        assertNotNull(((Button) activity.findViewById(R.id.btn_reset)).getText());
    }
}
