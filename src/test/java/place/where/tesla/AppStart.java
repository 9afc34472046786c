/*
 * A Robolectric test that boots the app the way a home-screen launch would. The class loads only
 * after the server is running. The test then builds the activity named by the package's launch
 * intent, prints its visible texts and draws its decor view to a PNG. Nothing is asserted, so only
 * an exception fails the run.
 */
package place.where.tesla;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import place.where.tesla.stubserver.StubServer;

/**
 * Starts the app as a user would here: the stand-in server, then the manifest's launcher activity
 * under Robolectric (the app's host). Prints what the first screen shows and saves a screenshot to
 * target/screenshots/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    static {
        // A static block runs when the class loads, before the test method builds any activity.
        System.out.println("Stand-in server at " + StubServer.ensureStarted());
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent names the manifest's MAIN/LAUNCHER activity. Without one it is null,
        // and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the views are laid out with
        // a size before drawing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + launcher.getSimpleName());
        print(root);
        // The qualifiers give a 360 by 640 dp screen, which is 720 by 1280 pixels at xhdpi's
        // factor of 2.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View v) {
        // Views that are invisible or gone are skipped along with everything under them.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so it is checked first and printed by its hint rather than its
        // text.
        if (v instanceof EditText) {
            System.out.println("  [field] " + ((EditText) v).getHint());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
