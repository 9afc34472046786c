/*
 * Fills FilterActivity's view fields from its layout and later clears them. The one-argument
 * constructor searches the activity window's decor view. The two-argument constructor looks up
 * each id in the given source view and casts the view to the field's type; ButterKnife's
 * findRequiredViewAsType throws when a view is missing. unbind drops the link to the activity and
 * nulls every field, so views touched afterwards are null.
 */
package place.where.tesla.ui.builds;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity target;

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target, View source) {
    this.target = target;

    target.mmFilter = Utils.findRequiredViewAsType(source, R.id.mm_rectangle, "field 'mmFilter'", TextView.class);
    target.ppFilter = Utils.findRequiredViewAsType(source, R.id.pp_rectangle, "field 'ppFilter'", TextView.class);
    target.sdFilter = Utils.findRequiredViewAsType(source, R.id.sd_rectangle, "field 'sdFilter'", TextView.class);
    target.saveTextView = Utils.findRequiredViewAsType(source, R.id.save_txt, "field 'saveTextView'", TextView.class);
    // The id form_layout feeds fromLayout, the row that opens the from-date picker.
    target.fromLayout = Utils.findRequiredViewAsType(source, R.id.form_layout, "field 'fromLayout'", RelativeLayout.class);
    target.toLayout = Utils.findRequiredViewAsType(source, R.id.to_layout, "field 'toLayout'", RelativeLayout.class);
    target.fromDateTv = Utils.findRequiredViewAsType(source, R.id.from_date, "field 'fromDateTv'", TextView.class);
    target.toDateTv = Utils.findRequiredViewAsType(source, R.id.to_date, "field 'toDateTv'", TextView.class);
    target.clearAllTv = Utils.findRequiredViewAsType(source, R.id.clear_all, "field 'clearAllTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // A null target means unbind already ran, so a second call throws rather than silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mmFilter = null;
    target.ppFilter = null;
    target.sdFilter = null;
    target.saveTextView = null;
    target.fromLayout = null;
    target.toLayout = null;
    target.fromDateTv = null;
    target.toDateTv = null;
    target.clearAllTv = null;
  }
}
