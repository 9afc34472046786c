/*
 * Robolectric test that signs in and starts an inspection session straight through the repository,
 * then opens BuildStepsActivity with the build id and the bucket, access and secret values from
 * that session's answer. From there it follows the UI from the step list to InspectStepActivity
 * and then to QCFailActivity. It checks server records filtered by the session id: status logs,
 * notes and media links, plus the uploaded bytes. The sessionStart field links startSession to
 * openList, so startSession must run first for the extras to hold values. The last test skips it
 * and expects to be sent to login.
 */
package place.where.tesla.ui.buildsteps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.server;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.error.ANError;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import place.where.tesla.Injection;
import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.inspectstep.InspectStepActivity;
import place.where.tesla.ui.login.LoginActivity;
import place.where.tesla.ui.qcfail.QCFailActivity;

/**
 * The step list of a build, opened with a build id and the S3 extras, then one step inspected: pass
 * and fail logged, markers recoloured, a note and a recording stored for the failed point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuildStepsJobTest {

    /**
     * The answer to the most recent startSession call; it is null until then, and openList then
     * sends null extras.
     */
    private JSONObject sessionStart;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    @Test
    public void listInspectPassFailOpensFailScreen() throws Exception {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        // The session is started in code, not from the builds list, so the test can open the step
        // list on its own.
        String session = startSession(Injection.provideTasksRepository(main), 101);

        BuildStepsActivity list = openList(main, 101);
        // The action bar title is built from the build id it was opened with.
        assertEquals("Build: 101", list.getSupportActionBar().getTitle().toString());
        RecyclerView steps = list.findViewById(R.id.step_recycler);
        // getChildCount counts only attached rows, so all three steps must fit on the screen size
        // set in @Config.
        waitFor("three steps", () -> steps.getChildCount() == 3);
        assertEquals("Hub fitting", text(steps.getChildAt(0), R.id.step_title));

        tap(steps.getChildAt(0));
        InspectStepActivity inspect = next(list, InspectStepActivity.class);
        ViewGroup frame = inspect.findViewById(R.id.frame_step);
        RecyclerView points = inspect.findViewById(R.id.step_recycler);
        // Frame children 1 and 2 are the markers for the first and second point; the wait needs
        // both points and all three frame children.
        waitFor("two points", () -> points.getChildCount() == 2 && frame.getChildCount() == 3);
        assertEquals("Bearing seated", text(points.getChildAt(0), R.id.item_qc_point_title));
        // A point with no status yet shows the gray marker.
        assertEquals(R.drawable.circle_gray, marker(frame.getChildAt(1)));

        tap(points.getChildAt(0).findViewById(R.id.item_qc_point_pass));
        waitFor("pass logged", () -> logs(session).size() == 1 && marker(frame.getChildAt(1)) == R.drawable.circle_green);
        // Each log reads point id, then status: pass is logged as 1 and, below, fail as 2.
        assertEquals("5001/1", logs(session).get(0));
        assertEquals(R.drawable.circle_green, marker(points.getChildAt(0).findViewById(R.id.item_qc_point_position)));
        // A pass opens no further screen.
        assertNull(shadowOf(inspect).getNextStartedActivity());

        tap(points.getChildAt(1).findViewById(R.id.item_qc_point_fail));
        waitFor("fail logged", () -> logs(session).size() == 2 && marker(frame.getChildAt(2)) == R.drawable.circle_red);
        assertEquals("5002/2", logs(session).get(1));
        // Failing the second point leaves the first point's marker green.
        assertEquals(R.drawable.circle_green, marker(frame.getChildAt(1)));

        QCFailActivity fail = next(inspect, QCFailActivity.class);
        // The fail screen receives the failed point as a Serializable QCPoint, and its status line
        // reads "Fail | " followed by the point's title.
        assertEquals(5002, ((QCPoint) fail.getIntent().getSerializableExtra("selectedQcpoint")).getId());
        assertEquals("Fail | Hub bolt torque", text(fail.getWindow().getDecorView(), R.id.productStatus));

        // A note saved on the fail screen lands on the failed point.
        ((EditText) fail.findViewById(R.id.note_input)).setText("Bolt 3 under torque");
        tap(fail.findViewById(R.id.save_txt));
        waitFor("note saved", () -> notes(session).size() == 1);
        assertEquals(5002, notes(session).get(0).get("qc_point").getAsLong());
        assertEquals("Bolt 3 under torque", notes(session).get(0).get("note").getAsString());

        // A recording goes to the bucket the list was opened with, and its link to the point.
        byte[] speech = "bolt 3 at 80 Nm".getBytes();
        // The helper records these bytes on the fail screen, and the resulting file's name becomes
        // part of the storage key.
        File sound = JobTestSupport.recordAudio(fail, speech);
        JsonObject[] link = new JsonObject[1];
        // The lambda cannot assign a local variable, so the matching media record is kept in a
        // one-element array.
        waitFor("audio linked", () -> (link[0] = server().media().stream()
                .filter(m -> m.get("app_session").getAsString().equals(session)).findFirst().orElse(null)) != null);
        // The link's URL is the server base, then the bucket passed to openList, then this key;
        // the three fields are joined so that a single assertion checks them all.
        String key = "inspector/audio/" + sound.getName();
        assertEquals("audio 5002 " + server().baseUrl() + "qc-media/" + key, link[0].get("kind").getAsString() + " "
                + link[0].get("qc_point").getAsString() + " " + link[0].get("url").getAsString());
        // The bytes stored under that key must equal the recorded bytes, which shows the upload
        // went to the same bucket.
        assertArrayEquals(speech, server().s3Object("qc-media", key));
    }

    @Test
    public void failedPointPassedAgainTurnsGreenWithoutFailScreen() {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        String session = startSession(Injection.provideTasksRepository(main), 102);
        BuildStepsActivity list = openList(main, 102);
        RecyclerView steps = list.findViewById(R.id.step_recycler);
        waitFor("steps", () -> steps.getChildCount() > 0);
        tap(steps.getChildAt(0));
        InspectStepActivity inspect = next(list, InspectStepActivity.class);
        ViewGroup frame = inspect.findViewById(R.id.frame_step);
        RecyclerView points = inspect.findViewById(R.id.step_recycler);
        waitFor("points", () -> points.getChildCount() > 0);

        // Fails the first point, which opens the fail screen; next takes it off the queue, so the
        // later null check covers only the pass.
        tap(points.getChildAt(0).findViewById(R.id.item_qc_point_fail));
        next(inspect, QCFailActivity.class);
        tap(points.getChildAt(0).findViewById(R.id.item_qc_point_pass));
        waitFor("pass logged", () -> logs(session).size() == 2 && marker(frame.getChildAt(1)) == R.drawable.circle_green);
        // The logs keep both states in order, the fail as 2 and then the pass as 1, and the point
        // ends up green.
        assertEquals("5011/2", logs(session).get(0));
        assertEquals("5011/1", logs(session).get(1));
        assertNull(shadowOf(inspect).getNextStartedActivity());
    }

    @Test
    public void listWithoutStartedSessionGoesToLogin() {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        // No session was started here, so sessionStart is null and the list sends the user to
        // login and closes.
        BuildStepsActivity list = openList(main, 101);
        next(list, LoginActivity.class);
        assertTrue(list.isFinishing());
    }

    /** Opens the list with the build id and, once a session started, the S3 extras its answer gave. */
    private BuildStepsActivity openList(MainActivity main, long buildId) {
        // The build id always goes in; the three storage extras are null without a session, and
        // optString gives an empty string for any key the answer lacks.
        Intent open = new Intent(main, BuildStepsActivity.class).putExtra(BuildStepsActivity.EXTRA_BUILD_ID, buildId);
        for (String extra : new String[]{"bucket", "access", "secret"}) {
            open.putExtra(extra, sessionStart == null ? null : sessionStart.optString(extra));
        }
        return Robolectric.buildActivity(BuildStepsActivity.class, open).setup().get();
    }

    private String startSession(TeslaRepository repo, long buildId) {
        boolean[] started = new boolean[1];
        // Starts a session the way a drawer start does, with an empty barcode and null transaction
        // and title, using the signed-in user's token.
        repo.startInspectSession("", buildId, null, null, repo.getCurrentUser().getToken(),
                new TeslaRemoteDataInterface.ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sessionStart = response;
                        started[0] = true;
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onError(ANError errorCause) {
                    }

                    @Override
                    public void authHandling(String msg) {
                    }
                });
        // Only onResponse sets the flag, and the error callbacks do nothing, so a failed start
        // shows up as a timeout in waitFor.
        waitFor("session started", () -> started[0]);
        // The repository's current session id is the value that the server's records carry in
        // app_session, which the log, note and media filters match on.
        return repo.getCurrentSession().getId();
    }

    /** This session's logged states as "qcPoint/status", in order. */
    private static List<String> logs(String session) {
        // Only this session's logs are kept, in the order the server received them, which the
        // index-based checks rely on.
        return server().sessionLogs().stream().filter(l -> l.get("app_session").getAsString().equals(session))
                .map(l -> l.get("qc_point").getAsString() + "/" + l.get("status").getAsString())
                .collect(Collectors.toList());
    }

    private static List<JsonObject> notes(String session) {
        return server().notes().stream().filter(n -> n.get("app_session").getAsString().equals(session))
                .collect(Collectors.toList());
    }

    private static int marker(View v) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so
        // markers compare directly with R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
