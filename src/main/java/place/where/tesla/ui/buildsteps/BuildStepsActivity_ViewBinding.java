/*
 * Fills BuildStepsActivity's view fields from its layout and later clears them. The one-argument
 * constructor searches the window's decor view. The two-argument constructor looks up each id in
 * the source view and casts it to the field's type; ButterKnife throws when a view is absent. The
 * ids step_name and step_recycler feed stepTitle and stepRecyler. unbind nulls the target link and
 * every field.
 */
package place.where.tesla.ui.buildsteps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class BuildStepsActivity_ViewBinding implements Unbinder {
  private BuildStepsActivity target;

  @UiThread
  public BuildStepsActivity_ViewBinding(BuildStepsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuildStepsActivity_ViewBinding(BuildStepsActivity target, View source) {
    this.target = target;

    target.stepImage = Utils.findRequiredViewAsType(source, R.id.step_image, "field 'stepImage'", ImageView.class);
    target.stepTitle = Utils.findRequiredViewAsType(source, R.id.step_name, "field 'stepTitle'", TextView.class);
    target.stepSubTitle = Utils.findRequiredViewAsType(source, R.id.step_sub_title, "field 'stepSubTitle'", TextView.class);
    target.stepCountTv = Utils.findRequiredViewAsType(source, R.id.count_step, "field 'stepCountTv'", TextView.class);
    target.qcCountTv = Utils.findRequiredViewAsType(source, R.id.count_qc, "field 'qcCountTv'", TextView.class);
    target.buildAreaTv = Utils.findRequiredViewAsType(source, R.id.build_area, "field 'buildAreaTv'", TextView.class);
    target.stepRecyler = Utils.findRequiredViewAsType(source, R.id.step_recycler, "field 'stepRecyler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildStepsActivity target = this.target;
    // A null target means bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepImage = null;
    target.stepTitle = null;
    target.stepSubTitle = null;
    target.stepCountTv = null;
    target.qcCountTv = null;
    target.buildAreaTv = null;
    target.stepRecyler = null;
  }
}
