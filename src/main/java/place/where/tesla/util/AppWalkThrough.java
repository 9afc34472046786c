package place.where.tesla.util;

import android.app.Activity;
import android.view.View;

import place.where.tesla.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * One-item tutorial: shows a text over a view with the "got it" dismiss word.
 */
public class AppWalkThrough {

    /**
     * Unless isForced, it shows only once per id; a forced call shows it again every time and
     * leaves the id alone.
     */
    public void appWalkThrough(Activity activity, View target, String content, String id, boolean isForced) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second before the showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);
        if (!isForced) {
            sequence.singleUse(id);
        }
        sequence.setConfig(config);
        sequence.addSequenceItem(target, content, activity.getResources().getString(R.string.got_it));
        sequence.start();
    }
}
