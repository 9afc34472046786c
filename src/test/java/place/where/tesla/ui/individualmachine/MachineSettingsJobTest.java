/*
 * Robolectric job tests for the machine-settings flow. Each test drives it from login through the
 * drawer, the build list, the assembly lines and the machines, down to one machine's expandable
 * list of parameter values. It then checks the toasts and what the test server records. setUp
 * gives each test a fresh app and a reset server. openMachine walks the screens in a fixed order
 * and keeps the machine list in a field, so a test can open a machine again. The helpers find rows
 * by their shown text, fill in the value dialog, and idle the main looper so tutorials, press
 * states and relayouts settle first.
 */
package place.where.tesla.ui.individualmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.find;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.server;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.ui.builddescription.BuildOverViewActivity;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.machines.MachineActivity;

/** Machine settings of an assembly line: a build's lines, their machines, and the machines' values. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MachineSettingsJobTest {

    /**
     * Label of the parameter group as the list shows it; it is also the key into the server's
     * per-parameter JSON and into the activity's listDataChild map.
     */
    private static final String TORQUE = "Torque (Nm)";
    /**
     * Toast text expected once a submit has been accepted and the screen finishes.
     */
    private static final String SAVED = "Machine settings saved successfully.";

    /**
     * Set by openMachine, so a test can tap a machine on this same list again later; it is null
     * until openMachine has run in the current test.
     */
    private MachineActivity machines;

    @Before
    public void setUp() throws Exception {
        // Resetting both the app and the server keeps saved values from one test out of the next;
        // expectations like "118 by 2" rely on the server's seeded data.
        JobTestSupport.freshApp();
        server().reset();
    }

    /** Done when: drawer machine settings, a build, its line, a machine; a value edited and one added reach the server. */
    @Test
    public void editedAndAddedValuesReachTheServer() {
        // This machine starts with the values 120 and 118 under TORQUE.
        MachineSettingsActivity mc = openMachine("Front Axle Assembly", "Line A - Axles", "Torque Press");
        ExpandableListView list = mc.findViewById(R.id.lvExp);
        // A group's value rows exist as list children only once the group is expanded, and tapList
        // idles until that relayout has happened.
        tapList(withText(list, TORQUE));
        tap(row(list, "120").findViewById(R.id.edit_row));
        enter("125");
        // The add icon on the 118 row inserts a blank row, which row(list, "") then finds by its
        // empty value.
        tapList(row(list, "118").findViewById(R.id.add_icon));
        tap(row(list, "").findViewById(R.id.name_item));
        enter("119");
        tap(mc.findViewById(R.id.submit));
        // The screen finishes after a successful save, so finishing marks the end of the
        // asynchronous submit.
        waitFor("the save", mc::isFinishing);

        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        // The edited 125 and the added 119 are recorded by user 1, while 118 keeps user 2, so the
        // edit replaced 120 and left the other entry as it was.
        assertEquals("[125 by 1, 118 by 2, 119 by 1]", held(21, TORQUE));
    }

    /** Each row's edit acts on that row: its value and time change, the row bound after it keeps its own. */
    @Test
    public void editStaysOnItsRowCappedAndTimeStamped() {
        MachineSettingsActivity mc = openMachine("Front Axle Assembly", "Line A - Axles", "Torque Press");
        ExpandableListView list = mc.findViewById(R.id.lvExp);
        tapList(withText(list, TORQUE));
        // Both row views are captured before the edit, so the checks below show that the edit
        // landed on the first row and not on whichever row is bound next.
        View first = row(list, "120");
        View second = row(list, "118");
        tap(first.findViewById(R.id.edit_row));
        // Thirteen digits are typed; the check below expects only the first ten to be kept.
        enter("1234567890123");

        // Child 0 of the TORQUE group is the row that read 120, the one just edited.
        long stamp = mc.listDataChild.get(TORQUE).get(0).getTimeStamp();
        assertTrue(stamp > 1717000000000L);
        // setTime formats a stamp the same way the row's timer shows it, so the edited row must
        // show its new stamp while the second row keeps its seeded time.
        assertEquals(mc.setTime(stamp, null), text(first, R.id.timer));
        assertEquals(mc.setTime(1717003600000L, null), text(second, R.id.timer));
        assertEquals("1234567890", text(first, R.id.name_item));
        assertEquals("118", text(second, R.id.name_item));
        // Only one's own values can be changed.
        assertFalse(second.findViewById(R.id.edit_layout).isShown());
    }

    /** A removed value is gone from the server, and reopening the machine shows what it holds. */
    @Test
    public void removedValueIsGoneOnReopening() {
        MachineSettingsActivity mc = openMachine("Front Axle Assembly", "Line A - Axles", "Torque Press");
        ExpandableListView list = mc.findViewById(R.id.lvExp);
        tapList(withText(list, TORQUE));
        // Removing 120 and submitting leaves only the other user's 118 on the server.
        tapList(row(list, "120").findViewById(R.id.remove_row));
        tap(mc.findViewById(R.id.submit));
        waitFor("the save", mc::isFinishing);
        assertEquals("[118 by 2]", held(21, TORQUE));

        // tapRow returns the same machine list it tapped, so open can wait for the settings screen
        // that tap starts.
        MachineSettingsActivity again = open(tapRow(machines, R.id.recylerView, "Torque Press"), MachineSettingsActivity.class);
        ExpandableListView reopened = again.findViewById(R.id.lvExp);
        tapList(withText(reopened, TORQUE));
        // The reopened screen loads from the server, so the 118 row and its count label come from
        // saved data and not from memory.
        assertEquals("1.1", text(row(reopened, "118"), R.id.count_item));
        // withText returns null when no shown view reads "120".
        assertNull(withText(reopened, "120"));
    }

    /** A blank row that takes the place of a removed own value offers no edit or remove. */
    @Test
    public void blankRowInTheRemovedRowsPlaceHasNoEditControls() {
        MachineSettingsActivity mc = openMachine("Front Axle Assembly", "Line B - Body", "Panel Riveter");
        ExpandableListView list = mc.findViewById(R.id.lvExp);
        tapList(withText(list, "Rivet force (kN)"));
        // A blank row is added after 4.2, and 4.2 is then removed, so the blank row takes its
        // place.
        tapList(row(list, "4.2").findViewById(R.id.add_icon));
        tapList(row(list, "4.2").findViewById(R.id.remove_row));
        assertFalse(row(list, "").findViewById(R.id.edit_layout).isShown());
    }

    /** Submit wants a change with a value; an empty machine takes its first value through the add button. */
    @Test
    public void submitWithoutAValueShowsItsMessage() {
        // This machine holds no values yet.
        MachineSettingsActivity mc = openMachine("Front Axle Assembly", "Line A - Axles", "Bearing Fitter");
        // A submit with no change brings up this toast instead of saving.
        String noChange = mc.getString(R.string.blank_data_mc_setting_toast);
        tap(mc.findViewById(R.id.submit));
        assertEquals(noChange, ShadowToast.getTextOfLatestToast());

        ExpandableListView list = mc.findViewById(R.id.lvExp);
        tapList(withText(list, "Speed (rpm)"));
        // With no value rows there is no text to find a row by, so the first shown add icon is
        // tapped.
        tapList(shown(list, R.id.add_icon));
        tap(row(list, "").findViewById(R.id.name_item));
        // A value of only spaces is refused with its own toast, and the row stays blank.
        enter("   ");
        assertEquals(mc.getString(R.string.enter_data_toast), ShadowToast.getTextOfLatestToast());
        tap(mc.findViewById(R.id.submit));
        assertEquals(noChange, ShadowToast.getTextOfLatestToast());
        // Nothing was saved for machine 22 after the refused input and the empty submit.
        assertEquals(0, server().machineValues(22).size());

        // The row still reads "", so it can be found again and given a real value.
        tap(row(list, "").findViewById(R.id.name_item));
        enter("1500");
        tap(mc.findViewById(R.id.submit));
        waitFor("the save", mc::isFinishing);
        assertEquals("[1500 by 1]", held(22, "Speed (rpm)"));
    }

    /** The overview's machine-settings button: a build without assembly lines, then a line without machines, say so. */
    @Test
    public void noLinesAndNoMachinesShowTheirMessages() {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.builds, 0);
        BuildsActivity builds = open(main, BuildsActivity.class);
        // This build has no assembly lines, so the machine-settings button shows a toast and
        // starts no screen.
        BuildOverViewActivity overview = open(tapRow(builds, R.id.builds_recycler_view, "Wiring Harness"), BuildOverViewActivity.class);
        String noLines = overview.getString(R.string.assembley_not_found);
        tap(overview.findViewById(R.id.mc_setting));
        waitFor(noLines, () -> noLines.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(overview).getNextStartedActivity());

        // tapRow returns the builds screen, so the same list opens a second build.
        overview = open(tapRow(builds, R.id.builds_recycler_view, "Door Panel Fitting"), BuildOverViewActivity.class);
        tap(overview.findViewById(R.id.mc_setting));
        AssemblyActivity assembly = open(overview, AssemblyActivity.class);
        String noMachines = assembly.getString(R.string.mc_not_found);
        // Line C - Trim has no machines, so tapping it only shows the toast.
        tapRow(assembly, R.id.recylerView, "Line C - Trim");
        waitFor(noMachines, () -> noMachines.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(assembly).getNextStartedActivity());
    }

    /** Home drawer "machine settings", then the build, the line and the machine, each by its shown name. */
    private MachineSettingsActivity openMachine(String build, String line, String machine) {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.machineSetting, 0);
        BuildsActivity builds = open(main, BuildsActivity.class);
        AssemblyActivity assembly = open(tapRow(builds, R.id.builds_recycler_view, build), AssemblyActivity.class);
        // Kept in the field so a test can reopen a machine from this list.
        machines = open(tapRow(assembly, R.id.recylerView, line), MachineActivity.class);
        return open(tapRow(machines, R.id.recylerView, machine), MachineSettingsActivity.class);
    }

    /** The next screen, once the user has dismissed the tutorial a first visit shows. */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        // next supplies the screen of the expected class that `from` started.
        T screen = next(from, expected);
        // At most five tutorial prompts are dismissed; the loop ends as soon as no "got it" view
        // is shown.
        for (int i = 0; i < 5; i++) {
            // The tutorial overlay appears after a delay, so the looper is idled before each
            // search for it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            View gotIt = withText(screen.getWindow().getDecorView(), screen.getString(R.string.got_it));
            if (gotIt == null) {
                break;
            }
            tap(gotIt);
        }
        return screen;
    }

    /** The values the server holds for one parameter of the machine, with who entered them. */
    private static String held(long machineId, String param) {
        // machineValues maps each parameter name to an array of rows, each with a "value" and a
        // "user".
        JsonArray rows = server().machineValues(machineId).getAsJsonArray(param);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            // Every entry after the first gets ", " before it; for rows 118/2 and 119/1 the result
            // is "[118 by 2, 119 by 1]", and an empty array gives "[]".
            out.append(i == 0 ? "" : ", ").append(rows.get(i).getAsJsonObject().get("value").getAsString())
                    .append(" by ").append(rows.get(i).getAsJsonObject().get("user").getAsLong());
        }
        return "[" + out + "]";
    }

    /** Types into the open value dialog and saves. */
    private static void enter(String value) {
        // The value dialog must be the most recent dialog and an AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        edit.setText(value);
        // The positive button saves the typed value; the tests expect the dialog's toasts and list
        // changes to follow from this tap.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The shown row of the open groups whose value reads {@code value}. */
    private static View row(ExpandableListView list, String value) {
        // Only the list's current child views are searched, so the group must be expanded and the
        // row laid out first.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(R.id.name_item);
            // The isShown check skips headers without a value field and rows whose field is
            // hidden.
            if (v != null && v.isShown() && value.equals(v.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure names the missing value, so a test stops with a clear message when no row
        // matches.
        throw new AssertionError("no row reads '" + value + "'");
    }

    /** The first shown view with this id among the list's rows. */
    private static View shown(ExpandableListView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first match in child order, which for one expanded group means its
            // topmost shown row.
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("nothing shown");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A list takes a tap once the pressed state has shown, and lays out its change in the next frame. */
    private static void tapList(View v) {
        // The item click fires only after the pressed state has shown, so the looper is idled for
        // that duration.
        tap(v);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    private static <A extends Activity> A tapRow(A activity, int listId, String text) {
        // Rows load asynchronously, so the search repeats until a shown view with the text
        // appears.
        RecyclerView list = activity.findViewById(listId);
        // The one-element array lets the lambda hand the found view out of the wait.
        View[] found = new View[1];
        waitFor(text, () -> (found[0] = withText(list, text)) != null);
        View row = found[0];
        // Climbs from the matching text view to the list's direct child, the item view that takes
        // the click; the view must lie inside this list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        tap(row);
        // The activity is returned so the call can feed open directly.
        return activity;
    }

    /**
     * Depth-first search that returns the first shown TextView whose text matches exactly, or null
     * when none does.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition also ends the search at views that are not groups, since they have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
