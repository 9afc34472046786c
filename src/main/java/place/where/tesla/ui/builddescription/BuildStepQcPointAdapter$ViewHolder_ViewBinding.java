/*
 * Looks up each view of a step_item row by id and assigns it to the matching field of a
 * BuildStepQcPointAdapter.ViewHolder, then clears those fields again on unbind. The constructor
 * fills every field in one pass from the given source view, and unbind nulls the same set, so both
 * lists must stay in step with the holder's @BindView fields. An instance serves one holder:
 * unbind works once and a second call fails.
 */
package place.where.tesla.ui.builddescription;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class BuildStepQcPointAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private BuildStepQcPointAdapter.ViewHolder target;

  @UiThread
  public BuildStepQcPointAdapter$ViewHolder_ViewBinding(BuildStepQcPointAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: the quoted text names the field in the error raised when the id is
    // missing from the source view. The AsType variants also cast the view to the given class, so
    // a layout change that drops or retypes one of these ids fails here, at bind time, not later
    // in the adapter.
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.expandCheckItemLayout = Utils.findRequiredViewAsType(source, R.id.expand_check_item_layout, "field 'expandCheckItemLayout'", LinearLayout.class);
    // The field name and the layout id differ here: addDefectsLayout is taken from
    // add_notes_layout.
    target.addDefectsLayout = Utils.findRequiredViewAsType(source, R.id.add_notes_layout, "field 'addDefectsLayout'", LinearLayout.class);
    target.instructionsTv = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructionsTv'", TextView.class);
    target.mTvwQcTitle = Utils.findRequiredViewAsType(source, R.id.qc_title, "field 'mTvwQcTitle'", TextView.class);
    target.leftScroll = Utils.findRequiredViewAsType(source, R.id.left_scroll_img, "field 'leftScroll'", ImageView.class);
    target.mainQcImg = Utils.findRequiredViewAsType(source, R.id.main_image, "field 'mainQcImg'", ImageView.class);
    target.imagStatusImg = Utils.findRequiredViewAsType(source, R.id.status_img, "field 'imagStatusImg'", ImageView.class);
    target.rightScroll = Utils.findRequiredViewAsType(source, R.id.right_scroll_img, "field 'rightScroll'", ImageView.class);
    target.defectContainerLayout = Utils.findRequiredViewAsType(source, R.id.defect_container_layout, "field 'defectContainerLayout'", LinearLayout.class);
    target.checkedItemLayout = Utils.findRequiredViewAsType(source, R.id.checkedItemLayout, "field 'checkedItemLayout'", LinearLayout.class);
    target.zeroCheckedItemTv = Utils.findRequiredViewAsType(source, R.id.zero_check_item, "field 'zeroCheckedItemTv'", TextView.class);
    target.rodLayout = Utils.findRequiredViewAsType(source, R.id.rod_layout, "field 'rodLayout'", LinearLayout.class);
    target.rodLength = Utils.findRequiredViewAsType(source, R.id.rod_length, "field 'rodLength'", TextView.class);
    target.rodSubmit = Utils.findRequiredViewAsType(source, R.id.rod_submit, "field 'rodSubmit'", TextView.class);
    target.unitSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'unitSpinner'", Spinner.class);
    target.rodEditext = Utils.findRequiredViewAsType(source, R.id.rod_edittext, "field 'rodEditext'", EditText.class);
    target.unitValue = Utils.findRequiredViewAsType(source, R.id.unitValue, "field 'unitValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildStepQcPointAdapter.ViewHolder target = this.target;
    // The target is read and cleared before any field is nulled, so a second call throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.expandCheckItemLayout = null;
    target.addDefectsLayout = null;
    target.instructionsTv = null;
    target.mTvwQcTitle = null;
    target.leftScroll = null;
    target.mainQcImg = null;
    target.imagStatusImg = null;
    target.rightScroll = null;
    target.defectContainerLayout = null;
    target.checkedItemLayout = null;
    target.zeroCheckedItemTv = null;
    target.rodLayout = null;
    target.rodLength = null;
    target.rodSubmit = null;
    target.unitSpinner = null;
    target.rodEditext = null;
    target.unitValue = null;
  }
}
