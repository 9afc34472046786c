/*
 * Fills DefectVideoDialog's videoView and progressBar from the dialog's views and clears both
 * again on unbind. One binding serves one target and can be unbound once.
 */
package place.where.tesla.ui.defectlog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

/**
 * Binds the video view and progress bar of DefectVideoDialog. findRequiredViewAsType throws if a
 * view is missing or has the wrong type.
 */
public class DefectVideoDialog_ViewBinding implements Unbinder {
  private DefectVideoDialog target;

  @UiThread
  public DefectVideoDialog_ViewBinding(DefectVideoDialog target) {
    // With no source given, views are looked up in the dialog's window decor view, so the dialog's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DefectVideoDialog_ViewBinding(DefectVideoDialog target, View source) {
    this.target = target;

    target.videoView = Utils.findRequiredViewAsType(source, R.id.defectVideo, "field 'videoView'", VideoView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DefectVideoDialog target = this.target;
    // The target is nulled on the first unbind, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.progressBar = null;
  }
}
