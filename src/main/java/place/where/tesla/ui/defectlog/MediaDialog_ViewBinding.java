/*
 * Binds and releases MediaDialog's three option layouts, and is built by ButterKnife.bind(this) in
 * the dialog's onCreate. Each layout is looked up by id in the source view and cast to
 * LinearLayout, failing when the id is missing. unbind clears the same fields.
 */
package place.where.tesla.ui.defectlog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class MediaDialog_ViewBinding implements Unbinder {
  private MediaDialog target;

  @UiThread
  public MediaDialog_ViewBinding(MediaDialog target) {
    // Searches from the dialog window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MediaDialog_ViewBinding(MediaDialog target, View source) {
    this.target = target;

    target.videoDefectLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoDefectLayout'", LinearLayout.class);
    target.cameraDefectLayout = Utils.findRequiredViewAsType(source, R.id.camera_layout, "field 'cameraDefectLayout'", LinearLayout.class);
    target.audioDefectLayout = Utils.findRequiredViewAsType(source, R.id.audio_layout, "field 'audioDefectLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaDialog target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoDefectLayout = null;
    target.cameraDefectLayout = null;
    target.audioDefectLayout = null;
  }
}
