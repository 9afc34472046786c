/*
 * Inflates each layout resource that has a matching XML file under src/main/res/layout, using a
 * context themed with AppTheme. Every failure is kept with its full stack trace, so one run
 * reports all broken layouts together. The test then requires the number of inflated layouts to
 * equal the number of files in that directory, so a file that R.layout does not reach makes it
 * fail.
 */
package place.where.tesla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout of the app through R.layout with the app theme. R.layout also holds the
 * libraries' layouts (aapt builds one R for all), so only the names with a file in
 * src/main/res/layout are taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        // Layout attributes written as ?attr resolve only under a theme, so the application
        // context is wrapped with AppTheme.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        File layoutDir = new File("src/main/res/layout");
        List<String> inflated = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getDeclaredFields()) {
            if (!new File(layoutDir, field.getName() + ".xml").isFile()) {
                continue;
            }
            try {
                // The FrameLayout parent gives the root view its layout params, and false keeps
                // the root unattached.
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                inflated.add(field.getName());
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                failures.add(field.getName() + ": " + trace);
            }
        }
        assertEquals("layouts that failed to inflate:\n" + String.join("\n", failures), 0, failures.size());
        String[] files = layoutDir.list();
        // The path is relative to the working directory, so a run from another directory finds no
        // files and fails here, not silently.
        assertTrue("no layouts found in " + layoutDir.getAbsolutePath(), files != null && files.length > 0);
        assertEquals("every layout file is reached through R.layout", files.length, inflated.size());
    }
}
