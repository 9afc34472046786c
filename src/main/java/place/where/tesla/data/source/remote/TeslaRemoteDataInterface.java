/*
 * Declares the remote operations the app uses: login, build lists and build detail, inspection
 * sessions, QC point states, defect check items, notes and media links, assembly lines, machines
 * and their settings, inspection and defect logs, forms, and status submissions. No method returns
 * a value. Results and errors reach the caller through the callback argument, which is ApiCallback
 * for most methods, JsonArrayApiCallback for forms, and a local-layer callback for builds and
 * build detail.
 */
package place.where.tesla.data.source.remote;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONObject;

import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Session;
import place.where.tesla.data.source.local.model.User;

public interface TeslaRemoteDataInterface {

    /**
     * The only operation that takes no auth token.
     */
    void doServerLogin(String login, String password, ApiCallback callback);

    /**
     * isMachineBuildList chooses between two build-list sources; results go to the local layer's
     * callback instead of ApiCallback.
     */
    void getBuilds(long userId, String authToken, boolean isMachineBuildList, LocalDataInterface.LoadBuildsCallback callback);

    /**
     * transId may be null, and the request then carries no transaction id.
     */
    void getBuildDetail(long buildId, String token, String transId, LocalDataInterface.LoadStepsCallBack callback);

    void startInspectSession(Session session, String authToken, String buildTitle, ApiCallback callback);

    /**
     * sapTrans is sent with the state change as its transaction id.
     */
    void logQCPointState(Session session, User user, QCPoint qcPoint, int status, String sapTrans, String authToken, ApiCallback callback);

    void sendDefectCheckList(CheckItem checkItem, QCPoint qcPoint, int status, String qcValue, Session session, String authToken, ApiCallback callback);

    void sendDefectNote(String note, Session session, QCPoint qcPoint, String authToken, ApiCallback callback);

    void sendDefectPhoto(String imageUrl, Session session, QCPoint qcPoint, String authToken, ApiCallback callback);

    void sendDefectVideo(String videoUrl, Session session, QCPoint qcPoint, String authToken, ApiCallback callback);

    void sendDefectAudio(String audioUrl, Session session, QCPoint qcPoint, String authToken, ApiCallback callback);

    void getAssemblyLines(long buildId, String token, ApiCallback callback);

    void getMachines(long assemblyLineId, String token, ApiCallback callback);

    void getMachineSettings(long machineId, String token, ApiCallback callback);

    void postMachineSettings(long machineId, String token, JSONObject settings, ApiCallback callback);

    void getInspectionData(long userId, String token, boolean isInspectionData, ApiCallback callback);

    void getDefectLogData(long userId, String fromDate, String toDate, String token, boolean isDefectsData, ApiCallback callback);

    /**
     * The only operation whose success value is a JSON array, hence its own callback type.
     */
    void getFormApi(long buildId, int formType, long userId, String token, JsonArrayApiCallback callback);

    void submitFormApi(long buildId, JSONArray array, String token, ApiCallback callback);

    void submitSapStatus(JSONObject object, String token, ApiCallback callback);

    /**
     * A failure reaches one method: authHandling with the server's message on a 401,
     * onError(String) when a readable message is found, or onError(ANError) with the raw error
     * otherwise.
     */
    interface ApiCallback {

        void onResponse(JSONObject response);

        void onError(String message);

        void onError(ANError errorCause);

        void authHandling(String msg);
    }

    /**
     * Same error contract as ApiCallback, but a success delivers a JSON array.
     */
    interface JsonArrayApiCallback {

        void onResponse(JSONArray response);

        void onError(String message);

        void onError(ANError errorCause);

        void authHandling(String msg);
    }
}
