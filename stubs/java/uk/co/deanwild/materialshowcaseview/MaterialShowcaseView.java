// Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which is not
// served here: written in this project, with only the members the app calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One showcase item: a full-window overlay, added to the activity's decor view, that masks all
 * but its target and shows the content text with a dismiss word beside the target. Tapping the
 * dismiss word removes it.
 */
public class MaterialShowcaseView extends FrameLayout {

    private final View mTarget;
    private final ShowcaseConfig mConfig;
    private final LinearLayout mContentBox;
    private final Rect mTargetRect = new Rect();
    private Runnable mOnDismissed;

    MaterialShowcaseView(Activity activity, View target, String contentText, String dismissText, ShowcaseConfig config) {
        super(activity);
        mTarget = target;
        mConfig = config;
        // The overlay takes every touch while it shows.
        setClickable(true);
        setWillNotDraw(false);

        int padding = dpToPx(16);
        mContentBox = new LinearLayout(activity);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(padding, padding, padding, padding);

        TextView contentTv = new TextView(activity);
        contentTv.setText(contentText);
        contentTv.setTextColor(Color.WHITE);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mContentBox.addView(contentTv);

        TextView dismissTv = new TextView(activity);
        dismissTv.setText(dismissText);
        dismissTv.setTextColor(Color.WHITE);
        dismissTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissTv.setTypeface(config.dismissTextStyle);
        dismissTv.setPadding(0, padding, 0, 0);
        dismissTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentBox.addView(dismissTv);

        addView(mContentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds the overlay after the config's delay; onDismissed runs once it is dismissed. Nothing
     * shows if the activity is finishing by then.
     */
    void show(final Activity activity, Runnable onDismissed) {
        mOnDismissed = onDismissed;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
        }, mConfig.delay);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        mOnDismissed.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        mTarget.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        int targetLeft = targetLocation[0] - ownLocation[0];
        int targetTop = targetLocation[1] - ownLocation[1];
        mTargetRect.set(targetLeft, targetTop, targetLeft + mTarget.getWidth(), targetTop + mTarget.getHeight());

        // The text goes below a target in the upper half of the window, above one in the lower
        // half.
        if (mTargetRect.centerY() < getHeight() / 2) {
            mContentBox.setTranslationY(mTargetRect.bottom);
        } else {
            mContentBox.setTranslationY(mTargetRect.top - mContentBox.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask covers everything but the target.
        canvas.save();
        canvas.clipRect(mTargetRect, Region.Op.DIFFERENCE);
        canvas.drawColor(mConfig.maskColor);
        canvas.restore();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
