/*
 * Drives the defect log screen end to end under Robolectric against the stub server. Each test
 * logs in through JobTestSupport, records an inspection session and failed QC points through the
 * repository, then opens the log from the home drawer and reads its expandable list. Recording
 * follows a fixed order: inspect sets the shared repo and session fields, and fail reads the
 * repository's current session and the user's token, so it needs inspect first. The screen helpers
 * find a group by the text of one of its child rows, expand it, and scroll a labelled row into
 * view before reading or tapping it. Session counts shown on screen are checked against the
 * sessions the stub server stored.
 */
package place.where.tesla.ui.defectlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.INSPECTOR;
import static place.where.tesla.JobTestSupport.INSPECTOR_PASSWORD;
import static place.where.tesla.JobTestSupport.login;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.server;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.androidnetworking.error.ANError;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import place.where.tesla.Injection;
import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.remote.S3BitmapUploadTask;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.ui.entryscreen.MainActivity;

/** The defect log, opened from the home screen after QC points were failed with notes and media. */
@RunWith(RobolectricTestRunner.class)
public class DefectLogJobTest {

    /**
     * Set by inspect and read by fail, upload and token, so every test calls inspect before any of
     * those.
     */
    private TeslaRepository repo;
    private JSONObject session;

    @Before
    public void setUp() throws Exception {
        // openLog always dismisses three tutorial items, which only the first visit shows, so each
        // test has to start from the state freshApp sets up.
        JobTestSupport.freshApp();
    }

    @Test
    public void aRecordedFailIsListedWithItsNote() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        inspect(101, null);
        fail(5001, "Gap under the bearing seat");

        DefectLogActivity log = openLog(main);
        // Waits until some group has a child row containing the note, then reads that group's
        // header and rows by label.
        int g = group(log, "NOTE/-Gap under the bearing seat");
        assertEquals("Front Axle Assembly", ((TextView) groupView(log, g).findViewById(R.id.defect_header_title)).getText().toString());
        assertEquals("Bearing seated", value(log, g, "Defect Item"));
        assertEquals("QC point failed", value(log, g, "Defect Type"));
        assertEquals("Fail", value(log, g, "Status"));
        assertEquals("Ivy Inspector", value(log, g, "Reported By"));

