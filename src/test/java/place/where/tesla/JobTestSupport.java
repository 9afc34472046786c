package place.where.tesla;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.TeslaDatabase;
import place.where.tesla.stubserver.StubServer;
import place.where.tesla.ui.audio.AudioRecordActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import place.where.tesla.ui.login.LoginActivity;

/**
 * What the job tests share: the stand-in server (started, and the app pointed at it, before any app
 * class loads), a clean app state, bounded waits for network answers, taps and screen changes.
 */
public final class JobTestSupport {

    public static final String INSPECTOR = "inspector@example.com";
    public static final String INSPECTOR_PASSWORD = "inspect123";
    public static final String SAP_USER = "sap@example.com";
    public static final String SAP_PASSWORD = "sap12345";

    static {
        StubServer.ensureStarted();
    }

    private JobTestSupport() {
    }

    public static StubServer server() {
        return StubServer.get();
    }

    /**
     * Forgets the repository's cached user, session and builds, and empties the app's database.
     * Glide's singleton is dropped too: it keeps the cache folder of the test that made it, which
     * Robolectric deletes afterwards.
     */
    public static void freshApp() throws Exception {
        TeslaRepository.destroyInstance();
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        Thread t = new Thread(() -> TeslaDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        t.start();
        t.join();
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A tap as a user makes it: DOWN and UP at the view's centre, dispatched from its window's root. */
    public static void tap(View v) {
        View root = v.getRootView();
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until {@code from} starts an activity of the given class and brings it up with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                && expected.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Logs in through the login screen, as the app starts, and returns the home screen it opens. */
    public static MainActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.email_sign_in_button));
        MainActivity main = next(login, MainActivity.class);
        assertNotNull(main);
        return main;
    }

    public static IntentForResult started(Activity from, Class<?> cls) {
        return started(from, cls.getName());
    }

    /** Waits until {@code from} starts that class or action; the started list is shared, so others are passed over. */
    public static IntentForResult started(Activity from, String what) {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(what, () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && (what.equals(next[0].intent.getAction()) || next[0].intent.getComponent() != null
                && what.equals(next[0].intent.getComponent().getClassName())));
        return next[0];
    }

    /**
     * Taps the fail screen's audio tile and records on the recorder it starts: record, stop, save. MediaRecorder is
     * framework code: what the microphone took lands in the file it was given. The fail screen gets the recorder's
     * answer; the file is returned.
     */
    public static File recordAudio(Activity fail, byte[] sound) throws IOException {
        tap(fail.findViewById(R.id.audio_layout));
        IntentForResult asked = started(fail, AudioRecordActivity.class);
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, asked.intent).setup().get();
        shadowOf(recorder.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(recorder.findViewById(R.id.record_button));
        tap(recorder.findViewById(R.id.record_button));
        tap(recorder.findViewById(R.id.save_audio_button));
        assertTrue(recorder.isFinishing());
        Intent saved = shadowOf(recorder).getResultIntent();
        File file = new File(saved.getStringExtra(AudioRecordActivity.AUDIO_PATH));
        Files.write(file.toPath(), sound);
        shadowOf(fail).receiveResult(asked.intent, shadowOf(recorder).getResultCode(), saved);
        return file;
    }

    /** The child of the list that shows the given text somewhere in it, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view under v, v included, of the given class or, for a string, a TextView showing it. */
    public static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
