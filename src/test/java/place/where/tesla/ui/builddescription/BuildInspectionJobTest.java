/*
 * Walks the inspector's job end to end on a 360 by 640 dp xhdpi screen. The test logs in, opens
 * the builds list through the drawer, picks a build, judges QC points on the steps tab and answers
 * the step and build dialogs. It checks both the views and what the server recorded. The helpers
 * keep the UI in step with background work: settle runs the looper, draws frames and dismisses
 * tutorial overlays; answered waits for the toast that follows a judgement; press scrolls a row
 * into view before tapping it. mine filters server records to the test's appSession, and pairs and
 * checklist turn them into short "id:value" lists for assertions.
 */
package place.where.tesla.ui.builddescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.Injection;
import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.form.FormActivity;
import place.where.tesla.ui.qcfail.QCFailActivity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Inspecting a build step by step, from the builds list the drawer opens: the overview, the steps
 * tab, judging check items and rod values, the step and build dialogs, in the start command's
 * phone window: a row below the fold is dragged into view before it is touched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuildInspectionJobTest {

    /**
     * open sets both fields. answerFail drives the controller through pause, stop, restart and
     * resume around a result; ov is the controller's activity.
     */
    private ActivityController<BuildOverViewActivity> overview;
    private BuildOverViewActivity ov;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    @Test
    public void judgingEveryPointOfAStepShowsTheStepDialogAndTheServersRecords() {
        // This build has 3 steps and 5 QC points. Tapping Hub fitting in the overview's step list
        // must select the steps tab, index 1.
        open(INSPECTOR, INSPECTOR_PASSWORD, "Front Axle Assembly");
        assertEquals("Steps: 3", text(R.id.count_step));
        assertEquals("QC points: 5", text(R.id.count_qc));
        tap(row(ov.findViewById(R.id.step_recycler), "Hub fitting"));
        settle();
        assertEquals(1, ((TabLayout) ov.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertEquals("Hub fitting", stepName());
        ViewGroup frame = ov.findViewById(R.id.frame_step);
        // The frame holds three children; children 1 and 2 are the circles that turn green once
        // their points pass.
        assertEquals(3, frame.getChildCount());
        String session = ov.getIntent().getStringExtra("appSession");

        // Both check items of row 0 pass, yet no dialog appears until the rod value of row 1 has
        // been submitted.
        passItem(0, 0);
        passItem(0, 1);
        assertNull(stepDialog());
        submitRod(1, "120");

        AlertDialog done = stepDialog();
        assertEquals("Hub fitting", shadowOf(done).getTitle().toString());
        assertEquals(R.drawable.circle_green, shadowOf(frame.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle_green, shadowOf(frame.getChildAt(2).getBackground()).getCreatedFromResId());
        List<JsonObject> logs = mine(server().sessionLogs(), session);
        // Both item passes are logged under QC point 5001 with status 1 and the rod pass under
        // 5002. The checklist lists the two items by id and state, and the rod point by qcPointId
        // and its value with the unit appended.
        assertEquals("[5001:1, 5001:1, 5002:1]", pairs(logs, "qc_point", "status"));
        assertEquals("[9001:1, 9002:1, 5002:120 Nm]", checklist(session));
        // The presenter hands the point, with the session id the server gave, to the repository.
        QCPoint current = Injection.provideTasksRepository(ov).getCurrentQCPoint();
        assertEquals(5002, current.getId());
        // The point's session id equals the seq of the third log, the one the rod pass created.
        assertEquals(logs.get(2).get("seq").getAsLong(), current.getQcPointSessionId());

        // OK on the step dialog moves on to the next step, Brake disc.
        tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals("Brake disc", stepName());
    }

    @Test
    public void theStepsTabOpensInstructionsPicturesAndZoom() {
        open(INSPECTOR, INSPECTOR_PASSWORD, "Front Axle Assembly");
        waitFor("build picture", () -> ((ImageView) ov.findViewById(R.id.step_image)).getDrawable() != null);
        tap(row(ov.findViewById(R.id.step_recycler), "Hub fitting"));
        settle();
        View card = ov.findViewById(R.id.qc_card);
        press(qcRow(0).findViewById(R.id.instructions));
        assertEquals(View.VISIBLE, card.getVisibility());
        // The card's title joins the point's number and title with " | ".
        assertEquals("1 | Bearing seated", text(R.id.qc_title_d));
        ViewGroup instructions = ov.findViewById(R.id.instruction_layout);
        assertNotNull(find(instructions.getChildAt(1), "No scratches"));
        press(ov.findViewById(R.id.back_arrow));
        assertEquals(View.GONE, card.getVisibility());

        ImageView status = qcRow(0).findViewById(R.id.status_img);
        // The right arrow changes the status icon to ic_expand_close, and the left arrow changes
        // it back to ic_check.
        press(qcRow(0).findViewById(R.id.right_scroll_img));
        assertEquals(R.drawable.ic_expand_close, shadowOf(status.getDrawable()).getCreatedFromResId());
        press(qcRow(0).findViewById(R.id.left_scroll_img));
        assertEquals(R.drawable.ic_check, shadowOf(status.getDrawable()).getCreatedFromResId());
        // Tapping the main image opens a ZoomImageDialog with the same title as the card.
        press(qcRow(0).findViewById(R.id.main_image));
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof ZoomImageDialog && zoom.isShowing());
        assertEquals("1 | Bearing seated", ((TextView) zoom.findViewById(R.id.zoom_title)).getText().toString());
        zoom.dismiss();

        // The rod point judged from its card: the list row shows the value once back.
        press(qcRow(1).findViewById(R.id.qc_title));
        assertEquals("Length: 110 - 130 Nm", text(R.id.rod_length_d));
        ((EditText) ov.findViewById(R.id.rod_edittext_d)).setText("125");
        answered(ov.findViewById(R.id.rod_submit_d));
        press(ov.findViewById(R.id.back_arrow));
        settle();
        // After going back, the row's own field shows 125, and the checklist holds exactly one rod
        // record, with Nm as this point's unit.
        assertEquals("125", ((EditText) qcRow(1).findViewById(R.id.rod_edittext)).getText().toString());
        assertEquals("[5002:125 Nm]", checklist(ov.getIntent().getStringExtra("appSession")));
    }

    @Test
    public void rodValuesAndFailsAreJudgedAndTheJudgedBuildOpensTheForm() {
        open(INSPECTOR, INSPECTOR_PASSWORD, "Door Panel Fitting");
        tap(row(ov.findViewById(R.id.step_recycler), "Panel clips"));
        settle();
        String session = ov.getIntent().getStringExtra("appSession");
        ViewGroup frame = ov.findViewById(R.id.frame_step);

        // A value that is not a number raises the invalid_num_text toast and sends nothing to the
        // server.
        submitRod(1, "about 3");
        assertEquals(ov.getString(R.string.invalid_num_text), ShadowToast.getTextOfLatestToast());
        assertTrue(mine(server().sessionLogs(), session).isEmpty());

        ((EditText) qcRow(1).findViewById(R.id.rod_edittext)).setText("4.50000000001");
        // This value fails the point: the log gets status 2, and the fail screen opens with both
        // BuildStatus and rod set to true.
        press(qcRow(1).findViewById(R.id.rod_submit));
        Intent rodFail = failScreen();
        JsonObject log = mine(server().sessionLogs(), session).get(0);
        assertEquals("5012:2", log.get("qc_point").getAsString() + ":" + log.get("status").getAsString());
        assertTrue(rodFail.getBooleanExtra("BuildStatus", false) && rodFail.getBooleanExtra("rod", false));
        assertEquals("Panel gap", rodFail.getStringExtra("QCPointTitle"));
        // The extra holds the value followed by "." and the unit.
        assertEquals("4.50000000001.mm", rodFail.getStringExtra("userGivenRodLength"));
        // The fail screen shows the value with its long fraction.
        QCFailActivity failShown = Robolectric.buildActivity(QCFailActivity.class, rodFail).setup().get();
        assertEquals("Length: 4.50000000001 mm", ((TextView) failShown.findViewById(R.id.productLength)).getText().toString());
        QCPoint failed = (QCPoint) rodFail.getSerializableExtra("selectedQcpoint");
        assertEquals(5012, failed.getId());
        assertEquals(log.get("seq").getAsLong(), failed.getQcPointSessionId());
        // The bucket and the two keys travel as extras for the fail screen's upload.
        assertEquals("qc-media", rodFail.getStringExtra("bucket"));
        assertEquals("STUBACCESSKEY", rodFail.getStringExtra("access"));
        assertEquals("stub-secret-key", rodFail.getStringExtra("secret"));
        // A recorded rod defect turns this point's circle, child 2, red.
        answerFail(rodFail, true);
        assertEquals(R.drawable.circle_red, shadowOf(frame.getChildAt(2).getBackground()).getCreatedFromResId());

        // A passing value turns the circle green again, and each pass appends one rod record to
        // the checklist.
        submitRod(1, "4");
        assertEquals(R.drawable.circle_green, shadowOf(frame.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals("[5012:4 mm]", checklist(session));
        submitRod(1, "3.12345678901");
        assertEquals("[5012:4 mm, 5012:3.12345678901 mm]", checklist(session));

        ViewGroup items = qcRow(0).findViewById(R.id.defect_container_layout);
        // Failing the first check item of row 0 opens the fail screen with that item's title and
        // id, and with rod false.
        press(items.getChildAt(0).findViewById(R.id.fail_rb));
        Intent itemFail = failScreen();
        assertEquals("All clips home", itemFail.getStringExtra("checkItemTitle"));
        assertEquals(9011, ((CheckItem) itemFail.getSerializableExtra("selectedCheckItem")).getId());
        assertTrue(itemFail.getBooleanExtra("BuildStatus", false) && !itemFail.getBooleanExtra("rod", false));
        answerFail(itemFail, false);
        assertEquals(R.drawable.circle_red, shadowOf(frame.getChildAt(1).getBackground()).getCreatedFromResId());

        // The fail completed the step: its dialog shows once the steps tab is back.
        tap(stepDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals("Trim", stepName());
        passItem(0, 0);
        passItem(0, 1);
        // The first OK closes Trim's step dialog. The second OK answers the build dialog, which
        // starts FormActivity for build 102 and finishes the overview.
        tap(stepDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        tap(stepDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent form = shadowOf(ov).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(102, form.getLongExtra("buildId", 0));
        assertTrue(ov.isFinishing());
    }

    @Test
    public void aJudgedBuildWithoutAFormFinishesTheScreen() {
        // The build's first step has no QC points: Next on the last step wraps round and counts it done.
        open(INSPECTOR, INSPECTOR_PASSWORD, "Wiring Harness");
        tap(row(ov.findViewById(R.id.step_recycler), "Harness routing"));
        settle();
        // Replaying the tutorial rebinds the list; the step still needs only its one check item.
        tap(ov.findViewById(R.id.tutorial_tv));
        settle();
        // The single check item passes, and OK then finds the build complete. Accepting the build
        // dialog finishes the screen without starting any activity.
        passItem(0, 0);
        tap(stepDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog built = stepDialog();
        assertEquals("Wiring Harness", shadowOf(built).getTitle().toString());
        tap(built.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ov.isFinishing());
        assertNull(shadowOf(ov).getNextStartedActivity());
    }

    @Test
    public void aSapUserReturnsToTheOverviewWithAcceptEnabled() {
        // For this user the build dialog leads back to the overview tab, index 0, instead of
        // finishing the screen.
        open(SAP_USER, SAP_PASSWORD, "Seat Frame");
        tap(row(ov.findViewById(R.id.step_recycler), "Welds"));
        settle();
        passItem(0, 0);
        // Next counts the build's step without QC points as done, and the build is complete.
        tap(stepDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog built = stepDialog();
        assertEquals("Seat Frame", shadowOf(built).getTitle().toString());
        tap(built.getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals(0, ((TabLayout) ov.findViewById(R.id.tabs)).getSelectedTabPosition());
        View welds = row(ov.findViewById(R.id.step_recycler), "Welds");
        assertEquals("1", ((TextView) welds.findViewById(R.id.pass_circle)).getText().toString());
        assertEquals("0", ((TextView) welds.findViewById(R.id.fail_circle)).getText().toString());
        List<JsonObject> logs = mine(server().sessionLogs(), ov.getIntent().getStringExtra("appSession"));
        // The session log carries the SAP transaction id.
        assertEquals("4500012347", logs.get(0).get("transactionid").getAsString());
        // Accept's background is fully opaque (alpha 0xFF), while reject's has alpha 0x80, about
        // half transparent.
        assertEquals(0xFF00BCD4, ((ColorDrawable) ov.findViewById(R.id.accept).getBackground()).getColor());
        assertEquals(0x80424242, ((ColorDrawable) ov.findViewById(R.id.reject).getBackground()).getColor());
        assertTrue(!ov.isFinishing());
    }

    /**
     * Waits until the newest start-for-result is a QCFailActivity, then pops it from that list and
     * returns its intent.
     */
    private Intent failScreen() {
        Intent[] started = new Intent[1];
        // Every start stays on Robolectric's list of starts for a result, newest on top: wait for
        // the fail screen itself, not an earlier screen's start.
        waitFor("fail screen", () -> shadowOf(ov).peekNextStartedActivityForResult() != null
                && QCFailActivity.class.getName().equals(
                        shadowOf(ov).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        started[0] = shadowOf(ov).getNextStartedActivityForResult().intent;
        assertEquals(QCFailActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The fail screen answers as it does once a defect is recorded; the steps tab resumes. */
    private void answerFail(Intent failScreen, boolean rod) {
        // Stopping the overview before the result arrives, and resuming it after, follows the
        // order in which a device returns from the fail screen. The result carries request code 1
        // and FailStatus true.
        overview.pause().stop().restart();
        shadowOf(ov).receiveResult(failScreen, 1, new Intent(failScreen).putExtra("FailStatus", true).putExtra("isRodCheck", rod));
        overview.resume();
        settle();
    }

    private void open(String email, String password, String buildTitle) {
        MainActivity main = login(email, password);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.builds, 0);
        BuildsActivity builds = next(main, BuildsActivity.class);
        RecyclerView list = builds.findViewById(R.id.builds_recycler_view);
        waitFor("builds", () -> row(list, buildTitle) != null);
        tap(row(list, buildTitle));
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent as soon as getNextStartedActivity
        // returns one, because that call also removes it from the list.
        waitFor("overview", () -> (started[0] = shadowOf(builds).getNextStartedActivity()) != null);
        // Robolectric records started activities but does not launch them, so the overview is
        // built here from the recorded intent.
        overview = Robolectric.buildActivity(BuildOverViewActivity.class, started[0]).setup();
        ov = overview.get();
        RecyclerView steps = ov.findViewById(R.id.step_recycler);
        waitFor("steps", () -> steps.getChildCount() > 0);
        settle();
    }

    /** Lets animations run and frames draw, and dismisses the tutorial's items as a user would. */
    private void settle() {
        // Runs at most 30 rounds. Each round idles 600 ms and draws the decor into an offscreen
        // bitmap as a frame would. If a MaterialShowcaseView is present, it taps child 1 of the
        // overlay's first child and goes round again; otherwise it returns.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            View decor = ov.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            View overlay = find(decor, MaterialShowcaseView.class);
            if (overlay == null) {
                return;
            }
            tap(((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(1));
        }
    }

    private View qcRow(int i) {
        // The lookup goes through step_layout because the overview's step list uses the same
        // step_recycler id in this activity.
        return ((RecyclerView) ov.findViewById(R.id.step_layout).findViewById(R.id.step_recycler)).getChildAt(i);
    }

    private void passItem(int qcRow, int item) {
        ViewGroup items = qcRow(qcRow).findViewById(R.id.defect_container_layout);
        answered(items.getChildAt(item).findViewById(R.id.pass_rb));
    }

    private void submitRod(int qcRow, String value) {
        ((EditText) qcRow(qcRow).findViewById(R.id.rod_edittext)).setText(value);
        answered(qcRow(qcRow).findViewById(R.id.rod_submit));
    }

    /** Taps and waits for the pass toast that ends the two calls of a judgement. */
    private void answered(View v) {
        // The count is taken before the tap, so a toast from an earlier judgement cannot end the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        press(v);
        waitFor("judgement", () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Drags the steps tab with a finger until v's centre is on screen, then taps v. */
    private void press(View v) {
        ScrollView scroll = ov.findViewById(R.id.step_layout);
        int[] s = new int[2];
        int[] p = new int[2];
        for (int i = 0; i < 10; i++) {
            scroll.getLocationInWindow(s);
            v.getLocationInWindow(p);
            // off is the distance in pixels from the scroll view's centre down to v's centre; a
            // negative value means v lies above it.
            int off = p[1] + v.getHeight() / 2 - (s[1] + scroll.getHeight() / 2);
            // Stops once the centre lies within half the height less a 20 px margin; for a 1000 px
            // tall scroll view, offsets under 480 are accepted.
            if (Math.abs(off) < scroll.getHeight() / 2 - 20) {
                break;
            }
            // Each drag is clamped to a third of the view's height in either direction, so one
            // round never drags too far past v.
            drag(scroll, s[1] + scroll.getHeight() / 2, Math.max(-scroll.getHeight() / 3, Math.min(scroll.getHeight() / 3, off)));
        }
        // If ten drags do not bring v into range, v is tapped anyway.
        tap(v);
    }

    /** A slow finger drag up by dy pixels from window height y, held still before it lifts. */
    private static void drag(View scroll, int y, int dy) {
        View root = scroll.getRootView();
        int x = scroll.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, step toward y - dy; with dy = 300 the finger goes 30 px per
        // move.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        // The last move, at t + 500, repeats the end point after a pause, so the scroll view sees
        // the finger at rest when it lifts.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Idles the looper so the scroll settles before the positions are read again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private AlertDialog stepDialog() {
        // Returns the first AlertDialog among all dialogs shown so far that is still showing, or
        // null when none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private String stepName() {
        return ((TextView) ov.findViewById(R.id.step_layout).findViewById(R.id.step_name)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) ov.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> mine(List<JsonObject> records, String session) {
        // Removes, in place, every record whose app_session differs from the given one, and
        // returns the same list.
        records.removeIf(o -> !session.equals(o.get("app_session").getAsString()));
        return records;
    }

    private static String pairs(List<JsonObject> records, String a, String b) {
        StringBuilder s = new StringBuilder();
        for (JsonObject o : records) {
            // Joins fields a and b of each record as "a:b", comma-separated inside brackets, for
            // example "[5001:1, 5002:1]".
            s.append(s.length() == 0 ? "" : ", ").append(o.get(a).getAsString()).append(':').append(o.get(b).getAsString());
        }
        return "[" + s + "]";
    }

    private static String checklist(String session) {
        StringBuilder s = new StringBuilder();
        for (JsonObject o : mine(server().checklistDefects(), session)) {
            s.append(s.length() == 0 ? "" : ", ")
                    .append(o.has("id") ? o.get("id").getAsString() + ":" + o.get("state").getAsString()
                            : o.get("qcPointId").getAsString() + ":" + o.get("qc_value").getAsString());
        }
        return "[" + s + "]";
    }

}
