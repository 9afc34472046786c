// Stand-in for Fast Android Networking (com.androidnetworking), written here on OkHttp: that library is not served.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseAndStringRequestListener {

    /**
     * The response's body has already been read into the string.
     */
    void onResponse(Response okHttpResponse, String response);

    void onError(ANError anError);
}
