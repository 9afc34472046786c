/*
 * Exercises the home screen after login under Robolectric on a fixed 360x800 dp configuration:
 * drawer navigation, the worklist user's menu, the first-run tutorial, logout and idle-session
 * expiry. Most tests log in through JobTestSupport and dismiss the tutorial first. pick then opens
 * the drawer from its toolbar button, lets the slide run by drawing frames, taps an item by title
 * and returns the intent it started. Database checks go through rows, which runs a Room query on a
 * separate thread and joins it.
 */
package place.where.tesla.ui.entryscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.INSPECTOR;
import static place.where.tesla.JobTestSupport.find;
import static place.where.tesla.JobTestSupport.INSPECTOR_PASSWORD;
import static place.where.tesla.JobTestSupport.SAP_PASSWORD;
import static place.where.tesla.JobTestSupport.SAP_USER;
import static place.where.tesla.JobTestSupport.login;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.local.TeslaDao;
import place.where.tesla.data.source.local.TeslaDatabase;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.defectlog.DefectLogActivity;
import place.where.tesla.ui.login.LoginActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The home screen after login: drawer, tutorial, logout, session expiry, terms and policy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeJobTest {

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = dismissTutorial(login(INSPECTOR, INSPECTOR_PASSWORD));
        // Each getBooleanExtra default is the opposite of the expected value, so a missing extra
        // also fails the assertion.
        assertFalse(pick(main, "Builds", BuildsActivity.class).getBooleanExtra("isMcSettingCall", true));
        assertTrue(pick(main, "Machine Settings", BuildsActivity.class).getBooleanExtra("isMcSettingCall", false));
        pick(main, "Defect Log", DefectLogActivity.class);
        assertPage(pick(main, "Terms and Conditions", TermConditionActivity.class),
                "https://company.example/terms-of-service/", "Terms and Conditions");
        assertPage(pick(main, "Privacy Policy", TermConditionActivity.class),
                "https://company.example/privacy-policy/", "Privacy Policy");
    }

    @Test
    public void sapUserGetsRenamedItemsAndNoMachineSettings() {
        MainActivity main = dismissTutorial(login(SAP_USER, SAP_PASSWORD));
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Worklist", menu.findItem(R.id.builds).getTitle().toString());
        // The machine settings item stays in the menu but is hidden for this user.
        assertFalse(menu.findItem(R.id.machineSetting).isVisible());
        assertEquals("Worklist Log", menu.findItem(R.id.defectLog).getTitle().toString());
        assertFalse(pick(main, "Worklist", BuildsActivity.class).getBooleanExtra("isMcSettingCall", true));
    }

    @Test
    public void tutorialShowsOnceAndTheTutorialTextShowsItAgain() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        assertNotNull(showcase(main));
        dismissTutorial(main);
        assertNull(showcase(main));
        // A new home activity shows no tutorial, so its dismissal outlives the first instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(showcase(again));
        tap(again.findViewById(R.id.tutorial_tv));
        assertNotNull(showcase(again));
    }

    @Test
    public void logoutAsksFirstThenClearsUserAndBuildsAndReturnsToLogin() {
        MainActivity main = dismissTutorial(login(INSPECTOR, INSPECTOR_PASSWORD));
        Intent builds = pick(main, "Builds", BuildsActivity.class);
        // Launching the builds screen stores builds, which logout must later clear.
        Robolectric.buildActivity(BuildsActivity.class, builds).setup();
        waitFor("the builds stored", () -> !rows(TeslaDao::getBuilds).isEmpty());

        // Logout starts nothing until it is confirmed, so no class is checked.
        pick(main, "Logout", null);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?", confirm.getTitleView().getText().toString());
        tap(confirm.getActionButton(DialogAction.NEGATIVE));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Cancelling keeps the logged-in user stored.
        assertEquals(1, rows(TeslaDao::getUsers).size());

        pick(main, "Logout", null);
        tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        waitFor("the user and builds cleared",
                () -> rows(TeslaDao::getUsers).isEmpty() && rows(TeslaDao::getBuilds).isEmpty());
        // After idling, the login screen starts nothing further, so with the user cleared it stays
        // on login.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void afterFifteenIdleMinutesTheExpiryDialogShowsOnReturnAndItsLogoutGoesToLogin() {
        ActivityController<MainActivity> home = loginKeepingHome();
        // 14 minutes is under the limit and 16 over it, bracketing the fifteen-minute threshold.
        comeBackAfterMinutes(home, 14);
        assertNull(expiryDialog());
        comeBackAfterMinutes(home, 16);
        Dialog expired = expiryDialog();
        assertNotNull(expired);
        tap(((MaterialDialog) expired).getActionButton(DialogAction.POSITIVE));
        next(home.get(), LoginActivity.class);
        waitFor("the user cleared", () -> rows(TeslaDao::getUsers).isEmpty());
    }

    /** Logs in as JobTestSupport.login does, keeping the home screen's controller to send it away and back. */
    private static ActivityController<MainActivity> loginKeepingHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(INSPECTOR);
        ((EditText) login.findViewById(R.id.password)).setText(INSPECTOR_PASSWORD);
        tap(login.findViewById(R.id.email_sign_in_button));
        Intent[] started = new Intent[1];
        waitFor("the home screen", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Building the home activity from the captured intent gives the test its controller to
        // pause, stop and restart.
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup();
    }

    /** The app goes to the background; the last activity stored is the given minutes ago when it comes back. */
    private static void comeBackAfterMinutes(ActivityController<MainActivity> home, int minutes) {
        // The time is written after stop, so any value stored on the way out is replaced before
        // restart and resume run the return path.
        home.pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("LAST_ACTIVE_TIME", System.currentTimeMillis() - minutes * 60_000L).commit();
        home.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private static Dialog expiryDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing MaterialDialog with the expiry title counts, so the logout confirmation
        // or a dismissed dialog yields null.
        return d instanceof MaterialDialog && d.isShowing()
                && "Your session has expired. Please log in again.".equals(((MaterialDialog) d).getTitleView().getText().toString())
                ? d : null;
    }

    /** Opens the drawer from the toolbar, taps the item with this title and returns what it started. */
    private static Intent pick(MainActivity main, String title, Class<?> expected) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is the toolbar's ImageButton child; every ImageButton found is tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
            }
        }
        settle(main);
        tap(find(main.findViewById(R.id.nav_view), title));
        settle(main);
        // Null when the item starts nothing, as Logout does before confirmation.
        Intent started = shadowOf(main).getNextStartedActivity();
        if (expected != null) {
            assertEquals(expected.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /** Idles a second, then draws the window twice: Robolectric draws no frames, and the drawer slides as it is drawn. */
    private static void settle(MainActivity main) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int frame = 0; frame < 2; frame++) {
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            ShadowLooper.idleMainLooper();
        }
    }

    private static void assertPage(Intent intent, String url, String title) {
        TermConditionActivity page = Robolectric.buildActivity(TermConditionActivity.class, intent).setup().get();
        // The page is checked by the URL its WebView loaded and by its action bar title.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
    }

    /** The tutorial overlay once its delay has passed, or null. */
    private static View showcase(MainActivity main) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                // Requiring the scan-barcode title makes any other showcase overlay fail the test
                // instead of passing as the tutorial.
                assertNotNull(find(decor.getChildAt(i), main.getString(R.string.scan_barcode_title)));
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the first-run tutorial and taps its dismiss word. */
    private static MainActivity dismissTutorial(MainActivity main) {
        tap(find(showcase(main), "GOT IT"));
        return main;
    }

    /** Reads the app's database off the main thread, as Room requires. */
    private static List<?> rows(Function<TeslaDao, List<?>> query) {
        Object[] out = new Object[1];
        // The result crosses threads through the array; join makes the worker's write visible
        // before it is read here.
        Thread t = new Thread(() -> out[0] = query.apply(TeslaDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao()));
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupted wait fails the test rather than returning a list that was never
            // written.
            throw new AssertionError(e);
        }
        return (List<?>) out[0];
    }
}
