/*
 * Binds the seven views of one build-step row to the fields of its holder, and later clears them.
 * The constructor finds each view by id in the row's root view, and ButterKnife's required lookups
 * throw if an id is missing or has the wrong type. unbind() can run only once per binding.
 */
package place.where.tesla.ui.builddescription;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class BuildOverviewStepsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuildOverviewStepsAdapter.ViewHolder target;

  @UiThread
  public BuildOverviewStepsAdapter$ViewHolder_ViewBinding(BuildOverviewStepsAdapter.ViewHolder
      target, View source) {
    this.target = target;

    target.mImgStep = Utils.findRequiredViewAsType(source, R.id.step_image, "field 'mImgStep'",
        ImageView.class);
    target.mTvwStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field " +
            "'mTvwStepTitle'",
        TextView.class);
    target.passCircleTv = Utils.findRequiredViewAsType(source, R.id.pass_circle, "field " +
            "'passCircleTv'",
        TextView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field " +
            "'statusLayout'",
        LinearLayout.class);
    target.failCircleTv = Utils.findRequiredViewAsType(source, R.id.fail_circle, "field " +
            "'failCircleTv'",
        TextView.class);
    target.completedTv = Utils.findRequiredViewAsType(source, R.id.completed_rectangle, "field " +
            "'completedTv'",
        TextView.class);
    // The root view is bound as a plain View, so no type check is made.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildOverviewStepsAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind fails at once instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgStep = null;
    target.mTvwStepTitle = null;
    target.passCircleTv = null;
    target.statusLayout = null;
    target.failCircleTv = null;
    target.completedTv = null;
    target.rootView = null;
  }
}
