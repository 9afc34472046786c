/*
 * Checks that the launch intent the package manager resolves for the app names LoginActivity. It
 * then builds that activity from the same intent and asserts that the email field, the password
 * field and the sign-in button are shown.
 */
package place.where.tesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import place.where.tesla.ui.login.LoginActivity;

/** The app starts from the manifest's launcher at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        JobTestSupport.freshApp();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the merged manifest.
        // A null result would fail at getComponent with a NullPointerException rather than at the
        // assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isShown());
    }
}