        // The spinners: the sessions per build and per period, as recorded.
        assertEquals("Front Axle Assembly", log.individualSpinner.getSelectedItem());
        // The count loads asynchronously, so it is polled until it equals the server's
        // non-worklist sessions for user 1 on build 101.
        waitFor("the build's count", () -> log.individualCountTv.getText().toString().equals(String.valueOf(sessions(1, 101, false))));
        // Index 3 of the period spinner is asserted to be the all-time choice; a build of -1 makes
        // sessions count across all builds.
        log.totalSpiner.setSelection(3);
        assertEquals("All time", log.totalSpiner.getSelectedItem());
        waitFor("the all-time count", () -> log.totalCountTv.getText().toString().equals(String.valueOf(sessions(1, -1, false))));
    }

    @Test
    public void theRangeDefaultsToLastWeekKeepsToLastYearAndRefusesStartAfterEnd() {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        inspect(102, null);
        fail(5012, "Gap too wide at the hinge");
        DefectLogActivity log = openLog(main);
        group(log, "NOTE/-Gap too wide at the hinge");
        Calendar day = Calendar.getInstance();
        // The default range ends today and starts seven days earlier, compared at day precision
        // through date.
        assertEquals(date(day), log.toDateTv.getText().toString());
        day.add(Calendar.DAY_OF_YEAR, -7);
        assertEquals(date(day), log.fromDateTv.getText().toString());

        // Tapping the from-date area opens a date picker; its bounds are compared as dd-MM-yyyy
        // strings, so the time of day plays no part.
        tap(log.findViewById(R.id.form_layout));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        assertEquals(date(yearAgo), date(at(picker.getDatePicker().getMinDate())));
        assertEquals(date(Calendar.getInstance()), date(at(picker.getDatePicker().getMaxDate())));

        // Start today, end yesterday: refused with a message and no request; the list stays.
        pick(picker, Calendar.getInstance());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        tap(log.findViewById(R.id.to_layout));
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), yesterday);
        tap(log.rangeSubmitTv);
        assertEquals(log.getString(R.string.valid_date_range_error), ShadowToast.getTextOfLatestToast());
        // With no dialog showing after the tap, no loading dialog was opened for the rejected
        // range.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, log.expListView.getVisibility());

        // A single day long ago holds no defects: the no-defect text replaces the list.
        Calendar old = Calendar.getInstance();
        // 200 days back lies inside the one-year minimum the picker allows, and the session
        // recorded today falls outside a range of that single day.
        old.add(Calendar.DAY_OF_YEAR, -200);
        tap(log.findViewById(R.id.form_layout));
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), old);
        tap(log.findViewById(R.id.to_layout));
        pick((DatePickerDialog) ShadowDialog.getLatestDialog(), old);
        tap(log.rangeSubmitTv);
        // Polled because the reload after submitting the range is asynchronous.
        waitFor("no-defect text", () -> log.noDefectTv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, log.expListView.getVisibility());
    }

    @Test
    public void aMediaRowOpensTheChooserForSeveralKindsAndTheDialogDirectlyForOne() throws Exception {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        inspect(102, null);
        // The photo is really uploaded so the image dialog can fetch it; the audio and video URLs
        // are only recorded as strings.
        String image = upload("gap.png", "inspector/photos");
        String audio = System.getProperty("s3.endpoint") + "/qc-media/inspector/audio/clips.mp3";
        String video = System.getProperty("s3.endpoint") + "/qc-media/inspector/videos/trim.mp4";
        // Gives the shadow player media info for the audio URL, a 3000 ms duration and no
        // preparation delay; without it the audio dialog's player cannot prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Three noteless failed points: photo with audio, video alone, and audio alone, so both
        // the chooser and the two single-kind dialogs get exercised.
        fail(5011, null, "photo", image, "audio", audio);
        fail(5013, null, "video", video);
        fail(5012, null, "audio", audio);
        DefectLogActivity log = openLog(main);

        // Photo and audio: the chooser offers those two; the image opens from its URL.
        tap(row(log, group(log, image), "MEDIA"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof MediaDialog);
        assertEquals(View.GONE, chooser.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.audio_layout).getVisibility());
        tap(chooser.findViewById(R.id.camera_layout));
        // Tapping the camera option dismisses the chooser and opens the image dialog in its place.
        assertTrue(!chooser.isShowing() && ShadowDialog.getLatestDialog() instanceof DefectImageDialog);
        Dialog imageDialog = ShadowDialog.getLatestDialog();
        // The drawable appears only once the image has been fetched from its URL, so it is polled.
        waitFor("the image", () -> ((ImageView) imageDialog.findViewById(R.id.defect_image)).getDrawable() != null);
        imageDialog.dismiss();

        // Video only: its dialog plays the URL.
        tap(row(log, group(log, video), "MEDIA"));
        Dialog videoDialog = ShadowDialog.getLatestDialog();
        assertTrue(videoDialog instanceof DefectVideoDialog);
        assertEquals(video, shadowOf((VideoView) videoDialog.findViewById(R.id.defectVideo)).getVideoURIString());
        videoDialog.dismiss();

        // Audio only (the last log with that audio): its dialog prepares the URL and plays it.
        tap(row(log, group(log, audio), "MEDIA"));
        DefectAudioDialog audioDialog = (DefectAudioDialog) ShadowDialog.getLatestDialog();
        // The shadow player prepares asynchronously from the registered media info, so playing is
        // polled rather than asserted at once.
        waitFor("playing", () -> audioDialog.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(audio), shadowOf(audioDialog.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, audioDialog.playPauseImg.getVisibility());
    }

    @Test
    public void buildAreaOpensTheAssemblyListOfThatBuildWhenItHasOne() throws Exception {
        MainActivity main = login(INSPECTOR, INSPECTOR_PASSWORD);
        inspect(101, null);
        fail(5005, "Label torn");
        // A second session on build 103 yields a log whose Build Area reads N/A.
        inspect(103, null);
        fail(5021, "Loom loose");
        DefectLogActivity log = openLog(main);

        int noArea = group(log, "NOTE/-Loom loose");
        assertEquals("N/A", value(log, noArea, "Build Area"));
        tap(row(log, noArea, "Build Area"));
        // No dialog showing after the tap shows that no assembly lookup was started.
        assertFalse("no assembly request", ShadowDialog.getLatestDialog().isShowing());

        tap(row(log, group(log, "NOTE/-Label torn"), "Build Area"));
        Intent[] started = new Intent[1];
        // The intent is captured inside the poll because getNextStartedActivity removes it from
        // the queue, so a second call would return null.
        waitFor("assembly list", () -> (started[0] = shadowOf(log).getNextStartedActivity()) != null);
        assertEquals(AssemblyActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Front Axle Assembly", started[0].getStringExtra("buildTitle"));
        // The response extra carries the server's JSON with the assembly lines under result, two
        // of them for build 101.
        JSONArray lines = new JSONObject(started[0].getStringExtra("response")).getJSONArray("result");
        assertEquals(2, lines.length());
        assertEquals("Line A - Axles", lines.getJSONObject(0).getString("assembly_name"));
    }

    @Test
    public void theWorklistSwitchReloadsBothInWorklistMode() {
        MainActivity main = login(JobTestSupport.SAP_USER, JobTestSupport.SAP_PASSWORD);
        inspect(201, "4500012345");
        fail(6001, "Pores on the flange");
        DefectLogActivity log = openLog(main);
        // Only worklist users see the switch.
        assertEquals(View.VISIBLE, log.findViewById(R.id.switch_layout).getVisibility());
        assertEquals("Gearbox Housing", log.individualSpinner.getSelectedItem());
        waitFor("the count outside the worklist", () -> log.individualCountTv.getText().toString().equals(String.valueOf(sessions(2, 201, false))));
        // Outside worklist mode the worklist log is not listed, so find returns -1.
        assertEquals(-1, find(log, "NOTE/-Pores on the flange"));

        // Switching reloads both the list and the per-build count in worklist mode.
        tap(log.switchButton);
        int g = group(log, "NOTE/-Pores on the flange");
        assertEquals("4500012345", value(log, g, "Transaction Id"));
        assertEquals("Pending", value(log, g, "Inspection Decision"));
        // A SAP log has no Build Area row: the row in its place (Reported On) looks nothing up.
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(row(log, g, "Reported On"));
        // assertSame holds only if the tap opened no new dialog.
        assertSame("no assembly request", shown, ShadowDialog.getLatestDialog());
        waitFor("worklist count", () -> log.individualCountTv.getText().toString().equals(String.valueOf(sessions(2, 201, true))));
    }

    // ---- recording, as the inspection screens do through the repository ----

    private void inspect(long buildId, String transactionId) {
        repo = Injection.provideTasksRepository(RuntimeEnvironment.getApplication());
        // The session answer is kept because upload reads its bucket and access fields.
        session = call("session", cb -> repo.startInspectSession("", buildId, transactionId, "", token(), cb));
    }

    /** Fails the point, then sends the note and each kind/URL pair as the fail screen does. */
    private void fail(long pointId, String note, String... media) {
        QCPoint point = new QCPoint();
        point.setId(pointId);
        repo.setCurrentQCPoint(point);
        // The transaction id comes from the session inspect started, so worklist sessions pass
        // theirs on with each fail.
        String transactionId = repo.getCurrentSession().getSapTrans();
        call("fail", cb -> repo.logQCPointState(point, 2, transactionId, token(), cb));
        if (note != null) {
            call("note", cb -> repo.sendDefectNote(note, token(), cb));
        }
        // media holds kind/URL pairs, so i steps by two and media[i + 1] is the URL; an odd-length
        // array throws on its last kind.
        for (int i = 0; i < media.length; i += 2) {
            String url = media[i + 1];
            switch (media[i]) {
                case "photo":
                    call("photo", cb -> repo.sendDefectPhoto(url, token(), cb));
                    break;
                case "audio":
                    call("audio", cb -> repo.sendDefectAudio(url, token(), cb));
                    break;
                // Any kind other than photo or audio is sent as a video.
                default:
                    call("video", cb -> repo.sendDefectVideo(url, token(), cb));
            }
        }
    }

    private String upload(String name, String folder) throws Exception {
        // The stub server's placeholder PNG supplies the bytes to upload.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
        String[] url = new String[1];
        // The listener writes the URL, or "failed", into a one-element array, the only way the
        // anonymous class can hand a value back to this method.
        new S3BitmapUploadTask(session.getString("bucket"), session.getString("access"), session.getString("secret"),
                new S3BitmapUploadTask.S3BitmapUploadListener() {
                    @Override
                    public void onUploadSucceed(String imageUrl) {
                        url[0] = imageUrl;
                    }

                    @Override
                    public void onUploadFailed() {
                        url[0] = "failed";
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, folder, png);
        waitFor("upload", () -> url[0] != null);
        // A failed upload leaves "failed", which fails this assertion with that text as its
        // message.
        assertTrue(url[0], url[0].startsWith("http"));
        return url[0];
    }

    private String token() {
        return repo.getCurrentUser().getToken();
    }

    /**
     * Turns the repository's callback API into a blocking call: every error path writes a message
     * and the wait ends on an answer or an error, so a failing request fails the test under the
     * step's name instead of waiting for an answer that never comes.
     */
    private static JSONObject call(String what, Consumer<TeslaRemoteDataInterface.ApiCallback> request) {
        JSONObject[] answer = new JSONObject[1];
        String[] error = new String[1];
        request.accept(new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }

            @Override
            public void onError(ANError errorCause) {
                error[0] = errorCause.getErrorDetail();
            }

            @Override
            public void authHandling(String msg) {
                error[0] = msg;
            }
        });
        waitFor(what, () -> answer[0] != null || error[0] != null);
        assertNull(what, error[0]);
        return answer[0];
    }

    /** The user's sessions on the build (-1: any), in worklist mode or not, as the server stored them. */
    private static long sessions(long user, long build, boolean worklist) {
        // A session counts when its user matches, its build matches unless build is negative, and
        // it has a transactionid key exactly when worklist is true; for example sessions(1, -1,
        // false) counts every non-worklist session of user 1.
        return server().sessions().stream().filter(s -> s.get("user").getAsLong() == user
                && (build < 0 || s.get("build").getAsLong() == build) && s.has("transactionid") == worklist).count();
    }

    // ---- the screen ----

    /** Opens the drawer on the home screen and taps its defect log item. */
    private static DefectLogActivity openLog(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.nav_view);
        ArrayList<View> item = new ArrayList<>();
        // The drawer item's view may not exist until the drawer is laid out, so the search by the
        // menu title is retried until it finds a view.
        waitFor("the drawer", () -> {
            nav.findViewsWithText(item, nav.getMenu().findItem(R.id.defectLog).getTitle(), View.FIND_VIEWS_WITH_TEXT);
            return !item.isEmpty();
        });
        tap(item.get(0));
        DefectLogActivity log = next(main, DefectLogActivity.class);
        // The first visit shows the tutorial, three items, each dismissed by its word.
        ViewGroup decor = (ViewGroup) log.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            // Each tutorial item appears after a delay, so the looper is idled half a second
            // before the topmost decor child is searched for the dismiss word.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            ArrayList<View> gotIt = new ArrayList<>();
            decor.getChildAt(decor.getChildCount() - 1).findViewsWithText(gotIt, log.getString(R.string.got_it), View.FIND_VIEWS_WITH_TEXT);
            tap(gotIt.get(0));
        }
        // Once the three overlays are gone only the content view remains in the decor.
        assertEquals(1, decor.getChildCount());
        // The spinner adapter is set and the loading dialog closed only after the log's data has
        // arrived.
        waitFor("the log's data", () -> log.individualSpinner.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        return log;
    }

    private static int group(DefectLogActivity log, String row) {
        int[] g = new int[1];
        // Assigning inside the poll keeps the index found by the successful attempt.
        waitFor("a log with " + row, () -> (g[0] = find(log, row)) >= 0);
        return g[0];
    }

    /** The last group (or -1) with a row that contains the text. */
    private static int find(DefectLogActivity log, String row) {
        ExpandableListAdapter a = log.expListView.getExpandableListAdapter();
        if (a == null || log.expListView.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // Groups are scanned from last to first with a substring match, so a note or a media URL
        // anywhere in a row's text selects the latest log that holds it.
        for (int g = a.getGroupCount() - 1; g >= 0; g--) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((String) a.getChild(g, c)).contains(row)) {
                    return g;
                }
            }
        }
        return -1;
    }

    private static View groupView(DefectLogActivity log, int g) {
        ExpandableListView list = log.expListView;
        list.setSelectedGroup(g);
        ShadowLooper.idleMainLooper();
        // setSelectedGroup scrolls the group on screen; its flat position minus the first visible
        // position is its index among the list's child views, for example flat position 7 with
        // first visible 5 gives child 2.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)) - list.getFirstVisiblePosition());
    }

    /** The row with the label, scrolled into view; its group is expanded first. */
    private static View row(DefectLogActivity log, int g, String label) {
        ExpandableListView list = log.expListView;
        if (!list.isGroupExpanded(g)) {
            // The list takes a tap as a click once the pressed state has shown.
            tap(groupView(log, g));
            ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
        }
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int c = 0; c < a.getChildrenCount(g); c++) {
            if (((String) a.getChild(g, c)).startsWith(label + "/-")) {
                // Selecting the child scrolls it on screen so getChildAt can reach its view, using
                // the same offset as groupView.
                list.setSelectedChild(g, c, true);
                ShadowLooper.idleMainLooper();
                return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)) - list.getFirstVisiblePosition());
            }
        }
        // Fails the test when the expanded group has no row with this label.
        throw new AssertionError("no row " + label);
    }

    private static String value(DefectLogActivity log, int g, String label) {
        return ((TextView) row(log, g, label).findViewById(R.id.defect_value)).getText().toString();
    }

    private static void pick(DatePickerDialog picker, Calendar day) {
        // updateDate takes a zero-based month, as Calendar.MONTH gives it; the positive button
        // then confirms the date.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static String date(Calendar c) {
        // A fixed pattern and English locale keep the strings comparable to the screen's date text
        // whatever the default locale is.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime());
    }
}
