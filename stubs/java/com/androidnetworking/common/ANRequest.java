// Stand-in for Fast Android Networking (com.androidnetworking), written here on OkHttp: that library is not served.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One built request. It runs on a background executor; its listener is called on the main
 * thread. A status of 400 or more comes back through onError with the code and the body.
 */
public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request request;

    private ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Handling() {
            @Override
            Runnable onBody(Response response, String body) throws JSONException {
                final JSONObject object = new JSONObject(body);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(object);
                    }
                };
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(new Handling() {
            @Override
            Runnable onBody(Response response, String body) throws JSONException {
                final JSONArray array = new JSONArray(body);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(array);
                    }
                };
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Handling() {
            @Override
            Runnable onBody(Response response, final String body) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                };
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsOkHttpResponseAndString(final OkHttpResponseAndStringRequestListener listener) {
        execute(new Handling() {
            @Override
            Runnable onBody(final Response response, final String body) {
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response, body);
                    }
                };
            }

            @Override
            void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * What a getAs* method does with the outcome. onBody parses on the background thread and
     * returns what then runs on the main thread; onError runs on the main thread.
     */
    private abstract static class Handling {
        abstract Runnable onBody(Response response, String body) throws JSONException;

        abstract void onError(ANError error);
    }

    private void execute(final Handling handling) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                String body;
                try {
                    response = CLIENT.newCall(request).execute();
                    // string() reads the whole body and closes it.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(handling, new ANError(e, ANError.CONNECTION_ERROR));
                    return;
                }
                if (response.code() >= 400) {
                    deliverError(handling, new ANError(response.code(), body));
                    return;
                }
                try {
                    deliver(handling.onBody(response, body));
                } catch (JSONException e) {
                    deliverError(handling, new ANError(e, ANError.PARSE_ERROR));
                }
            }
        });
    }

    private static void deliverError(final Handling handling, final ANError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                handling.onError(error);
            }
        });
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class GetRequestBuilder {
        private final Request.Builder builder;

        public GetRequestBuilder(String url) {
            builder = new Request.Builder().url(url);
        }

        /**
         * The tag is only set on the OkHttp request, and nothing in this stub looks it up, unlike
         * the library, which keeps requests by tag so that AndroidNetworking.cancel can drop them.
         */
        public GetRequestBuilder setTag(Object tag) {
            builder.tag(tag);
            return this;
        }

        /**
         * Requests are not reordered here, so the priority is not kept.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(builder.get().build());
        }
    }

    /**
     * The body is the JSON or string body when one is given, else a form of the body parameters.
     */
    public static class PostRequestBuilder {
        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

        private final Request.Builder builder;
        private final FormBody.Builder form = new FormBody.Builder();
        private String stringBody;
        private MediaType bodyType;
        private MediaType contentType;

        public PostRequestBuilder(String url) {
            builder = new Request.Builder().url(url);
        }

        /**
         * A null value leaves the parameter out.
         */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                form.add(key, value);
            }
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            if (jsonObject != null) {
                stringBody = jsonObject.toString();
                bodyType = JSON;
            }
            return this;
        }

        public PostRequestBuilder addStringBody(String body) {
            stringBody = body;
            bodyType = TEXT;
            return this;
        }

        /**
         * The content type of a JSON or string body.
         */
        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = MediaType.parse(contentType);
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            builder.tag(tag);
            return this;
        }

        /**
         * Requests are not reordered here, so the priority is not kept.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            RequestBody body;
            if (stringBody != null) {
                body = RequestBody.create(contentType != null ? contentType : bodyType, stringBody);
            } else {
                body = form.build();
            }
            return new ANRequest(builder.post(body).build());
        }
    }
}
