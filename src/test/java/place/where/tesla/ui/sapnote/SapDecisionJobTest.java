/*
 * Drives the app end to end under Robolectric: logging in, opening a build from the worklist,
 * judging its steps, then tapping accept, reject or cancel and checking which activity starts next
 * and what the server from JobTestSupport recorded. Each test reads the server's worklist actions
 * and saved forms back through actions and answers, which keep only the records of the session
 * taken from the overview's intent. open must run first, because it sets ov, which qcRow,
 * closeDialogs and the tests read. settle follows each screen change so that lists lay out and the
 * tutorial overlay is out of the way before anything is tapped.
 */
package place.where.tesla.ui.sapnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.ui.builddescription.BuildOverViewActivity;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.form.FormActivity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The SAP user's decision on a worklist build: accept, reject or cancel, the note, then the form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SapDecisionJobTest {

    /**
     * The build overview opened by open, set again in each test.
     */
    private BuildOverViewActivity ov;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    @Test
    public void acceptWithNoteFillEveryFieldAndSubmit() {
        open(SAP_USER, SAP_PASSWORD, "Seat Frame");
        // Seat Frame has one step, and passOnlyStep passes it, so only accept is offered here.
        passOnlyStep();
        // Every record read back from the server is filtered by this session value.
        String session = ov.getIntent().getStringExtra("appSession");
        // A build without a failed step cannot be rejected.
        tap(ov.findViewById(R.id.reject));
        assertNull(shadowOf(ov).getNextStartedActivity());

        tap(ov.findViewById(R.id.accept));
        // For this build, accept goes through the note screen; the Brake Caliper test below shows
        // an accept that skips it.
        SapNoteActivity note = next(ov, SapNoteActivity.class);
        ((EditText) note.findViewById(R.id.note_input)).setText("Frames fine");
        tap(note.findViewById(R.id.save_txt));
        FormActivity form = next(note, FormActivity.class);
        assertTrue(note.isFinishing());
        // Each record reads status/transaction id/note, so A is the accept and the typed note is
        // kept as it was entered.
        assertEquals("[A/4500012347/Frames fine]", actions(session));

        ViewGroup fields = form.findViewById(R.id.parent_layout);
        // Polls until all five fields loaded from the server have been added.
        waitFor("form", () -> fields.getChildCount() == 5);
        settle(form);
        // The first field is a multi-line text input that shows at least three lines.
        assertEquals(3, ((EditText) fields.getChildAt(0).findViewById(R.id.input_text_et)).getMinLines());
        ((EditText) fields.getChildAt(0).findViewById(R.id.input_text_et)).setText("No remarks");
        ((EditText) fields.getChildAt(1).findViewById(R.id.input_text_et)).setText("B-17");
        Spinner shift = fields.getChildAt(2).findViewById(R.id.spinner);
        assertEquals(4, shift.getCount());
        // Index 2 is the third of the four entries, which is sent as Evening below.
        shift.setSelection(2);
        ViewGroup checks = fields.getChildAt(3).findViewById(R.id.checkbox_selection_layout);
        tap(checks.getChildAt(0));
        // Ticking the first and third boxes gives two answers for the same field, which show up as
        // the two 4:304 entries.
        tap(checks.getChildAt(2));
        tap(((ViewGroup) fields.getChildAt(4).findViewById(R.id.radio_group)).getChildAt(0));
        tap(form.findViewById(R.id.saveFormTv));

        next(form, BuildsActivity.class);
        assertTrue(form.isFinishing());
        // The list is sorted, so the checkbox pair appears in value order: Labels before Torque.
        assertEquals("[1:301=No remarks, 2:302=B-17, 3:303=Evening, 4:304=Labels, 4:304=Torque, 5:305=Good]", answers(session));
    }

    @Test
    public void withoutNoteNeededAcceptIsSentAtOnceAndOpensTheAcceptForm() {
        open(SAP_USER, SAP_PASSWORD, "Brake Caliper");
        String session = ov.getIntent().getStringExtra("appSession");
        // Opens the first step so that its check rows can be answered.
        tap(((RecyclerView) ov.findViewById(R.id.step_recycler)).getChildAt(0));
        settle(ov);
        answered(qcRow(0).findViewById(R.id.defect_container_layout).findViewById(R.id.pass_rb));
        ((EditText) qcRow(1).findViewById(R.id.rod_edittext)).setText("6");
        answered(qcRow(1).findViewById(R.id.rod_submit));
        closeDialogs();

        tap(ov.findViewById(R.id.accept));
        FormActivity form = next(ov, FormActivity.class);
        assertTrue(ov.isFinishing());
        // The accept form is told the decision through the sapStatus extra.
        assertEquals("A", form.getIntent().getStringExtra("sapStatus"));
        // A dash means the record had no note key, since no note screen was shown.
        assertEquals("[A/4500012346/-]", actions(session));
    }

    @Test
    public void unjudgedBuildIsOnlyCancelledAndOnlyWithANote() {
        open(SAP_USER, SAP_PASSWORD, "Brake Caliper");
        String session = ov.getIntent().getStringExtra("appSession");
        tap(ov.findViewById(R.id.accept));
        tap(ov.findViewById(R.id.reject));
        // Before any step is judged, neither accept nor reject starts an activity.
        assertNull(shadowOf(ov).getNextStartedActivity());

        tap(ov.findViewById(R.id.cancel));
        SapNoteActivity note = next(ov, SapNoteActivity.class);
        EditText input = note.findViewById(R.id.note_input);
        input.setText("   ");
        tap(note.findViewById(R.id.save_txt));
        // A note of spaces only is refused.
        assertEquals("Please type a note", ShadowToast.getTextOfLatestToast());
        input.setText("Order withdrawn");
        tap(note.findViewById(R.id.cancel_txt));
        // The cancel button on the note screen clears the input instead of leaving the screen.
        assertEquals("", input.getText().toString());
        tap(note.findViewById(R.id.save_txt));
        // Saving the cleared note sends nothing, so the list is still empty.
        assertEquals("[]", actions(session));

        input.setText("Order withdrawn");
        tap(note.findViewById(R.id.save_txt));
        // A cancelled build leads back to the worklist, not to a form.
        next(note, BuildsActivity.class);
        assertTrue(note.isFinishing());
        assertEquals("[C/4500012346/Order withdrawn]", actions(session));
    }

    /** The form as the steps tab opens it when an inspector's build is done: build id only. */
    @Test
    public void inspectorsFormRefusesEmptyAndSubmitsWithoutReopeningTheList() {
        open(INSPECTOR, INSPECTOR_PASSWORD, "Door Panel Fitting");
        String session = ov.getIntent().getStringExtra("appSession");
        // Only the build id is passed, with no sapStatus extra.
        Intent opened = new Intent(ov, FormActivity.class).putExtra("buildId", 102L);
        FormActivity form = Robolectric.buildActivity(FormActivity.class, opened).setup().get();
        ViewGroup fields = form.findViewById(R.id.parent_layout);
        waitFor("form", () -> fields.getChildCount() == 5);
        settle(form);

        ((EditText) fields.getChildAt(1).findViewById(R.id.input_text_et)).setText("  ");
        tap(form.findViewById(R.id.saveFormTv));
        assertEquals("Please fill in the form before submitting it", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server while the form is refused.
        assertEquals("[]", answers(session));

        ((EditText) fields.getChildAt(1).findViewById(R.id.input_text_et)).setText("B-22");
        tap(form.findViewById(R.id.saveFormTv));
        waitFor("submitted", form::isFinishing);
        assertEquals("[2:302=B-22]", answers(session));
        // This form only finishes and starts no other activity, unlike the SAP flow, which opens
        // the worklist.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** A dropdown sent without a name is not shown, an option without a name is not offered: the chosen option is sent. */
    @Test
    public void unnamedDropdownAndOptionLeaveTheChosenOptionSent() {
        open(INSPECTOR, INSPECTOR_PASSWORD, "Front Axle Assembly");
        String session = ov.getIntent().getStringExtra("appSession");
        Intent opened = new Intent(ov, FormActivity.class).putExtra("buildId", 101L);
        FormActivity form = Robolectric.buildActivity(FormActivity.class, opened).setup().get();
        ViewGroup fields = form.findViewById(R.id.parent_layout);
        // Only two fields are laid out, because the unnamed dropdown is left out.
        waitFor("form", () -> fields.getChildCount() == 2);
        settle(form);
        Spinner grease = fields.getChildAt(1).findViewById(R.id.spinner);
        // Three entries remain once the unnamed option is dropped, and index 2 is sent as
        // Synthetic.
        assertEquals(3, grease.getCount());
        grease.setSelection(2);
        tap(form.findViewById(R.id.saveFormTv));
        waitFor("submitted", form::isFinishing);
        assertEquals("[3:322=Synthetic]", answers(session));
    }

    private void open(String email, String password, String buildTitle) {
        MainActivity main = login(email, password);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.builds, 0);
        BuildsActivity builds = next(main, BuildsActivity.class);
        RecyclerView list = builds.findViewById(R.id.builds_recycler_view);
        // The worklist loads from the server, so the row for the title may appear only after a few
        // looper passes.
        waitFor("worklist", () -> find(list, buildTitle) != null);
        tap(row(list, buildTitle));
        ov = next(builds, BuildOverViewActivity.class);
        RecyclerView steps = ov.findViewById(R.id.step_recycler);
        // Waits for at least one step row before settling and returning.
        waitFor("steps", () -> steps.getChildCount() > 0);
        settle(ov);
    }

    /** Passes the first check item of the build's one step and closes the step and build dialogs. */
    private void passOnlyStep() {
        tap(((RecyclerView) ov.findViewById(R.id.step_recycler)).getChildAt(0));
        settle(ov);
        answered(qcRow(0).findViewById(R.id.defect_container_layout).findViewById(R.id.pass_rb));
        closeDialogs();
    }

    private View qcRow(int i) {
        // Scoping the lookup to step_layout returns the check-row list inside that layout, not the
        // overview's own step list.
        return ((RecyclerView) ov.findViewById(R.id.step_layout).findViewById(R.id.step_recycler)).getChildAt(i);
    }

    /** Taps and waits for the pass toast that ends a judgement. */
    private static void answered(View v) {
        // Only a toast shown after the tap ends the wait, so toasts from earlier judgements don't
        // count.
        int toasts = ShadowToast.shownToastCount();
        tap(v);
        waitFor("judgement", () -> ShadowToast.shownToastCount() > toasts);
    }

    /** Next on the step dialog, Continue on the build dialog: back on the overview. */
    private void closeDialogs() {
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The second lookup finds the build dialog only because the step dialog is no longer
        // showing after the first tap.
        tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle(ov);
    }

    /** Lets frames draw and dismisses the tutorial's items as a user would. */
    private static void settle(Activity a) {
        // At most 30 rounds of 600 ms of main-looper time, ending early once no tutorial overlay
        // is found.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            View decor = a.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a zero width or height, so the window must already be
            // laid out; drawing lets views that wait for a draw pass go ahead.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            View overlay = find(decor, MaterialShowcaseView.class);
            if (overlay == null) {
                return;
            }
            // Taps the second child of the overlay's first child, and the loop then looks for the
            // next tutorial item.
            tap(((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(1));
        }
    }

    private static AlertDialog dialog() {
        // Returns the first shown AlertDialog that is still showing, or null when there is none,
        // in which case the caller's getButton fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** This session's decisions as "status/transactionid/note". */
    private static String actions(String session) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : server().worklistActions()) {
            if (session.equals(o.get("app_session").getAsString())) {
                // A record without a note key is shown with a dash in its place.
                out.add(o.get("status").getAsString() + "/" + o.get("transactionid").getAsString() + "/"
                        + (o.has("note") ? o.get("note").getAsString() : "-"));
            }
        }
        return out.toString();
    }

    /** This session's submitted answers as "group type:field=value", sorted. */
    private static String answers(String session) {
        List<String> out = new ArrayList<>();
        for (JsonObject saved : server().savedForms()) {
            for (JsonElement g : saved.getAsJsonArray("groups")) {
                // Only groups saved under this session are kept, even when one saved form holds
                // groups from several sessions.
                if (session.equals(g.getAsJsonObject().get("session").getAsString())) {
                    for (JsonElement a : g.getAsJsonObject().getAsJsonArray("form_data")) {
                        out.add(g.getAsJsonObject().get("type").getAsString() + ":" + a.getAsJsonObject().get("id").getAsString()
                                + "=" + a.getAsJsonObject().get("value").getAsString());
                    }
                }
            }
        }
        // Sorted so that the result does not depend on the order in which fields were sent.
        Collections.sort(out);
        return out.toString();
    }

}
