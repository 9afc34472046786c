/*
 * Login screen that binds its form widgets, creates a LoginPresenter that registers itself back
 * through setPresenter, and forwards the typed email and password to it when the sign-in button is
 * clicked or the password field's keyboard action fires. The presenter answers through the
 * LoginContract.View methods here: inline field errors, toasts, a loading dialog, and
 * gotoBuildListActivity, which opens MainActivity with the user name and finishes this screen.
 * Binding must run before the listener setup in onCreate, and the presenter must be set before
 * onResume calls start.
 */
package place.where.tesla.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.ui.entryscreen.MainActivity;

/**
 * Besides the login view, this activity serves as BaseActivity's session-expiry listener by
 * assigning itself in setAppSessionExpireListener.
 */
public class LoginActivity extends BaseActivity implements LoginContract.View, BaseActivity.AppSessionExpireListener {

    private static final String TAG = "LoginActivity";
    private LoginContract.Presenter mPresenter;

    // UI references.
    @BindView(R.id.email)
    AutoCompleteTextView mEmailView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.login_form)
    View mLoginFormView;
    @BindView(R.id.email_sign_in_button)
    Button mEmailSignInButton;
    @BindView(R.id.activity_login_id)
    View mRootView;

    /**
     * The binding class attaches this to the sign-in button, so a click takes the same path as the
     * keyboard action on the password field.
     */
    @OnClick({R.id.email_sign_in_button})
    void onLoginClick() {
        attemptLogin();
    }

    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must happen right after setContentView and before any bound field, such as
        // mPasswordView below, is touched.
        ButterKnife.bind(this);
        // The presenter registers itself with this view through setPresenter.
        new LoginPresenter(this, Injection.provideTasksRepository(this));
        // Set up the login form.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id for the Enter key; returning true consumes the event
                // so the keyboard does not act on it further.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // start looks for a locally stored user on every resume; if one exists the screen moves
        // straight on to MainActivity, so a user already logged in skips the form.
        mPresenter.start();
    }

    /**
     * Passes the entered credentials to the presenter, which validates them and performs the login.
     */
    private void attemptLogin() {
        // No validation happens here; the raw strings, possibly empty, go to the presenter, which
        // checks them in order.
        mPresenter.onLoginClick(mEmailView.getText().toString(), mPasswordView.getText().toString());

    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void noticeEmailInvalid(int emailMsg) {
        // The presenter passes string resource ids; setError shows the resolved text as an inline
        // error on the field.
        mEmailView.setError(getString(emailMsg));
    }

    @Override
    public void noticePasswordInvalid(int passwordMsg) {
        mPasswordView.setError(getString(passwordMsg));
    }

    @Override
    public void showMessage(int id) {
        Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotoBuildListActivity(String userName) {
        Log.i(TAG, "gotoBuildListActivity isAppSessionExpired " + isAppSessionExpired);
        // Dismisses any loading dialog before leaving; finish then removes this screen so Back
        // from MainActivity does not return to the login form.
        hideLoadingDialog();
        Intent buildsIntent =
                new Intent(LoginActivity.this, MainActivity.class);
        // The user name travels under the "userName" extra key.
        buildsIntent.putExtra("userName", userName);
        startActivity(buildsIntent);
        finish();

    }

    @Override
    public void showExpiredDialog() {

    }

    @Override
    public void onAppSessionExpired() {

    }


    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
        // The presenter constructor calls this, so mPresenter is set before onCreate returns; a
        // null presenter throws NullPointerException.
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
