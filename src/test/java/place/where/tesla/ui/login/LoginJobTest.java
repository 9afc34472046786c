/*
 * Robolectric tests of the login screen against the test server. They cover a successful login
 * that shows the user's name in the drawer header, input refused before any call, a server
 * rejection, and a start-up that skips the form when a user is stored. Each test gets a fresh app
 * in setUp. submit creates one LoginActivity on its first call and reuses it, so several attempts
 * in one test act on the same screen and its fields.
 */
package place.where.tesla.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.INSPECTOR;
import static place.where.tesla.JobTestSupport.INSPECTOR_PASSWORD;
import static place.where.tesla.JobTestSupport.login;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.ui.entryscreen.MainActivity;

/** Logging in from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * These three are set by the first submit call and stay null until then.
     */
    private LoginActivity login;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    @Test
    public void logsInAndReachesTheHomeScreenWithTheUsersName() {
        // login from JobTestSupport returns the home screen it reached.
        assertEquals("Ivy Inspector", userName(login(INSPECTOR, INSPECTOR_PASSWORD)));
    }

    @Test
    public void emptyEmailInvalidEmailAndEmptyPasswordAreRefusedBeforeAnyCall() {
        // Each submit clears both errors first, so each assertion sees only the error from its own
        // attempt.
        submit("", "inspect123");
        assertEquals("Email is required", email.getError().toString());
        submit("inspector.example.com", "inspect123");
        assertEquals("This email address is not valid", email.getError().toString());
        submit(INSPECTOR, "");
        assertEquals("Password is required", password.getError().toString());
        // The progress dialog comes up just before the call: it never did.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        submit(INSPECTOR, "wrong-password");
        // The server's answer arrives asynchronously, so the test waits for the first toast before
        // reading it.
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        // The progress dialog was shown for the call and has been dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aStoredUserOpensTheHomeScreenDirectly() {
        login(INSPECTOR, INSPECTOR_PASSWORD);
        // The app starts again: nothing is held in memory, the user is in the database.
        TeslaRepository.destroyInstance();
        // A newly built LoginActivity starts MainActivity at once, with no submit.
        MainActivity main = next(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
        assertEquals("Ivy Inspector", userName(main));
    }

    private void submit(String emailText, String passwordText) {
        if (login == null) {
            // Built and set up once per test, then reused by later submits.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            email = login.findViewById(R.id.email);
            password = login.findViewById(R.id.password);
        }
        email.setError(null);
        password.setError(null);
        email.setText(emailText);
        password.setText(passwordText);
        // The sign-in button runs the checks and, when they pass, the call.
        tap(login.findViewById(R.id.email_sign_in_button));
    }

    private static String userName(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The user's name sits in the navigation drawer's first header view.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.user_name)).getText().toString();
    }
}
