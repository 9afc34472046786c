/*
 * Drives the repository that Injection.provideTasksRepository returns against the server reached
 * through JobTestSupport.server(): login, builds and steps loads, error paths, a session start and
 * an S3 upload. Answers come through callbacks on other threads. Each call is handed an Answer or
 * Loaded collector, and the test then blocks in that collector's await, which polls through
 * JobTestSupport.waitFor until some callback has stored a value. All callbacks of a collector
 * write the same AtomicReference, and string results carry a prefix so an assertion can tell which
 * path ran.
 */
package place.where.tesla.data.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.androidnetworking.error.ANError;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import place.where.tesla.Injection;
import place.where.tesla.JobTestSupport;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.TeslaDatabase;
import place.where.tesla.data.source.local.TeslaLocalLocalDataSource;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.data.source.remote.S3BitmapUploadTask;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.util.AppExecutors;

/** The repository's remote calls, as Injection builds it, against the stand-in server and S3. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryRemoteTest {

    /**
     * Built anew in setUp for every test, after JobTestSupport.freshApp().
     */
    private TeslaRepository repository;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
        repository = Injection.provideTasksRepository(RuntimeEnvironment.getApplication());
    }

    /** Collects whichever answer an ApiCallback gets. */
    static class Answer implements TeslaRemoteDataInterface.ApiCallback {
        /**
         * await returns as soon as this is non-null, so it holds whichever callback ran first by
         * that moment; a later callback can still overwrite it.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onResponse(JSONObject response) {
            value.set(response);
        }

        @Override
        public void onError(ANError error) {
            value.set(error);
        }

        @Override
        public void authHandling(String message) {
            // The "auth: " prefix keeps this path apart from onError(String), whose messages start
            // with "error: "; tests tell them apart with startsWith.
            value.set("auth: " + message);
        }

        @Override
        public void onError(String message) {
            value.set("error: " + message);
        }

        /**
         * The type of the result shows which callback ran: JSONObject, ANError or a prefixed
         * String.
         */
        Object await() {
            JobTestSupport.waitFor("the server's answer", () -> value.get() != null);
            return value.get();
        }
    }

    /** Collects the steps or the failure of a steps or builds load. */
    static class Loaded implements LocalDataInterface.LoadStepsCallBack, LocalDataInterface.LoadBuildsCallback {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onStepsLoaded(List<Step> steps, String response) {
            value.set(steps);
        }

        @Override
        public void onBuildsLoaded(List<Build> builds) {
            value.set(builds);
        }

        @Override
        public void onDataNotAvailable() {
            value.set("no data");
        }

        @Override
        public void authHandling(String message) {
            value.set("auth: " + message);
        }

        Object await() {
            JobTestSupport.waitFor("the load", () -> value.get() != null);
            return value.get();
        }
    }

    /**
     * Logs in as the inspector and builds a User from the login JSON's id, email, username,
     * auth_token, role, company and sap_plugin fields plus the known password. The user is saved
     * through the repository before it is returned.
     */
    private User login() throws Exception {
        Answer answer = new Answer();
        repository.doServerLogin(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD, answer);
        JSONObject json = (JSONObject) answer.await();
        User user = new User(json.getLong("id"), json.getString("email"), JobTestSupport.INSPECTOR_PASSWORD,
                json.getString("username"), json.getString("auth_token"), json.getInt("role"),
                json.getInt("company"), json.getInt("sap_plugin"));
        repository.saveUserInfo(user);
        return user;
    }

    @Test
    public void loginLoadsBuildsAndSavesBuildDetailToRoom() throws Exception {
        User user = login();
        assertEquals("Ivy Inspector", user.getName());

        assertTrue(((List<?>) awaitBuilds(user.getToken())).size() >= 3);

        Loaded remote = new Loaded();
        // Passing true asks the server for build 101's steps. The local read below passes false,
        // which shows whether this load stored them in Room.
        repository.getStepsForBuild(101, true, user.getToken(), null, remote);
        assertEquals(3, ((List<?>) remote.await()).size());

        Loaded local = new Loaded();
        // A local data source over the same Room database reads build 101 back without going
        // through the repository.
        TeslaLocalLocalDataSource.getInstance(new AppExecutors(),
                TeslaDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao())
                .getStepsForBuild(101, false, "", "", local);
        @SuppressWarnings("unchecked")
        List<Step> saved = (List<Step>) local.await();
        assertEquals(3, saved.size());
        // Counts the QC points over all saved steps, 5 expected, and their check items. This shows
        // the nested lists were stored along with the steps.
        int points = 0, items = 0;
        for (Step step : saved) {
            for (QCPoint point : step.getQcPointList()) {
                points++;
                items += point.getCheckitem().size();
            }
        }
        assertEquals(5, points);
        assertTrue(items > 0);
    }

    private Object awaitBuilds(String token) {
        Loaded loaded = new Loaded();
        // The result is the builds list, "no data" or an "auth: " message, depending on which
        // callback ran.
        repository.getBuilds(1, token, false, loaded);
        return loaded.await();
    }

    @Test
    public void failuresReachTheirCallbacks() throws Exception {
        Answer wrong = new Answer();
        repository.doServerLogin(JobTestSupport.INSPECTOR, "wrong-password", wrong);
        // A wrong password still ends in onResponse, not onError: the body carries a meta object
        // with a non-empty message.
        JSONObject meta = ((JSONObject) wrong.await()).getJSONObject("meta");
        assertFalse(meta.getString("message").isEmpty());

        User user = login();
        // An unknown token goes to authHandling rather than onDataNotAvailable.
        assertTrue(String.valueOf(awaitBuilds("not-a-token")).startsWith("auth: "));

        // A gateway's HTML page in place of the API's JSON still ends each call.
        JobTestSupport.server().failNext("getAssemblyLines/101", 401, "<html>Unauthorized</html>");
        Answer lines = new Answer();
        repository.getAssemblyLines(101, user.getToken(), lines);
        assertTrue(lines.await() instanceof ANError);
        // Here the status is 200 but the body is HTML, and the builds load ends in
        // onDataNotAvailable.
        JobTestSupport.server().failNext("build/", 200, "<html>Maintenance</html>");
        assertEquals("no data", awaitBuilds(user.getToken()));
    }

    @Test
    public void sessionStartsAndMediaGoesToS3() throws Exception {
        User user = login();
        Answer started = new Answer();
        repository.startInspectSession("BC-7", 101, null, "Front Axle Assembly", user.getToken(), started);
        assertTrue(started.await() instanceof JSONObject);
        // The repository keeps the session it started. Its id must match the app_session the
        // server recorded together with barcode BC-7.
        String sessionId = repository.getCurrentSession().getId();
        boolean found = false;
        // found is OR-ed over all recorded sessions, so any one record matching both fields is
        // enough.
        for (com.google.gson.JsonObject s : JobTestSupport.server().sessions()) {
            found |= sessionId.equals(s.get("app_session").getAsString())
                    && "BC-7".equals(s.get("barcode_number").getAsString());
        }
        assertTrue(found);

        byte[] bytes = {1, 2, 3, 4, 5};
        AtomicReference<String> url = new AtomicReference<>();
        // Uploads the bytes to bucket qc-media under key sessionId/photo.jpg. Either listener
        // callback sets url, so the wait also ends on failure, and the endsWith assertion then
        // reports "failed" as its message.
        new S3BitmapUploadTask("qc-media", "access", "secret", new S3BitmapUploadTask.S3BitmapUploadListener() {
            @Override
            public void onUploadSucceed(String imageUrl) {
                url.set(imageUrl);
            }

            @Override
            public void onUploadFailed() {
                url.set("failed");
            }
        }).execute("photo.jpg", sessionId, bytes);
        JobTestSupport.waitFor("the upload", () -> url.get() != null);
        assertTrue(url.get(), url.get().endsWith("/qc-media/" + sessionId + "/photo.jpg"));
        // The stored object must hold exactly the five bytes sent.
        assertArrayEquals(bytes, JobTestSupport.server().s3Object("qc-media", sessionId + "/photo.jpg"));
    }
}
