/*
 * Robolectric tests that sign in through the shared support helpers and reach the builds list by a
 * barcode scan, from the navigation drawer, or in machine mode. Each test then checks what the
 * list shows, and what each tap records on the server and puts into the next screen's intent. The
 * private helpers turn gestures into view calls: row and findRow find a row by its title, press
 * clears any tutorial first, and openFilter and answerFilter carry FilterActivity's request and
 * result by hand. pull makes a real swipe on the list. Session starts are read back from
 * server().sessions() in the order they were made, so lastSession is the most recent one.
 */
package place.where.tesla.ui.builds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.Injection;
import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.ui.barcode.BarCodeScannerActivity;
import place.where.tesla.ui.builddescription.BuildOverViewActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.login.LoginActivity;

/**
 * Scan, the builds list and SAP worklist, starting an inspection, machine mode and the list's
 * error paths, driven from the login screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildsJobTest {

    /**
     * Holds the connection info taken the first time a test goes offline, so that setOnline(true)
     * can give it back; JUnit makes a new instance for each test, so it starts out null every
     * time.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    /** Done when: scan a code, pick a build, reach the overview with the session started. */
    @Test
    public void scanPicksBuildAndStartsSession() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        tap(main.findViewById(R.id.scan_barcode));
        // Without camera permission the first tap only asks for it. The test grants the permission
        // and sends the grant result back to the activity itself, because Robolectric shows no
        // dialog and makes no callback.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        BarCodeScannerActivity scanner = next(main, BarCodeScannerActivity.class);
        // The scanner starts the external capture intent for a result; the test answers it with a
        // code and format, as the capture app would.
        ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", capture.intent.getAction());
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "AXL 0042").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        // A successful scan opens the builds list and closes the scanner, so pressing back does
        // not return to it.
        BuildsActivity builds = next(scanner, BuildsActivity.class);
        assertTrue(scanner.isFinishing());

        BuildOverViewActivity overview = pick(builds, "Front Axle Assembly");
        // Scanned sessions send the barcode and the build id as strings and the user id as a
        // number; the inspector's id here is 1.
        JsonObject session = lastSession();
        assertEquals("AXL 0042", session.get("barcode_number").getAsString());
        assertEquals("101", session.get("build").getAsString());
        assertEquals(1, session.get("user").getAsInt());
        // A user without the SAP worklist sends no transactionid key at all, while the overview
        // still gets that extra, set to null.
        assertFalse(session.has("transactionid"));
        Intent in = overview.getIntent();
        assertEquals(101, in.getLongExtra("buildId", 0));
        assertEquals("Front Axle Assembly", in.getStringExtra("buildTitle"));
        assertEquals(session.get("app_session").getAsString(), in.getStringExtra("appSession"));
        // hasExtra is checked as well, because getStringExtra also returns null when the extra is
        // missing.
        assertTrue(in.hasExtra("transactionid"));
        assertNull(in.getStringExtra("transactionid"));
        assertTrue(in.getBooleanExtra("isFormAvailable", false));
        assertEquals("qc-media", in.getStringExtra("bucket"));
        assertEquals("STUBACCESSKEY", in.getStringExtra("access"));
        assertEquals("stub-secret-key", in.getStringExtra("secret"));
    }

    /** With the camera already allowed the scanner opens at once; a cancelled scan opens nothing. */
    @Test
    public void cancelledScanOpensNothing() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        // Here the permission is granted before the tap, so no request is made and the scanner
        // opens straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main.findViewById(R.id.scan_barcode));
        BarCodeScannerActivity scanner = next(main, BarCodeScannerActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(scanner.isFinishing());
        // The capture screen is all that was ever started from here.
        assertEquals(capture.intent, shadowOf(scanner).getNextStartedActivity());
        // getNextStartedActivity takes intents off a queue, so this second null shows that nothing
        // else was started after the capture screen.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    /** Search by name, case-blind; no match shows the no-builds view; from the drawer the barcode is empty. */
    @Test
    public void searchFiltersTheListAndADrawerSessionHasNoBarcode() {
        BuildsActivity builds = fromDrawer(login(INSPECTOR, INSPECTOR_PASSWORD), R.id.builds);
        // The list loads asynchronously, so the test waits until the adapter holds all four
        // builds.
        waitFor("builds", () -> count(builds) == 4);
        TextView noBuilds = builds.findViewById(R.id.build_not_found);
        // The filter control stays hidden for this non-SAP user, so its list has search only.
        assertEquals(View.GONE, builds.findViewById(R.id.filter_layout).getVisibility());

        search(builds, "zzz");
        assertEquals(0, count(builds));
        assertEquals(View.VISIBLE, noBuilds.getVisibility());
        search(builds, "");
        assertEquals(4, count(builds));
        assertEquals(View.GONE, noBuilds.getVisibility());
        // An upper-case query that still matches "Wiring Harness" shows that the search ignores
        // case.
        search(builds, "WIRING");
        assertEquals(1, count(builds));

        pick(builds, "Wiring Harness");
        JsonObject session = lastSession();
        // A session started from the drawer sends the barcode key with an empty string rather than
        // leaving it out.
        assertEquals("", session.get("barcode_number").getAsString());
        assertEquals("103", session.get("build").getAsString());
    }

    /**
     * SAP worklist: the filter goes to FilterActivity and back (modules, then modules and a date
     * range), the badge shows, a session carries the transaction and title, a pull clears it all.
     */
    @Test
    public void sapWorklistFilterAndSession() {
        BuildsActivity builds = fromDrawer(login(SAP_USER, SAP_PASSWORD), R.id.builds);
        // The SAP user's list is the worklist, and it holds three entries before any filter is
        // set.
        waitFor("worklist", () -> count(builds) == 3);
        View badge = builds.findViewById(R.id.filter_circle);
        assertEquals(View.GONE, badge.getVisibility());

        FilterActivity filter = openFilter(builds);
        // The first time the filter opens it gets no date range, because none has been chosen yet.
        assertNull(filter.getIntent().getStringExtra("dateRange"));
        tap(filter.findViewById(R.id.sd_rectangle));
        // Saving with only SD selected narrows the worklist to its single SD entry and shows the
        // badge.
        answerFilter(builds, filter);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, count(builds));
        row(builds, "Seat Frame");

        // SD stays selected from before; MM is added, with a range from five days ago to yesterday.
        filter = openFilter(builds);
        assertTrue(filter.getIntent().getBooleanExtra("isSdSelected", false));
        tap(filter.findViewById(R.id.mm_rectangle));
        // Both dates are taken relative to today, so the expected range and the entries it keeps
        // do not depend on the day the test runs.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(filter, R.id.form_layout, from);
        pickDate(filter, R.id.to_layout, to);
        // The same range text is used in both directions: the filter returns it as dateSelection,
        // and the list passes it back in as dateRange.
        String range = day(from) + "//" + day(to);
        Intent answer = answerFilter(builds, filter);
        assertEquals(range, answer.getStringExtra("dateSelection"));
        assertTrue(answer.getBooleanExtra("isMmSelected", false) && answer.getBooleanExtra("isSdSelected", false));
        // The default of true means that a missing extra would fail this check, not pass it.
        assertFalse(answer.getBooleanExtra("isPpSelected", true));
        // Seat Frame (SD) was synced 20 days ago and drops out; Gearbox Housing (MM), synced yesterday, stays.
        assertEquals(1, count(builds));
        row(builds, "Gearbox Housing");

        filter = openFilter(builds);
        assertEquals(range, filter.getIntent().getStringExtra("dateRange"));
        assertEquals(day(from), ((TextView) filter.findViewById(R.id.from_date)).getText().toString());
        // Closing without saving sends no answer, so the filter and badge set earlier stay in
        // place.
        filter.finish();

        BuildOverViewActivity overview = pick(builds, "Gearbox Housing");
        JsonObject session = lastSession();
        // A worklist session carries the entry's transaction id and title, and the SAP user's id,
        // which is 2.
        assertEquals("4500012345", session.get("transactionid").getAsString());
        assertEquals("Gearbox Housing", session.get("build_title").getAsString());
        assertEquals(2, session.get("user").getAsInt());
        assertEquals("4500012345", overview.getIntent().getStringExtra("transactionid"));

        // A pull reloads the full worklist, hides the badge and drops the stored date range, as
        // the next filter open shows.
        pull(builds);
        waitFor("full worklist", () -> count(builds) == 3);
        assertEquals(View.GONE, badge.getVisibility());
        assertNull(openFilter(builds).getIntent().getStringExtra("dateRange"));
    }

    /** Machine mode lists only builds with assembly lines; a tap opens that build's lines, no session. */
    @Test
    public void machineModeOpensTheBuildsAssemblyLines() throws Exception {
        BuildsActivity builds = fromDrawer(login(INSPECTOR, INSPECTOR_PASSWORD), R.id.machineSetting);
        waitFor("machine builds", () -> count(builds) == 2);
        // The session count is taken before the tap so that the last check can show machine mode
        // starts no session.
        int sessions = server().sessions().size();
        press(builds, row(builds, "Door Panel Fitting"));
        AssemblyActivity assembly = next(builds, AssemblyActivity.class);
        assertEquals("Door Panel Fitting", assembly.getIntent().getStringExtra("buildTitle"));
        // The assembly screen gets the server's answer as a JSON string whose result array lists
        // the build's lines in order.
        JSONArray lines = new JSONObject(assembly.getIntent().getStringExtra("response")).getJSONArray("result");
        assertEquals(2, lines.length());
        assertEquals("Line B - Body", lines.getJSONObject(0).getString("assembly_name"));
        assertEquals("Line C - Trim", lines.getJSONObject(1).getString("assembly_name"));
        assertEquals(sessions, server().sessions().size());
    }

    /** Offline: opening, searching and tapping show the message; back online a pull loads the list. */
    @Test
    public void noNetworkShowsItsMessage() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        // Going offline after login lets the login itself succeed; opening the list then shows the
        // network message as a toast.
        setOnline(false);
        BuildsActivity builds = fromDrawer(main, R.id.builds);
        String offline = builds.getString(R.string.error_network);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // Offline the list stays empty, so any search shows the no-builds view.
        search(builds, "axle");
        assertEquals(View.VISIBLE, builds.findViewById(R.id.build_not_found).getVisibility());

        setOnline(true);
        // The search is cleared before the reload so that the four loaded builds are not filtered
        // out.
        search(builds, "");
        pull(builds);
        waitFor("builds", () -> count(builds) == 4);

        setOnline(false);
        // The toast record is reset so that the next check sees a new toast and not the one from
        // opening the list.
        ShadowToast.reset();
        int sessions = server().sessions().size();
        press(builds, row(builds, "Front Axle Assembly"));
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // An unchanged session count shows that the offline tap started no session and the list
        // stayed open.
        assertEquals(sessions, server().sessions().size());
        assertFalse(builds.isFinishing());
    }

    /** A token the server no longer takes: the list's call gets 401 and the user is logged out. */
    @Test
    public void rejectedTokenLogsOut() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        TeslaRepository repo = Injection.provideTasksRepository(main);
        User u = repo.getCurrentUser();
        // Stores the same user with only the token replaced, so the list's next call is made with
        // a token the server rejects.
        repo.saveUserInfo(new User(u.getId(), u.getEmail(), u.getPassword(), u.getName(), "expired-token",
                u.getRole(), u.getCompanyID(), u.getSapPluging()));
        BuildsActivity builds = fromDrawer(main, R.id.builds);
        // The 401 on the list's call sends the user to login and closes the list.
        next(builds, LoginActivity.class);
        assertTrue(builds.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unauthenticated"));
        assertNull(repo.getCurrentUser());
        // getLocalUser answers through a callback; onDataNotAvailable shows that the stored user
        // was deleted, and the array lets the anonymous class set the flag.
        boolean[] gone = new boolean[1];
        repo.getLocalUser(new LocalDataInterface.GetUserCallback() {
            @Override
            public void onUserLoaded(User user) {
            }

            @Override
            public void onDataNotAvailable() {
                gone[0] = true;
            }
        });
        waitFor("the stored user to be gone", () -> gone[0]);
    }

    /**
     * performIdentifierAction runs the drawer item's handler as if the item were tapped, which
     * here starts BuildsActivity.
     */
    private static BuildsActivity fromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(main, BuildsActivity.class);
    }

    /**
     * Counts the adapter's items, not the attached rows, so the result follows the search and
     * filter even for rows not yet laid out.
     */
    private static int count(BuildsActivity builds) {
        return ((RecyclerView) builds.findViewById(R.id.builds_recycler_view)).getAdapter().getItemCount();
    }

    /**
     * Waits until a row with this title is attached; findRow looks only at the RecyclerView's
     * current children, so a row never laid out times out in waitFor.
     */
    private static View row(BuildsActivity builds, String title) {
        RecyclerView list = builds.findViewById(R.id.builds_recycler_view);
        waitFor(title, () -> findRow(list, title) != null);
        return findRow(list, title);
    }

    private static View findRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the text as a CharSequence, so styled text in the title view
            // still matches.
            if (title.contentEquals(((TextView) row.findViewById(R.id.build_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the build's row and returns the overview it opens. */
    private static BuildOverViewActivity pick(BuildsActivity builds, String title) {
        press(builds, row(builds, title));
        return next(builds, BuildOverViewActivity.class);
    }

    /** A tap on the list screen. */
    private static void press(BuildsActivity builds, View v) {
        dismissTutorial(builds);
        tap(v);
    }

    /** A tutorial showing over the list takes every touch: the user first taps its dismiss word. */
    private static void dismissTutorial(BuildsActivity builds) {
        ArrayList<View> gotIt = new ArrayList<>();
        builds.getWindow().getDecorView().findViewsWithText(gotIt, builds.getString(R.string.got_it), View.FIND_VIEWS_WITH_TEXT);
        for (View word : gotIt) {
            tap(word);
        }
    }

    /**
     * Assumes at least one session has been started; with none, size() - 1 is -1 and get throws.
     */
    private static JsonObject lastSession() {
        List<JsonObject> sessions = server().sessions();
        return sessions.get(sessions.size() - 1);
    }

    /** Types into the search view's text field. */
    private static void search(BuildsActivity builds, String text) {
        ((EditText) builds.findViewById(R.id.search_view).findViewById(R.id.search_src_text)).setText(text);
        // Runs whatever the text change posted to the main looper, so the list reflects the query
        // before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list starts FilterActivity for a result but Robolectric does not launch it, so the test
     * builds it from the captured intent, extras included.
     */
    private static FilterActivity openFilter(BuildsActivity builds) {
        press(builds, builds.findViewById(R.id.filter_layout));
        ShadowActivity.IntentForResult started = shadowOf(builds).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are ready to
        // tap.
        return Robolectric.buildActivity(FilterActivity.class, started.intent).setup().get();
    }

    /** Saves the filter and hands its answer back to the list, as the system would. */
    private static Intent answerFilter(BuildsActivity builds, FilterActivity filter) {
        tap(filter.findViewById(R.id.save_txt));
        assertTrue(filter.isFinishing());
        Intent answer = shadowOf(filter).getResultIntent();
        // The filter's own intent is the one the list started, so receiveResult can match it to
        // the list's request and call onActivityResult.
        shadowOf(builds).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), answer);
        ShadowLooper.idleMainLooper();
        return answer;
    }

    /**
     * Tapping a date field opens a DatePickerDialog; the positive button sends the chosen date to
     * the filter as if the user had picked it.
     */
    private static void pickDate(FilterActivity filter, int field, Calendar day) {
        tap(filter.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, and so is updateDate's month, so the value is passed
        // through as it is.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** A date as the filter's picker writes it. */
    private static String day(Calendar c) {
        // Adds 1 to the zero-based month and pads no field, so month index 2 with day 5 gives
        // "5-3-" followed by the year.
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    /** Drags the list down from its top, far enough to trigger the refresh, and lets the spinner settle. */
    private static void pull(BuildsActivity builds) {
        dismissTutorial(builds);
        SwipeRefreshLayout layout = builds.findViewById(R.id.refresh_layout);
        // Events go to the root view so they pass through the normal dispatch, where the refresh
        // layout can intercept the drag.
        View root = layout.getRootView();
        int[] xy = new int[2];
        layout.getLocationInWindow(xy);
        // The touch starts at the layout's horizontal middle, 5 px below its top edge, where the
        // list is scrolled to its start.
        float x = xy[0] + layout.getWidth() / 2f, y = xy[1] + 5;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 40 px apart, 10 ms apart, drag the finger 400 px down; the release comes at
        // 110 ms at that same 400 px.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 400, 0));
        // Being in the refreshing state shows the drag passed the refresh distance; the reload has
        // not started yet.
        assertTrue(layout.isRefreshing());
        // Robolectric runs the spinner's animation without drawing it, so the view's end-of-animation
        // call, which a drawn frame makes and which starts the refresh, is made here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(layout.getChildAt(1)); // the spinner, added after the list
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Takes the device's network away, or gives back the one it had. */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first switch to offline stores the network, so a second offline call cannot
        // overwrite it with null.
        if (!online && network == null) {
            network = cm.getActiveNetworkInfo();
        }
        // With null as the active network, the app's connectivity check reports no connection.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }
}
