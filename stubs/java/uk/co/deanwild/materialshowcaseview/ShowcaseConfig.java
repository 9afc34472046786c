// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which is not
// served here: written in this project, with only the members the app calls.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Settings a sequence hands to each of its items.
 */
public class ShowcaseConfig {

    long delay = 0;
    int maskColor = Color.parseColor("#DD000000");
    Typeface dismissTextStyle = Typeface.DEFAULT_BOLD;

    /**
     * Milliseconds to wait before each item shows.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Color of the overlay around the target.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setDismissTextStyle(Typeface dismissTextStyle) {
        this.dismissTextStyle = dismissTextStyle;
    }
}
