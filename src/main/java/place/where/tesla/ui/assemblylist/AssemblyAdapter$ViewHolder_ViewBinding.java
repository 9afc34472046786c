/*
 * Binds an assembly row holder to its views: the constructor looks up the assembly text view and
 * the root view by id and stores them in the holder, and unbind clears them. It must be unbound at
 * most once.
 */
package place.where.tesla.ui.assemblylist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class AssemblyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AssemblyAdapter.ViewHolder target;

  @UiThread
  public AssemblyAdapter$ViewHolder_ViewBinding(AssemblyAdapter.ViewHolder target, View source) {
    this.target = target;

    // A required lookup throws if the layout has no view with that id, and names the field in its
    // message.
    target.assemblyTv = Utils.findRequiredViewAsType(source, R.id.assembly, "field 'assemblyTv'", TextView.class);
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AssemblyAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the target was already cleared to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assemblyTv = null;
    target.rootView = null;
  }
}
