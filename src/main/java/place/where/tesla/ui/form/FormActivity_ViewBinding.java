/*
 * Links FormActivity's three view fields to the views with matching ids under a root view and
 * fails when one is missing or of the wrong type. unbind clears them again.
 */
package place.where.tesla.ui.form;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class FormActivity_ViewBinding implements Unbinder {
  private FormActivity target;

  @UiThread
  public FormActivity_ViewBinding(FormActivity target) {
    // With only the activity given, the search root is its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FormActivity_ViewBinding(FormActivity target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", LinearLayout.class);
    target.saveFormTv = Utils.findRequiredViewAsType(source, R.id.saveFormTv, "field 'saveFormTv'", TextView.class);
    target.tutorialTv = Utils.findRequiredViewAsType(source, R.id.tutorial_tv, "field 'tutorialTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormActivity target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.saveFormTv = null;
    target.tutorialTv = null;
  }
}
