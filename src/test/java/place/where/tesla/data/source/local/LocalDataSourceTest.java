/*
 * Exercises TeslaLocalLocalDataSource over the TeslaDatabase singleton in three cases. A build
 * with one step, one QC point and one check item is saved and read back as a nested tree. A user
 * is saved and then removed by logout. A database file at an older schema version is replaced when
 * it is opened. Reads answer through callbacks, so each test passes an anonymous callback that
 * fills an AtomicReference and then waits in await, which runs the main looper between short
 * sleeps.
 */
package place.where.tesla.data.source.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.util.AppExecutors;

/**
 * The local data source as Injection builds it, on the app's database file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataSourceTest {

    private Context context;
    private TeslaLocalLocalDataSource dataSource;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dataSource = TeslaLocalLocalDataSource.getInstance(new AppExecutors(),
                TeslaDatabase.getInstance(context).taskDao());
    }

    /** Idles the main looper until the disk thread's answer has been handed over, for at most 5 s. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Each round idles the main looper, so a callback posted there can run, and then sleeps 20
        // ms; 250 rounds of 20 ms give the bound. On timeout this returns null, which the callers'
        // assertNotNull or assertEquals catches.
        for (int i = 0; i < 250 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get();
    }

    @Test
    public void savedBuildWithStepsQcPointsAndCheckItemsIsReadBack() throws Exception {
        Build build = new Build();
        build.setId(9007);
        build.setTitle("Frame");
        build.setSapModuleFlag("MM");
        build.setNumberOfStep(1);
        // The ids link the tree: the step's seventh argument, 9007, matches the build, the QC
        // point's stepId is 9011, and the check item's second argument, 9021, is the QC point,
        // which the read-back checks through getQcPointId.
        Step step = new Step(9011, "Weld", "Left side", "Weld the frame", 1000L, 2000L, 9007, "good.png", 1, "bad.png");
        QCPoint qcPoint = new QCPoint();
        qcPoint.setId(9021);
        qcPoint.setStepId(9011);
        qcPoint.setTitle("Seam");
        qcPoint.setCoordinateX(0.25f);
        qcPoint.setCoordinateY(0.75f);
        qcPoint.setPassMinRange(1.5);
        qcPoint.setPassMaxRange(2.5);
        qcPoint.setMeasurement(1);
        qcPoint.setUnit("mm");
        CheckItem checkItem = new CheckItem(9031, 9021, 5, "Clean", "No spatter", 3000L, 4000L);

        // The four saves are not awaited. The reads that follow are expected to see all of them.
        dataSource.saveBuild(build);
        dataSource.saveStep(step);
        dataSource.saveQCPoint(qcPoint);
        dataSource.saveCheckItem(checkItem);

        final AtomicReference<List<Build>> builds = new AtomicReference<>();
        // Only onBuildsLoaded records anything, so if no builds are reported the wait times out
        // and assertNotNull fails.
        dataSource.getBuilds(0, "", false, new LocalDataInterface.LoadBuildsCallback() {
            @Override
            public void onBuildsLoaded(List<Build> tasks) {
                builds.set(tasks);
            }

            @Override
            public void onDataNotAvailable() {
            }

            @Override
            public void authHandling(String message) {
            }
        });
        assertNotNull(await(builds));
        // Rows left by other tests may be present, so the build is found by its id 9007 instead of
        // by its position.
        Build readBuild = null;
        for (Build each : builds.get()) {
            if (each.getId() == 9007) {
                readBuild = each;
            }
        }
        assertNotNull(readBuild);
        assertEquals("Frame", readBuild.getTitle());
        assertEquals("MM", readBuild.getSapModuleFlag());
        // No SAP transaction id was set, so it must read back as null.
        assertNull(readBuild.getSapTransId());

        final AtomicReference<List<Step>> steps = new AtomicReference<>();
        dataSource.getStepsForBuild(9007, false, "", "", new LocalDataInterface.LoadStepsCallBack() {
            @Override
            public void onStepsLoaded(List<Step> tasks, String sessionTime) {
                steps.set(tasks);
            }

            @Override
            public void onDataNotAvailable() {
            }

            @Override
            public void authHandling(String message) {
            }
        });
        assertNotNull(await(steps));
        assertEquals(1, steps.get().size());
        Step readStep = steps.get().get(0);
        assertEquals("Weld", readStep.getTitle());
        assertEquals("bad.png", readStep.getBadPictureUrl());
        assertEquals(1, readStep.getOrder());
        assertEquals(1, readStep.getQcPointList().size());
        QCPoint readPoint = readStep.getQcPointList().get(0);
        assertEquals("Seam", readPoint.getTitle());
        // The zero deltas require the exact values set earlier, 0.75f and 2.5.
        assertEquals(0.75f, readPoint.getCoordinateY(), 0f);
        assertEquals(2.5, readPoint.getPassMaxRange(), 0);
        assertEquals("mm", readPoint.getUnit());
        assertEquals(1, readPoint.getCheckitem().size());
        assertEquals("No spatter", readPoint.getCheckitem().get(0).getDescription());
        assertEquals(9021, readPoint.getCheckitem().get(0).getQcPointId());

        // The file name and its existence show that the singleton uses the app's TeslaInspect.db
        // file on disk.
        File file = new File(TeslaDatabase.getInstance(context).getOpenHelper().getWritableDatabase().getPath());
        assertEquals("TeslaInspect.db", file.getName());
        assertTrue(file.exists());
    }

    @Test
    public void savedUserIsGoneAfterLogout() throws Exception {
        // The database is a singleton: no user may be left from another test.
        dataSource.logUserOut();
        dataSource.saveUserInfo(new User(5, "ann@example.com", "secret", "Ann", "token-5", 1, 2, 1));

        final AtomicReference<User> user = new AtomicReference<>();
        dataSource.getLocalUser(new LocalDataInterface.GetUserCallback() {
            @Override
            public void onUserLoaded(User loaded) {
                user.set(loaded);
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        assertNotNull(await(user));
        assertEquals("Ann", user.get().getName());
        assertEquals("token-5", user.get().getToken());
        assertEquals(1, user.get().getSapPluging());

        dataSource.logUserOut();

        // A Boolean is recorded instead of the user, so either callback ends the wait; after
        // logout only onDataNotAvailable may run.
        final AtomicReference<Boolean> missing = new AtomicReference<>();
        dataSource.getLocalUser(new LocalDataInterface.GetUserCallback() {
            @Override
            public void onUserLoaded(User loaded) {
                missing.set(false);
            }

            @Override
            public void onDataNotAvailable() {
                missing.set(true);
            }
        });
        assertEquals(true, await(missing));
    }

    /** A database that an older install left at schema version 2 is made again on first use. */
    @Test
    public void olderSchemaVersionIsReplacedOnOpen() throws Exception {
        // INSTANCE is read, cleared and later restored by reflection, so getInstance must build a
        // new database object while the other tests keep the shared one.
        Field instance = TeslaDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object shared = instance.get(null);
        // Deleting the file first leaves it holding only the one table created below, at version
        // 2.
        context.deleteDatabase("TeslaInspect.db");
        SQLiteDatabase older = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("TeslaInspect.db"), null);
        older.execSQL("CREATE TABLE User (ID INTEGER PRIMARY KEY)");
        // setVersion writes SQLite's user_version, which Room reads as the schema version when it
        // opens the file.
        older.setVersion(2);
        older.close();
        // With INSTANCE null, getInstance has to open the existing file and deal with going from
        // version 2 to 3. The test only requires that the result is at version 3.
        instance.set(null, null);
        try {
            TeslaDatabase reopened = TeslaDatabase.getInstance(context);
            assertEquals(3, reopened.getOpenHelper().getWritableDatabase().getVersion());
            reopened.close();
        } finally {
            // The finally block restores the shared instance even when the assertion fails, so the
            // tests that follow reuse it.
            instance.set(null, shared);
        }
    }
}
