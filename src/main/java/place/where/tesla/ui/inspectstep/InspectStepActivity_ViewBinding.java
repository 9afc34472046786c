/*
 * Finds the four views InspectStepActivity uses by id, searching from its window's decor view, and
 * assigns them to its fields; unbind sets them back to null. Each Utils.findRequiredView lookup
 * throws if the id is missing or the view has another type, so the layout must hold all four.
 */
package place.where.tesla.ui.inspectstep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class InspectStepActivity_ViewBinding implements Unbinder {
  private InspectStepActivity target;

  @UiThread
  public InspectStepActivity_ViewBinding(InspectStepActivity target) {
    // The decor view is the search root, so the content view must already be set; onCreate calls
    // ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InspectStepActivity_ViewBinding(InspectStepActivity target, View source) {
    this.target = target;

    target.mImgStep = Utils.findRequiredViewAsType(source, R.id.step_image, "field 'mImgStep'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.step_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.mRootView = Utils.findRequiredView(source, R.id.inspect_root_layout, "field 'mRootView'");
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_step, "field 'mFrameLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InspectStepActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgStep = null;
    target.mRecyclerView = null;
    target.mRootView = null;
    target.mFrameLayout = null;
  }
}
