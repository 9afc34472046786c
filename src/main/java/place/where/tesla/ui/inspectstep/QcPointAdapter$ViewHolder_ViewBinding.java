/*
 * Finds the position, title, fail and pass views in one item_qc_point row and assigns them to a
 * QcPointAdapter.ViewHolder; unbind sets them back to null. Each lookup throws if its id is
 * missing from the row or the view found has another type.
 */
package place.where.tesla.ui.inspectstep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class QcPointAdapter$ViewHolder_ViewBinding implements Unbinder {
  private QcPointAdapter.ViewHolder target;

  @UiThread
  public QcPointAdapter$ViewHolder_ViewBinding(QcPointAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTvwPosition = Utils.findRequiredViewAsType(source, R.id.item_qc_point_position, "field 'mTvwPosition'", TextView.class);
    target.mTvwTitle = Utils.findRequiredViewAsType(source, R.id.item_qc_point_title, "field 'mTvwTitle'", TextView.class);
    target.mBtnFail = Utils.findRequiredViewAsType(source, R.id.item_qc_point_fail, "field 'mBtnFail'", Button.class);
    target.mBtnPass = Utils.findRequiredViewAsType(source, R.id.item_qc_point_pass, "field 'mBtnPass'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QcPointAdapter.ViewHolder target = this.target;
    // target is cleared on the first unbind, so calling unbind again throws an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvwPosition = null;
    target.mTvwTitle = null;
    target.mBtnFail = null;
    target.mBtnPass = null;
  }
}
