/*
 * Turns each remote operation into an HTTP request through the AndroidNetworking library and
 * routes the reply to the caller's callback. Apart from login, each method builds its URL from a
 * URLEndpoint constant, ids and the auth token as a query parameter. It then sends a GET, or a
 * POST with form fields, a JSON object or raw JSON text. Most JSON-object replies go through
 * ResponseHandling. The build list, build detail and form requests parse their own replies and
 * send errors through the private authenticationHandling. That method hands 401 messages to
 * authHandling and all other failures to each callback's own error path.
 */
package place.where.tesla.data.source.remote;

import android.text.TextUtils;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.data.mapper.StepMapper;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Session;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.data.source.remote.model.BuildResponse;
import place.where.tesla.data.source.remote.model.DefectLinkPostObject;
import place.where.tesla.data.source.remote.model.DefectNotePostObject;
import place.where.tesla.data.source.remote.model.ErrorResponse;

public class TeslaRemoteDataSource implements TeslaRemoteDataInterface {
    private static final String TAG = TeslaRemoteDataSource.class.getSimpleName();
    /**
     * AUTHTOKEN opens a query string and AUTH_TOKEN continues one, so each URL picks the one that
     * fits its position. USERID has no separator, so the endpoint text before it must supply one.
     */
    private static final String AUTHTOKEN = "?auth_token=";
    private static final String USERID = "userid=";
    private static final String AUTH_TOKEN = "&auth_token=";
    private static final String MESSAGE = "message";
    private static final String EXCEPTION = "exception";

    /**
     * The only field; requests share nothing but this object.
     */
    private static TeslaRemoteDataSource instance;

