package place.where.tesla.util;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

public class ScreenUtils {

    /**
     * Moves the list's group indicator to its right edge, leaving the left of each header for its
     * own content. The bounds follow the list's width on every layout.
     */
    public void setListener(final ExpandableListView listView) {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = listView.getWidth();
                listView.setIndicatorBounds(width - dpToPx(listView, 50), width - dpToPx(listView, 10));
            }
        });
    }

    private int dpToPx(ExpandableListView listView, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                listView.getResources().getDisplayMetrics());
    }
}
