// Stand-in for Fast Android Networking (com.androidnetworking), written here on OkHttp: that library is not served.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

/**
 * Entry point: the app's GET and POST requests.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Kept for the app's call from App.onCreate; the shared OkHttp client needs no context.
     */
    public static void initialize(Context context) {
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