    /**
     * Returns the one shared instance, creating it on first call.
     */
    public static TeslaRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new TeslaRemoteDataSource();
        }
        return instance;
    }

    private TeslaRemoteDataSource() {

    }

    @Override
    public void doServerLogin(String login, String password, final ApiCallback callback) {
        String url = URLEndpoint.LOGIN;
        // Credentials go as form body fields, not in the URL.
        AndroidNetworking.post(url).addBodyParameter("email", login)
                .addBodyParameter("password", password)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getBuilds(long userId, String token, boolean isMachineBuildList, final LocalDataInterface.LoadBuildsCallback callback) {
        String url;
        // Both lists take the same query; userId 7 and token "t" append "userid=7&auth_token=t" to
        // the chosen endpoint.
        if (!isMachineBuildList) {
            url = URLEndpoint.LIST_BUILD + USERID + userId + AUTH_TOKEN + token;
        } else {
            url = URLEndpoint.MACHINE_BUILD_LIST + USERID + userId + AUTH_TOKEN + token;
        }
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
            @Override
            public void onResponse(Response okHttpResponse, final String response) {
                // The body is read as a JSON array of Build. A parse failure ends in
                // onDataNotAvailable.
                try {
                    Log.d(TAG, "response after getting builds : " + response);
                    // The anonymous TypeToken subclass keeps List<Build> at runtime, which Gson
                    // needs to build Build elements instead of generic maps.
                    Type type = new TypeToken<List<Build>>() {
                    }.getType();
                    List<Build> builds = new Gson().fromJson(response, type);
                    // An empty array still reaches onBuildsLoaded, as an empty list; unlike
                    // getBuildDetail, the size is not checked.
                    callback.onBuildsLoaded(builds);
                } catch (Exception e) {
                    Log.e(EXCEPTION, e.getMessage());
                    callback.onDataNotAvailable();
                }
            }

            @Override
            public void onError(ANError anError) {
                try {
                    // Only the builds callback is passed, so the router reports to it alone.
                    authenticationHandling(callback, null, null, anError);
                } catch (JSONException e) {
                    callback.onDataNotAvailable();
                    Log.e(EXCEPTION, e.getMessage());
                }
            }
        });

    }

    /**
     * Error router for callbacks that are not ApiCallback. Callers pass exactly one non-null
     * callback; they are checked in parameter order and only the first non-null one is notified.
     * On 401 the body must be JSON, and a body without "message" is handled like other codes. Other
     * codes give onDataNotAvailable for builds and steps, and a message or the raw error for arrays.
     */
    private void authenticationHandling(LocalDataInterface.LoadBuildsCallback callback, LocalDataInterface.LoadStepsCallBack stepsCallBack, JsonArrayApiCallback arrayApiCallback, ANError anError) throws JSONException {
        // A 401 body must parse as a JSON object. A 401 with {"message":"expired"} ends in
        // authHandling("expired"), while a 401 with {} or any non-401 code takes the other branch.
        JSONObject obj = anError.getErrorCode() == 401 ? new JSONObject(anError.getErrorBody()) : null;
        if (obj != null && obj.has(MESSAGE)) {
            String message = obj.getString(MESSAGE);
            if (callback != null) {
                callback.authHandling(message);
            } else if (stepsCallBack != null) {
                stepsCallBack.authHandling(message);
            } else if (arrayApiCallback != null) {
                arrayApiCallback.authHandling(message);
            }
        } else {
            if (callback != null) {
                callback.onDataNotAvailable();
            } else if (stepsCallBack != null) {
                stepsCallBack.onDataNotAvailable();
            } else if (arrayApiCallback != null) {
                // Of the three callback types, only the array callback can receive the server's
                // error text; build and step callers get no detail.
                handleJSONArrayError(anError, arrayApiCallback);
            }
        }
    }

    @Override
    public void getBuildDetail(long buildId, String token, String transId, final LocalDataInterface.LoadStepsCallBack callback) {
        String url;
        // When present, transactionid takes the first query slot, so the token follows with "&";
        // otherwise the token opens the query with "?".
        if (transId != null) {
            url = URLEndpoint.BUILD_DETAIL + buildId + "?transactionid=" + transId + AUTH_TOKEN + token;
        } else {
            url = URLEndpoint.BUILD_DETAIL + buildId + AUTHTOKEN + token;
        }
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    JsonReader reader = new JsonReader(new StringReader(response));
                    // Lenient reading accepts JSON that strict parsing would reject, such as
                    // unquoted names or single-quoted strings.
                    reader.setLenient(true);
                    // An empty body makes Gson return null, and a null result or step list throws
                    // on the next line; the catch reports either case as onDataNotAvailable.
                    BuildResponse buildResponse = gson.fromJson(reader, BuildResponse.class);
                    Log.i(TAG, "getBuildDetail response " + buildResponse.getStepResponses().size());
                    // A reply with zero steps counts as no data. Otherwise the mapped steps go out
                    // together with the raw response text.
                    if (buildResponse.getStepResponses().size() >= 1) {
                        callback.onStepsLoaded(StepMapper.transform(buildResponse.getStepResponses()), response);
                    } else {
                        callback.onDataNotAvailable();
                    }
                } catch (Exception e) {
                    Log.e(EXCEPTION, e.getMessage());
                    callback.onDataNotAvailable();
                }

            }

            @Override
            public void onError(ANError anError) {
                try {
                    authenticationHandling(null, callback, null, anError);
                } catch (JSONException e) {
                    // A 401 body that is not JSON ends in onDataNotAvailable, as for the build list.
                    callback.onDataNotAvailable();
                    Log.e(EXCEPTION, e.getMessage());
                }
            }
        });
    }

    @Override
    public void startInspectSession(Session session, String token, String buildTitle, final ApiCallback callback) {
        String url = URLEndpoint.START_INSPECT_SESSION + AUTHTOKEN + token;
        JSONObject sendParams = new JSONObject();
        try {
            // Numeric ids are sent as strings through "" concatenation, so user 12 becomes "12".
            sendParams.put("app_session", session.getId());
            sendParams.put("user", session.getUserId() + "");
            sendParams.put("build", session.getBuildId() + "");
            // The barcode is URL-encoded even inside the JSON body, so a space arrives as "+".
            sendParams.put("barcode_number", URLEncoder.encode(session.getBarcode(), "UTF-8"));
            // transactionid and build_title are added together, and only when the session has
            // getSapTrans set.
            if (session.getSapTrans() != null) {
                sendParams.put("transactionid", session.getSapTrans());
                sendParams.put("build_title", buildTitle);
            }
        } catch (Exception e) {
            // A failure while building the body is logged and reported; no request goes out.
            Log.e(EXCEPTION, e.getMessage());
            // This onError(String) runs synchronously on the calling thread, before any network
            // call.
            callback.onError(e.getMessage());
            return;
        }
        AndroidNetworking.post(url)
                .addJSONObjectBody(sendParams)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void logQCPointState(Session session, User user, QCPoint qcPoint, int status, String sapTrans, String token, final ApiCallback callback) {
        // Session id, QC point id and status are sent as form fields, with the numbers turned into
        // text.
        String sesId = session.getId();
        String qcPointId = qcPoint.getId() + "";
        String state = status + "";
        String url = URLEndpoint.LOG_QC_POINT_STATE + AUTHTOKEN + token;
        AndroidNetworking.post(url)
                .addBodyParameter("app_session", sesId)
                .addBodyParameter("qc_point", qcPointId)
                .addBodyParameter("status", state)
                .addBodyParameter("transactionid", sapTrans)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void sendDefectCheckList(CheckItem checkItem, QCPoint qcPoint, int status, String qcValue, Session session, String token, final ApiCallback callback) {
        String url = URLEndpoint.DEFECT_CHECK_LIST + AUTHTOKEN + token;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_session", session.getId());
            // state is put as a number here, while logQCPointState sends its status as text.
            jsonObject.put("state", status);
            // With a check item, only its id identifies the entry. Otherwise the QC point id plus
            // qcValue are sent.
            if (checkItem != null) {
                jsonObject.put("id", checkItem.getId());
            } else {
                jsonObject.put("qcPointId", qcPoint.getId());
                jsonObject.put("qc_value", qcValue);
            }
        } catch (JSONException e) {
            Log.e(EXCEPTION, e.getMessage());
        }
        Log.d("checkList", jsonObject + "");

        // The body is sent as text with an explicit JSON content type, unlike startInspectSession,
        // which uses addJSONObjectBody.
        AndroidNetworking.post(url)
                .addStringBody(jsonObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void sendDefectNote(String note, Session session, QCPoint qcPoint, String token, final ApiCallback callback) {
        // The session id, QC point id and note are serialised by toJsonString, and that text is
        // posted as the body.
        DefectNotePostObject defectNotePostObject = new DefectNotePostObject(session.getId(),
                qcPoint.getId(), note);
        String url = URLEndpoint.DEFECT_NOTE + AUTHTOKEN + token;
        AndroidNetworking.post(url)
                .addStringBody(defectNotePostObject.toJsonString())
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void sendDefectPhoto(String imageUrl, Session session, QCPoint qcPoint, String token, final ApiCallback callback) {
        // Photo, video and audio links all use DefectLinkPostObject and differ only in their
        // endpoint.
        DefectLinkPostObject defectPhotoPostObject = new DefectLinkPostObject(session.getId(),
                qcPoint.getId(), imageUrl);
        String url = URLEndpoint.DEFECT_PHOTO + AUTHTOKEN + token;
        AndroidNetworking.post(url)
                .addStringBody(defectPhotoPostObject.toJsonString())
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void sendDefectVideo(String videoUrl, Session session, QCPoint qcPoint, String token, final ApiCallback callback) {
        DefectLinkPostObject defectVideoPostObject = new DefectLinkPostObject(session.getId(),
                qcPoint.getId(), videoUrl);
        String url = URLEndpoint.DEFECT_VIDEO + AUTHTOKEN + token;
        AndroidNetworking.post(url)
                .addStringBody(defectVideoPostObject.toJsonString())
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void sendDefectAudio(String audioUrl, Session session, QCPoint qcPoint, String token, final ApiCallback callback) {
        DefectLinkPostObject defectAudioPostObject = new DefectLinkPostObject(session.getId(),
                qcPoint.getId(), audioUrl);
        String url = URLEndpoint.DEFECT_AUDIO + AUTHTOKEN + token;
        AndroidNetworking.post(url)
                .addStringBody(defectAudioPostObject.toJsonString())
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getAssemblyLines(long buildId, String token, final ApiCallback callback) {
        // The id is a path segment, so the token opens the query with "?". Machines and machine
        // settings follow the same pattern.
        String url = URLEndpoint.ASSEMBLY_LIST + buildId + AUTHTOKEN + token;

        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getMachines(long lineId, String token, final ApiCallback callback) {
        String url = URLEndpoint.MACHINE_LIST + lineId + AUTHTOKEN + token;

        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getMachineSettings(long machineId, String token, final ApiCallback callback) {
        String url = URLEndpoint.GET_MACHINE_SETTINGS + machineId + AUTHTOKEN + token;

        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void postMachineSettings(long machineId, String token, JSONObject settings, final ApiCallback callback) {
        String url = URLEndpoint.POST_MACHINE_SETTINGS + machineId + AUTHTOKEN + token;

        // The caller's settings object is posted as the JSON body.
        AndroidNetworking.post(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(settings)
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getInspectionData(long userId, final String token, boolean isInspectionData, final ApiCallback callback) {
        // userId 7, token "t" and the flag set give "userid=7&auth_token=t&inspection_flag=1"
        // after the endpoint; without the flag that parameter is left out.
        String url = URLEndpoint.GET_INSPECTION_DATA + USERID + userId + AUTH_TOKEN + token;
        if (isInspectionData) {
            url += "&inspection_flag=1";
        }
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getDefectLogData(long userId, String fromDate, String toDate, String token, boolean
            isDefectsData, final ApiCallback callback) {
        // userId follows the endpoint directly, without the USERID prefix, and both dates are
        // inserted as given.
        String url = URLEndpoint.GET_DEFECT_LOG_DATA + userId + AUTH_TOKEN
                + token + "&from_date=" + fromDate + "&to_date=" + toDate;
        if (isDefectsData) {
            url += "&inspection_flag=1";
        }
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void getFormApi(long buildId, int formType, long userId, String token, final JsonArrayApiCallback callback) {
        // buildId 3, user 7, formType 2 and token "t" give the endpoint followed by
        // "3?user=7&form_type=2&auth_token=t".
        String url = URLEndpoint.FORM_BUILDER + buildId + "?user=" + userId + "&form_type="
                + formType + AUTH_TOKEN + token;
        AndroidNetworking.get(url)
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                callback.onResponse(response);
            }

            @Override
            public void onError(ANError anError) {
                try {
                    // 401 goes to authHandling; any other code goes to handleJSONArrayError. A 401
                    // body that is not JSON is reported as the raw error.
                    authenticationHandling(null, null, callback, anError);
                } catch (JSONException e) {
                    Log.e(EXCEPTION, e.getMessage());
                    // A 401 body that is not JSON ends here, as the raw error.
                    callback.onError(anError);
                }
            }
        });
    }

    @Override
    public void submitFormApi(long buildId, JSONArray array, String token, final ApiCallback callback) {
        String url = URLEndpoint.SAVE_FORM + buildId + AUTHTOKEN + token;
        // The array is serialised once and posted as raw text with a JSON content type.
        String json = array.toString();

        AndroidNetworking.post(url)
                .addStringBody(json)
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .setTag("test")
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    @Override
    public void submitSapStatus(JSONObject object, String token, final ApiCallback callback) {
        String url = URLEndpoint.WORKLIST_ACTION + AUTHTOKEN + token;

        // The caller's object is posted as the JSON body.
        AndroidNetworking.post(url)
                .addJSONObjectBody(object)
                .setContentType("application/json")
                .setPriority(Priority.HIGH)
                .setTag("test")
                .build().getAsJSONObject(new ResponseHandling(callback));
    }

    /**
     * Tries to read the error body as ErrorResponse. A null result or an empty message falls back
     * to the raw ANError, so the caller always gets one of the two onError forms.
     */
    private void handleJSONArrayError(ANError anError, JsonArrayApiCallback callback) {
        ErrorResponse errorResponse = anError.getErrorAsObject(ErrorResponse.class);
        if (errorResponse != null &&
                !TextUtils.isEmpty(errorResponse.getMessage())) {
            callback.onError(errorResponse.getMessage());
        } else {
            callback.onError(anError);
        }
    }
}
