/*
 * Fills the six view fields of a BuildsAdapter.ViewHolder from its row view and sets them back to
 * null in unbind. ButterKnife.bind in the ViewHolder constructor is what creates this binding.
 */
package place.where.tesla.ui.builds;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class BuildsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BuildsAdapter.ViewHolder target;

  @UiThread
  public BuildsAdapter$ViewHolder_ViewBinding(BuildsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Lookups search only the row view passed in, so each holder gets its own row's views. A
    // missing id or a wrong type fails inside Utils.findRequiredViewAsType.
    target.mImgBuild = Utils.findRequiredViewAsType(source, R.id.build_image, "field 'mImgBuild'", ImageView.class);
    target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.build_title, "field 'mTvwTitle'", TextView.class);
    target.mTvwSubTile = Utils.findRequiredViewAsType(source, R.id.build_sub_title, "field 'mTvwSubTile'", TextView.class);
    target.mTvwStepNumber = Utils.findRequiredViewAsType(source, R.id.build_step_number, "field 'mTvwStepNumber'", TextView.class);
    target.mTvwQAPointNumber = Utils.findRequiredViewAsType(source, R.id.build_qa_point_number, "field 'mTvwQAPointNumber'", TextView.class);
    target.stepDescriptionLayout = Utils.findRequiredViewAsType(source, R.id.build_step_description, "field 'stepDescriptionLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildsAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the holder no longer references its row's views.
    target.mImgBuild = null;
    target.mTvwTitle = null;
    target.mTvwSubTile = null;
    target.mTvwStepNumber = null;
    target.mTvwQAPointNumber = null;
    target.stepDescriptionLayout = null;
  }
}
