/*
 * Validates login credentials and performs the server login through TeslaRepository, reporting
 * each outcome to the LoginContract.View. start checks for a stored local user and, if one is
 * found, sends the view straight on; onLoginClick checks the email, then the password, shows
 * progress and calls doServerLogin. A reply holding a "meta" entry is treated as an error and its
 * message shown; any other reply is parsed into a UserResponse, stored as a User together with the
 * typed password, and followed by navigation using the reply's "username" field.
 */
package place.where.tesla.ui.login;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.data.source.remote.model.UserResponse;

public class LoginPresenter implements LoginContract.Presenter {
    @NonNull
    private final LoginContract.View mLoginView;

    @NonNull
    private final TeslaRepository mTeslaRepository;

    private final static String EXCEPTION = "exception";



    public LoginPresenter(@NonNull LoginContract.View loginView,
                          @NonNull TeslaRepository tasksRepository) {
        mLoginView = Preconditions.checkNotNull(loginView, "loginView cannot be null");
        mTeslaRepository = Preconditions.checkNotNull(tasksRepository, "tasksRepository cannot be null");
        // The view keeps this presenter through setPresenter, so constructing the object is all
        // the activity needs to do to wire the pair.
        mLoginView.setPresenter(this);
    }

    @Override
    public void start() {
        mTeslaRepository.getLocalUser(new LocalDataInterface.GetUserCallback() {
            @Override
            public void onUserLoaded(User user) {
                mLoginView.gotoBuildListActivity(user.getName());
            }

            // With no stored user the login form simply stays on screen.
            @Override
            public void onDataNotAvailable() {

            }
        });
    }


    @Override
    public void onLoginClick(String userEmail, String userPassword) {
        // Checks run in order and stop at the first failure, so only one error shows at a time;
        // for example an empty email returns before the password is looked at, even if that is
        // empty too.
        if (TextUtils.isEmpty(userEmail)) {
            mLoginView.noticeEmailInvalid(R.string.empty_email);
            return;
        } else {
            // A non-empty email that fails the pattern gets a different message than an empty one.
            if (!isEmailValid(userEmail)) {
                mLoginView.noticeEmailInvalid(R.string.invalid_email);
                return;
            }
        }

        if (TextUtils.isEmpty(userPassword)) {
            mLoginView.noticePasswordInvalid(R.string.empty_password);
            return;
        }

        mLoginView.showProgress();
        mTeslaRepository.doServerLogin(userEmail, userPassword, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void authHandling(String message) {
            }

            @Override
            public void onResponse(JSONObject response) {
                mLoginView.hideProgress();
                // The presence of "meta" alone marks the reply as a failure; its inner message is
                // what the user sees.
                if (response.has("meta")) {
                    String message = getErrorMessage(response);
                    mLoginView.showMessage(message);
                } else {
                    try {
                        // Any failure in parsing, saving or reading "username" lands in the catch
                        // below and is shown as the network error message, with no navigation.
                        UserResponse userResponse = new Gson().fromJson(response.toString(), UserResponse.class);
                        // The stored password is the one the user typed, not anything taken from
                        // the reply.
                        mTeslaRepository.saveUserInfo(new User(userResponse.getId(), userResponse.getEmail(),
                                userPassword, userResponse.getName(), userResponse.getAuthToken(), userResponse.getRole(),
                                userResponse.getCompanyId(), userResponse.getSapPlugin()));
                        mLoginView.gotoBuildListActivity(response.getString("username"));
                    } catch (Exception e) {
                        mLoginView.showMessage(R.string.error_network);
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                mLoginView.hideProgress();
                mLoginView.showMessage(R.string.error_network);
            }

            @Override
            public void onError(String message) {
                mLoginView.hideProgress();
                mLoginView.showMessage(message);
            }
        });
    }

    /**
     * Reads "meta" as a string and parses it again as an object to take its "message"; without
     * "meta" it falls back to a top-level "message". A missing message or a JSON error yields an
     * empty string.
     */
    private String getErrorMessage(JSONObject response) {
        try {
            String message = "";
            if (response.has("meta")) {
                String meta = response.getString("meta");
                JSONObject object = new JSONObject(meta);
                if (object.has("message")) {
                    message = object.getString("message");
                }

            } else if (response.has("message")) {
                message = response.getString("message");
            }
            return message;
        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
        return "";
    }




    public static boolean isEmailValid(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
