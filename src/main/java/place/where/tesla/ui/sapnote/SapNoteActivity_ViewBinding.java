/*
 * Binds SapNoteActivity's note field and its save and cancel texts by id, and clears them on
 * unbind.
 */
package place.where.tesla.ui.sapnote;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class SapNoteActivity_ViewBinding implements Unbinder {
  private SapNoteActivity target;

  @UiThread
  public SapNoteActivity_ViewBinding(SapNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SapNoteActivity_ViewBinding(SapNoteActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing or the view has the wrong
    // type.
    target.noteEditText = Utils.findRequiredViewAsType(source, R.id.note_input, "field 'noteEditText'", EditText.class);
    target.saveNoteTv = Utils.findRequiredViewAsType(source, R.id.save_txt, "field 'saveNoteTv'", TextView.class);
    target.clearNoteTv = Utils.findRequiredViewAsType(source, R.id.cancel_txt, "field 'clearNoteTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SapNoteActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteEditText = null;
    target.saveNoteTv = null;
    target.clearNoteTv = null;
  }
}
