/*
 * Finds each view that BuildsActivity uses, stores it in the activity's fields, and sets those
 * fields back to null in unbind. The one-argument constructor searches from the window's decor
 * view, so the activity's content must already be set. A missing id or a wrong view type fails
 * inside Utils.findRequiredViewAsType. unbind works only once per binding.
 */
package place.where.tesla.ui.builds;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;
import place.where.tesla.ui.ScrollChildSwipeRefreshLayout;

public class BuildsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private BuildsActivity target;

  @UiThread
  public BuildsActivity_ViewBinding(BuildsActivity target) {
    // Searching the decor view covers the whole window, not a single layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuildsActivity_ViewBinding(BuildsActivity target, View source) {
    this.target = target;

    // The description string names the field, so a failed lookup says which field could not be
    // filled.
    target.mRefreshLayout = Utils
        .findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", ScrollChildSwipeRefreshLayout.class);
    target.mRecyclerView = Utils
        .findRequiredViewAsType(source, R.id.builds_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
    target.buildNotFoundTv = Utils.findRequiredViewAsType(source, R.id.build_not_found, "field 'buildNotFoundTv'", TextView.class);
    target.filterIcon = Utils.findRequiredViewAsType(source, R.id.filter_icon, "field 'filterIcon'", ImageView.class);
    target.filterCircleTv = Utils.findRequiredViewAsType(source, R.id.filter_circle, "field 'filterCircleTv'", TextView.class);
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.filter_layout, "field 'filterLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding its old views after unbind.
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.toolbar = null;
    target.mSearchView = null;
    target.buildNotFoundTv = null;
    target.filterIcon = null;
    target.filterCircleTv = null;
    target.filterLayout = null;
  }
}
