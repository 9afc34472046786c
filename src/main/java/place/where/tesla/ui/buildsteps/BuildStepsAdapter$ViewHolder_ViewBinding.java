/*
 * Binds one list row's title and image: step_title goes to mTvwStepTitle and step_image to
 * mImgStep, each looked up in the row view and cast to its type. unbind nulls both fields and
 * throws on a second call.
 */
package place.where.tesla.ui.buildsteps;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class BuildStepsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuildStepsAdapter.ViewHolder target;

  @UiThread
  public BuildStepsAdapter$ViewHolder_ViewBinding(BuildStepsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mTvwStepTitle = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mTvwStepTitle'", TextView.class);
    target.mImgStep = Utils.findRequiredViewAsType(source, R.id.step_image, "field 'mImgStep'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildStepsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvwStepTitle = null;
    target.mImgStep = null;
  }
}
