/*
 * Wires the QC-fail screen's views and click handlers into a QCFailActivity and later detaches
 * them. The constructor looks up each view by id in the given root and stores it in the activity's
 * fields. For the four layouts that act as buttons, it also keeps its own reference so unbind can
 * later remove the listener. Each click goes to one activity method through a debouncing listener,
 * so rapid repeat taps don't fire the action twice. unbind must run at most once, and only after
 * construction.
 */
package place.where.tesla.ui.qcfail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class QCFailActivity_ViewBinding implements Unbinder {
  private QCFailActivity target;

  /**
   * The four click targets are held here, apart from the activity's typed fields, so unbind can
   * clear their listeners even after those fields are nulled.
   */
  private View videoLayoutClickTarget;

  private View cameraLayoutClickTarget;

  private View audioLayoutClickTarget;

  private View saveTextClickTarget;

  @UiThread
  public QCFailActivity_ViewBinding(QCFailActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QCFailActivity_ViewBinding(final QCFailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the field from the description string,
    // if the id is absent from source. A layout missing any of these views therefore fails here
    // rather than later with a null.
    target.mRootView = Utils.findRequiredView(source, R.id.qc_fail_layout, "field 'mRootView'");
    target.videoApiStatusImg = Utils.findRequiredViewAsType(source, R.id.video_api_status, "field 'videoApiStatusImg'", ImageView.class);
    target.cameraApiStatusImg = Utils.findRequiredViewAsType(source, R.id.camera_api_status, "field 'cameraApiStatusImg'", ImageView.class);
    target.audioApiStatusImg = Utils.findRequiredViewAsType(source, R.id.audio_api_status, "field 'audioApiStatusImg'", ImageView.class);
    target.noteEditText = Utils.findRequiredViewAsType(source, R.id.note_input, "field 'noteEditText'", EditText.class);
    // The same looked-up view serves as both the typed field and the click target; the cast fails
    // with the description if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.video_layout, "field 'videoLayout' and method 'onClickVideos'");
    target.videoLayout = Utils.castView(view, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
    videoLayoutClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVideos();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_layout, "field 'cameraLayout' and method 'onClickPhotos'");
    target.cameraLayout = Utils.castView(view, R.id.camera_layout, "field 'cameraLayout'", LinearLayout.class);
    cameraLayoutClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhotos();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_layout, "field 'audioLayout' and method 'onClickAudio'");
    target.audioLayout = Utils.castView(view, R.id.audio_layout, "field 'audioLayout'", LinearLayout.class);
    audioLayoutClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_txt, "field 'saveTextTv' and method 'onClickNotes'");
    target.saveTextTv = Utils.castView(view, R.id.save_txt, "field 'saveTextTv'", TextView.class);
    saveTextClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QCFailActivity target = this.target;
    // A second unbind reaches this throw because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.videoApiStatusImg = null;
    target.cameraApiStatusImg = null;
    target.audioApiStatusImg = null;
    target.noteEditText = null;
    target.videoLayout = null;
    target.cameraLayout = null;
    target.audioLayout = null;
    target.saveTextTv = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    videoLayoutClickTarget.setOnClickListener(null);
    videoLayoutClickTarget = null;
    cameraLayoutClickTarget.setOnClickListener(null);
    cameraLayoutClickTarget = null;
    audioLayoutClickTarget.setOnClickListener(null);
    audioLayoutClickTarget = null;
    saveTextClickTarget.setOnClickListener(null);
    saveTextClickTarget = null;
  }
}
