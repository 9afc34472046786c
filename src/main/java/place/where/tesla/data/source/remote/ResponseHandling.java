package place.where.tesla.data.source.remote;

import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.data.source.remote.model.ErrorResponse;

/**
 * Bridges an AndroidNetworking JSON-object listener to an ApiCallback. Successes pass straight
 * through. Failures split into 401 auth messages and all other errors.
 */
public class ResponseHandling implements JSONObjectRequestListener {

    private static final String MESSAGE = "message";
    private static final String EXCEPTION = "exception";
    TeslaRemoteDataInterface.ApiCallback callback;

    public ResponseHandling(TeslaRemoteDataInterface.ApiCallback callback){
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        callback.onResponse(response);
    }

    @Override
    public void onError(ANError anError) {
        try {
            authenticationHandling(callback, anError);
        } catch (JSONException e) {
            // A 401 body that is not valid JSON is reported as a plain error.
            Log.e(EXCEPTION, e.getMessage());
            if (callback != null) {
                callback.onError(anError);
            }
        }
    }

    /**
     * Handles error codes other than 401
     *
     * @param anError error returned by the request.
     */
    private void handleError(ANError anError, TeslaRemoteDataInterface.ApiCallback callback) {
        ErrorResponse errorResponse = anError.getErrorAsObject(ErrorResponse.class);
        // Prefer the server's own message. Fall back to the raw ANError when the body does not map
        // or its message is null or empty.
        if (errorResponse != null &&
                !TextUtils.isEmpty(errorResponse.getMessage())) {
            callback.onError(errorResponse.getMessage());

        } else {
            callback.onError(anError);
        }
    }

    private void authenticationHandling(final TeslaRemoteDataInterface.ApiCallback callback, ANError anError) throws JSONException {
        // A 401 body must parse as a JSON object. Its "message" field reaches authHandling; a 401
        // without that field is handled like any other error.
        JSONObject obj = anError.getErrorCode() == 401 ? new JSONObject(anError.getErrorBody()) : null;
        if (obj != null && obj.has(MESSAGE)) {
            String message = obj.getString(MESSAGE);
            if (callback != null) {
                callback.authHandling(message);
            }
        } else {
            if (callback != null) {
                handleError(anError, callback);
            }
        }
    }
}
