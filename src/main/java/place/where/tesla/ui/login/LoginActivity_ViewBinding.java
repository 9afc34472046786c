/*
 * Connects LoginActivity's annotated view fields to the widgets in its layout and hooks the
 * sign-in button to onLoginClick through a debouncing click listener. The constructor looks each
 * id up in the given root view and fails if a required view is absent or of the wrong type; unbind
 * clears every field and the button listener, and may run only once.
 */
package place.where.tesla.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import place.where.tesla.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f090088;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no root given, the window's decor view is searched, which holds the content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", AutoCompleteTextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mLoginFormView = Utils.findRequiredView(source, R.id.login_form, "field 'mLoginFormView'");
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "field 'mEmailSignInButton' and method 'onLoginClick'");
    target.mEmailSignInButton = Utils.castView(view, R.id.email_sign_in_button, "field 'mEmailSignInButton'", Button.class);
    view7f090088 = view;
    // DebouncingOnClickListener drops extra clicks that follow right after one that was just
    // handled, so a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    target.mRootView = Utils.findRequiredView(source, R.id.activity_login_id, "field 'mRootView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;
    target.mLoginFormView = null;
    target.mEmailSignInButton = null;
    target.mRootView = null;

    view7f090088.setOnClickListener(null);
    view7f090088 = null;
  }
}
