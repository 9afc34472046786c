/*
 * Connects a list row holder's text field and root view to the row layout, failing if either id is
 * missing, and clears both fields on unbind, which may run only once.
 */
package place.where.tesla.ui.machines;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class MachineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MachineAdapter.ViewHolder target;

  @UiThread
  public MachineAdapter$ViewHolder_ViewBinding(MachineAdapter.ViewHolder target, View source) {
    this.target = target;

    target.assemblyTv = Utils.findRequiredViewAsType(source, R.id.assembly, "field 'assemblyTv'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineAdapter.ViewHolder target = this.target;
    // Calling unbind a second time throws, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assemblyTv = null;
    target.rootView = null;
  }
}
