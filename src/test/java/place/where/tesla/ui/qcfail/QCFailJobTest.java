/*
 * Robolectric tests of failing a check item during an inspection. failNoGap logs in, opens the
 * first build's overview, enters its first step, taps fail on the first item, and builds the
 * QCFailActivity from the intent the overview started. Tests then add a note, a photo, a video or
 * a recording, and check the server's records for this test's app session. Afterwards they return
 * to the overview to check the point's marker and radio buttons. The overview runs through its
 * ActivityController: it is paused and stopped while the fail screen is in front, then restarted
 * to receive that screen's result. failStart and session are shared by the helpers and are set
 * only by failNoGap.
 */
package place.where.tesla.ui.qcfail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static place.where.tesla.JobTestSupport.next;
import static place.where.tesla.JobTestSupport.recordAudio;
import static place.where.tesla.JobTestSupport.server;
import static place.where.tesla.JobTestSupport.started;
import static place.where.tesla.JobTestSupport.tap;
import static place.where.tesla.JobTestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import place.where.tesla.JobTestSupport;
import place.where.tesla.R;
import place.where.tesla.ui.builddescription.BuildOverViewActivity;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.ui.entryscreen.MainActivity;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** A failed check item in a running inspection, recorded on the fail screen with a note and media. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class QCFailJobTest {

    /**
     * The controller lets the test stop, restart and resume the overview around the fail screen.
     */
    private ActivityController<BuildOverViewActivity> overview;
    /**
     * The start of QCFailActivity for a result; its intent carries the bucket name, and its
     * request ties the returned result to the overview.
     */
    private IntentForResult failStart;
    /**
     * The app session of the opened build; of() keeps only the server records that carry it.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
        // Shared storage is mounted, with the public folders under its root as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root becomes the parent of the public Pictures folder, so Pictures/ and
        // Movies/ lie directly under it.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Each test is a new app process: FileProvider forgets the folders it resolved for the last one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so it is made accessible and read with a null
        // instance before it is cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Native graphics, as the start command runs: real bitmaps are decoded, cropped and encoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failWithNoteAndPhotoComesBackFailed() throws Exception {
        QCFailActivity fail = failNoGap();
        // The status line shows the result, the point and the failed item, separated by " | ".
        assertEquals("Fail | Bearing seated | No gap", text(fail, R.id.productStatus));

        ((EditText) fail.findViewById(R.id.note_input)).setText("Gap at the inner race");
        tap(fail.findViewById(R.id.save_txt));
        // The note field is cleared once the note is saved.
        waitFor("note saved", () -> text(fail, R.id.note_input).isEmpty());
        // The note is recorded against point 5001, the point whose item failed.
        assertEquals("5001: Gap at the inner race", of(server().notes()).get(0).get("qc_point").getAsString() + ": "
                + of(server().notes()).get(0).get("note").getAsString());
        assertFailSent();

        // The camera needs permissions first, so tapping it only requests them.
        tap(fail.findViewById(R.id.camera_layout));
        PermissionsRequest ask = shadowOf(fail).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(ask.requestedPermissions));
        shadowOf(fail.getApplication()).grantPermissions(ask.requestedPermissions);
        // The permission result is delivered by hand with both codes 0, the granted value.
        fail.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        // The camera is answered with an 800 x 600 JPEG.
        answerCamera(fail, MediaStore.ACTION_IMAGE_CAPTURE, jpeg(800, 600));

        // uCrop's own screen loads the picture and crops it to a square when its crop item is tapped.
        IntentForResult crop = started(fail, UCropActivity.class);
        Uri taken = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The input URI points at the file written by answerCamera, since its width is the 800
        // that was written.
        assertEquals(800, BitmapFactory.decodeFile(taken.getPath()).getWidth());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ImageView cropView = cropper.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // uCrop loads the picture asynchronously, and cropping needs the image in place.
        waitFor("picture in the crop screen", () -> cropView.getDrawable() != null);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor("crop", cropper::isFinishing);
        // uCrop writes to the output URI the fail screen chose.
        assertEquals(cropped, UCrop.getOutput(shadowOf(cropper).getResultIntent()));
        // uCrop's result is handed to the fail screen, which then uploads the cropped file.
        shadowOf(fail).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        byte[] photo = uploaded(fail, R.id.camera_api_status, "photo", "inspector/photos/" + cropped.getLastPathSegment());
        // The 800 x 600 picture cropped to a square comes back 600 wide.
        assertEquals(600, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        // Still one defect, so adding the photo did not send the failure again.
        assertEquals(1, of(server().checklistDefects()).size());

        back(fail);
        // A failed point with media shows the red marker.
        assertEquals(R.drawable.circle_red, marker());
    }

    @Test
    public void failWithOnlyAVideoComesBackFailed() throws Exception {
        QCFailActivity fail = failNoGap();
        // Granted in advance, so tapping video starts the capture without a permission request.
        shadowOf(fail.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(fail.findViewById(R.id.video_layout));
        // Arbitrary bytes are enough, because the upload is compared byte for byte and not
        // decoded.
        byte[] clip = "a 15 second clip".getBytes();
        File recorded = answerCamera(fail, MediaStore.ACTION_VIDEO_CAPTURE, clip);

        assertArrayEquals(clip, uploaded(fail, R.id.video_api_status, "video", "inspector/videos/" + recorded.getName()));
        assertFailSent();
        back(fail);
        assertEquals(R.drawable.circle_red, marker());
    }

    @Test
    public void failWithOnlyARecordingComesBackFailed() throws Exception {
        QCFailActivity fail = failNoGap();
        byte[] speech = "inner race gap, bolt 3".getBytes();
        // recordAudio from the support class returns the file holding these bytes.
        File sound = recordAudio(fail, speech);

        assertArrayEquals(speech, uploaded(fail, R.id.audio_api_status, "audio", "inspector/audio/" + sound.getName()));
        assertFailSent();
        back(fail);
        assertEquals(R.drawable.circle_red, marker());
    }

    @Test
    public void leavingWithoutMediaAsksAndUndoesTheFail_addNotesOpensTheScreenWithoutResult() throws Exception {
        QCFailActivity fail = failNoGap();
        ((EditText) fail.findViewById(R.id.note_input)).setText("   ");
        tap(fail.findViewById(R.id.save_txt));
        // Leaving with no media asks for confirmation.
        fail.onBackPressed();
        assertEquals(fail.getString(R.string.failure_media_alert_msg), text(confirm().findViewById(android.R.id.content), android.R.id.message));
        tap(confirm().getButton(AlertDialog.BUTTON_NEGATIVE));
        // The negative button closes the dialog and keeps the fail screen open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || fail.isFinishing());

        fail.onBackPressed();
        tap(confirm().getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button leaves with result code 0, RESULT_CANCELED, which undoes the fail on
        // the overview.
        assertEquals(0, shadowOf(fail).getResultCode());
        returnTo(fail);
        assertEquals(R.drawable.circle_gray, marker());
        assertFalse(((RadioButton) item(0).findViewById(R.id.fail_rb)).isChecked());
        // For this session no note and no failed item reached the server.
        assertTrue(of(server().notes()).isEmpty() && of(server().checklistDefects()).isEmpty());

        // Once an item passes, "add notes" opens the same screen for the point, awaiting no result;
        // its note goes to that point, though the next point was judged after it, with no failed
        // item sent.
        tap(item(1).findViewById(R.id.pass_rb));
        // Passing an item sends it and confirms with this toast.
        waitFor("pass sent", () -> overview.get().getString(R.string.passed_toast).equals(ShadowToast.getTextOfLatestToast()));
        // The point at position 1 takes a typed reading.
        View rod = points().findViewHolderForAdapterPosition(1).itemView;
        ((EditText) rod.findViewById(R.id.rod_edittext)).setText("120");
        tap(rod.findViewById(R.id.rod_submit));
        // The pass and the reading make two records for this session.
        waitFor("rod sent", () -> of(server().checklistDefects()).size() == 2);
        tap(points().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_notes_layout));
        IntentForResult notes = started(overview.get(), QCFailActivity.class);
        // A request code of -1 means the screen was started without waiting for a result.
        assertEquals(-1, notes.requestCode);
        QCFailActivity add = Robolectric.buildActivity(QCFailActivity.class, notes.intent).setup().get();
        // With nothing failed, the status line shows only the result and the point.
        assertEquals("Pass | Bearing seated", text(add, R.id.productStatus));
        ((EditText) add.findViewById(R.id.note_input)).setText("Checked twice");
        tap(add.findViewById(R.id.save_txt));
        waitFor("note saved", () -> text(add, R.id.note_input).isEmpty());
        assertEquals("5001", of(server().notes()).get(0).get("qc_point").getAsString());
        // The session's first defect is the passed item 9002 with state 1; the note added after it
        // created no further defect record.
        assertEquals("9002 1", of(server().checklistDefects()).get(0).get("id").getAsString() + " "
                + of(server().checklistDefects()).get(0).get("state").getAsString());
        add.onBackPressed();
        assertTrue(add.isFinishing());
        // Finishing from "add notes" sets no result intent.
        assertNull(shadowOf(add).getResultIntent());
    }

    /** Logs in, opens build 101 from the drawer's build list, goes to its first step and fails "No gap". */
    private QCFailActivity failNoGap() {
        MainActivity main = JobTestSupport.login(JobTestSupport.INSPECTOR, JobTestSupport.INSPECTOR_PASSWORD);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.builds, 0);
        BuildsActivity builds = next(main, BuildsActivity.class);
        RecyclerView list = builds.findViewById(R.id.builds_recycler_view);
        // The build list loads asynchronously.
        waitFor("builds", () -> list.getChildCount() > 0);
        assertEquals("Front Axle Assembly", text(builds, R.id.build_title));
        tap(list.getChildAt(0));
        Intent[] open = new Intent[1];
        // The tap starts the overview asynchronously, so the test waits for that intent.
        waitFor("overview", () -> (open[0] = shadowOf(builds).getNextStartedActivity()) != null);
        // Built through a controller from the captured intent, so its lifecycle can be driven by
        // hand.
        overview = Robolectric.buildActivity(BuildOverViewActivity.class, open[0]).setup();
        // Every server record of this run carries this session, and of() filters on it.
        session = open[0].getStringExtra("appSession");

        RecyclerView stepList = overview.get().findViewById(R.id.step_recycler);
        waitFor("steps", () -> stepList.getChildCount() > 0);
        // Each settle lets the tabs change and dismisses tutorial prompts before views are read.
        settle();
        tap(stepList.getChildAt(0));
        settle();
        assertEquals("Hub fitting", text(overview.get().findViewById(R.id.step_layout), R.id.step_name));
        // Failing item 0 starts QCFailActivity for a result from the overview.
        tap(item(0).findViewById(R.id.fail_rb));
        failStart = started(overview.get(), QCFailActivity.class);
        // The overview goes to the background as it would behind the fail screen; returnTo brings
        // it back.
        overview.pause().stop();
        // The fail screen is built from the intent the overview started, so its extras match that
        // start.
        return Robolectric.buildActivity(QCFailActivity.class, failStart.intent).setup().get();
    }

    private void back(QCFailActivity fail) {
        // With media or a note sent, back closes the screen without asking.
        fail.onBackPressed();
        returnTo(fail);
        // The fail survives the return, so the item's fail button is still checked.
        assertTrue(((RadioButton) item(0).findViewById(R.id.fail_rb)).isChecked());
    }

    /** The fail screen has finished: the steps tab gets its result and comes to the front again. */
    private void returnTo(QCFailActivity fail) {
        // The result is handed over only after the fail screen has finished.
        assertTrue(fail.isFinishing());
        overview.restart();
        // The result is delivered after the restart and before the resume.
        shadowOf(overview.get()).receiveResult(failStart.intent, shadowOf(fail).getResultCode(), shadowOf(fail).getResultIntent());
        overview.resume();
        settle();
    }

    /** Lets the tabs slide and frames draw, and dismisses the tutorial's items as a new user would. */
    private void settle() {
        View decor = overview.get().getWindow().getDecorView();
        // Up to thirty rounds of idling and drawing; the loop returns once no tutorial overlay
        // remains.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // The decor view is drawn into an off-screen bitmap, so the frame draws described
            // above take place.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            ViewGroup overlay = tutorial(decor);
            if (overlay == null) {
                return;
            }
            // The overlay's first child holds, at index 1, the view tapped to dismiss the prompt.
            tap(((ViewGroup) overlay.getChildAt(0)).getChildAt(1));
        }
    }

    /**
     * Depth-first search for the first tutorial overlay, or null when none is present.
     */
    private static ViewGroup tutorial(View v) {
        if (v instanceof MaterialShowcaseView) {
            return (ViewGroup) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = tutorial(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the camera app as it would: the capture written to the file behind the FileProvider URI. */
    private static File answerCamera(Activity fail, String action, byte[] capture) throws IOException {
        // started returns the intent the fail screen started for this capture action.
        IntentForResult camera = started(fail, action);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own FileProvider, whose authority is the package
        // name plus ".provider".
        assertEquals(fail.getPackageName() + ".provider", out.getAuthority());
        // provider_paths: "pictures" is the shared Pictures/ folder, "movies" the Movies/ one.
        String folder = out.getPathSegments().get(0).equals("pictures") ? "Pictures" : "Movies";
        // The URI's last segment is the file name inside the matching shared folder.
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), out.getLastPathSegment());
        // Writing the bytes there stands in for the camera app's capture.
        Files.write(file.toPath(), capture);
        // A result of RESULT_OK with no data; the fail screen then reads the file it named.
        shadowOf(fail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return file;
    }

    private static byte[] jpeg(int w, int h) {
        // A plain dark grey picture, compressed as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Waits for the upload's status icon, then for the point's one media link naming the key; the bytes there come back. */
    private byte[] uploaded(Activity fail, int statusIcon, String kind, String key) {
        // The status icon appears when the upload is done, and a check icon marks success.
        waitFor(kind + " saved", () -> fail.findViewById(statusIcon).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_check, shadowOf(((ImageView) fail.findViewById(statusIcon)).getDrawable()).getCreatedFromResId());
        // The first media link of this session; each test here uploads one file.
        JsonObject link = of(server().media()).get(0);
        String bucket = failStart.intent.getStringExtra("bucket");
        // The link records the kind, point 5001 and the URL made of the server base, the bucket,
        // "/" and the key.
        assertEquals(kind + " 5001 " + server().baseUrl() + bucket + "/" + key, link.get("kind").getAsString() + " "
                + link.get("qc_point").getAsString() + " " + link.get("url").getAsString());
        // The bytes stored under that bucket and key are returned for comparison.
        return server().s3Object(bucket, key);
    }

    /** The failed item went to the server once, before the note or media. */
    private void assertFailSent() {
        List<JsonObject> sent = of(server().checklistDefects());
        assertEquals(1, sent.size());
        // Item 9001 was sent with state 2, the failed item.
        assertEquals("9001 2", sent.get(0).get("id").getAsString() + " " + sent.get(0).get("state").getAsString());
    }

    private List<JsonObject> of(List<JsonObject> records) {
        // Every record needs an "app_session" field; those from other sessions are dropped.
        return records.stream().filter(r -> r.get("app_session").getAsString().equals(session)).collect(Collectors.toList());
    }

    private RecyclerView points() {
        // The steps list inside the step layout, not any other list with the same id.
        return overview.get().findViewById(R.id.step_layout).findViewById(R.id.step_recycler);
    }

    /** A check item of the first QC point ("Bearing seated") in the steps tab's list. */
    private View item(int i) {
        View row = points().findViewHolderForAdapterPosition(0).itemView;
        // The items sit as children of the point row's defect container, and i picks one of them.
        return ((ViewGroup) row.findViewById(R.id.defect_container_layout)).getChildAt(i);
    }

    /** The first point's marker on the step picture. */
    private int marker() {
        ViewGroup frame = overview.get().findViewById(R.id.frame_step);
        // The marker is child 1 of the step picture's frame; its drawable's resource id shows its
        // colour.
        return shadowOf(frame.getChildAt(1).getBackground()).getCreatedFromResId();
    }

    /** The confirm dialog now showing, laid out by a frame. */
    private static AlertDialog confirm() {
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A short idle lets the dialog lay out before its buttons are tapped or its text is read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return shown;
    }

    private static String text(Activity a, int id) {
        // Looks the id up within the activity's content view.
        return text(a.findViewById(android.R.id.content), id);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
