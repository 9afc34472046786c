// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which is not
// served here: written in this project, with only the members the app calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its items one after another: each appears after the config's delay, once the one before
 * it is dismissed.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String FIRED = "fired_";

    private final Activity mActivity;
    private final List<MaterialShowcaseView> mShowcaseQueue = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();
    private String mSingleUseId;
    private int mPosition;

    public MaterialShowcaseSequence(Activity activity) {
        mActivity = activity;
    }

    /**
     * The sequence then runs only once for this id, over every launch of the app.
     */
    public void singleUse(String sequenceId) {
        mSingleUseId = sequenceId;
    }

    /**
     * True once a single-use sequence with this id has started. Without an id it is always false.
     */
    public boolean hasFired() {
        return mSingleUseId != null && getPrefs().getBoolean(FIRED + mSingleUseId, false);
    }

    /**
     * Applies to the items added after it.
     */
    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public void addSequenceItem(View targetView, String content, String dismissText) {
        mShowcaseQueue.add(new MaterialShowcaseView(mActivity, targetView, content, dismissText, mConfig));
    }

    public void start() {
        if (mSingleUseId != null) {
            if (hasFired()) {
                return;
            }
            // Remembered as soon as it starts, so starting it again before its items are
            // dismissed adds nothing.
            getPrefs().edit().putBoolean(FIRED + mSingleUseId, true).apply();
        }
        showNextItem();
    }

    private void showNextItem() {
        if (mPosition < mShowcaseQueue.size()) {
            MaterialShowcaseView item = mShowcaseQueue.get(mPosition);
            mPosition++;
            item.show(mActivity, new Runnable() {
                @Override
                public void run() {
                    showNextItem();
                }
            });
        }
    }

    private SharedPreferences getPrefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }
}
