/*
 * Gson fills message from the body's message key; getMessage returns null when that key is
 * missing.
 */
package place.where.tesla.data.source.remote.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's error body, {"message": ...}.
 */
public class ErrorResponse {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
