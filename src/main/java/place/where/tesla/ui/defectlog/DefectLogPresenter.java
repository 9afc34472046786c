/*
 * Connects the defect-log screen to the repository. Each request method passes the cached user id
 * and token to a repository call, then turns the four ApiCallback outcomes into view actions.
 * start() must run first, because it fills the token and id from the current user. The constructor
 * registers the presenter with its view. The defect-log and assembly requests wrap their calls in
 * the view's loading dialog, and each of their outcomes hides it again.
 */
package place.where.tesla.ui.defectlog;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import place.where.tesla.App;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class DefectLogPresenter implements DefectLogContract.Presenter {

    TeslaRepository teslaRepository;
    DefectLogContract.View defectView;
    /**
     * Session values copied from the current user by start(); until then authToken is null and
     * userId is 0, and those are the values the request methods send.
     */
    String authToken;
    long userId;


    @Override
    public void start() {
        // Each call to start() refreshes both values from whoever is the current user at that
        // moment.
        authToken = teslaRepository.getCurrentUser().getToken();
        userId = teslaRepository.getCurrentUser().getId();
    }

    public DefectLogPresenter(TeslaRepository teslaRepository, DefectLogContract.View defectView) {
        this.teslaRepository = teslaRepository;
        this.defectView = defectView;
        // The presenter registers itself with the view here, so the view holds it as soon as the
        // presenter is constructed.
        this.defectView.setPresenter(this);
    }

    @Override
    public void getInspectionData(boolean isWorklistShowing) {
        // Unlike the other two requests, this one shows no loading dialog. Network-layer errors
        // show the ANError message, and an auth failure hands the given message to the view's
        // logout.
        teslaRepository.getInspectionData(userId, authToken, isWorklistShowing, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                defectView.showInspectionResponse(response);
            }

            @Override
            public void onError(ANError anError) {
                defectView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String errorMessage) {
                defectView.doLogout(errorMessage);
            }

            @Override
            public void onError(String errorMessage) {
                defectView.showMessage(errorMessage);
            }
        });
    }

    @Override
    public void getDefectLogData(String startDate,String endDate,boolean isWorklistShowing) {
        // The dialog is shown before the request and hidden in each of the four callbacks, so no
        // outcome leaves it up.
        defectView.showLoadingDialog();
        teslaRepository.getDefectLogData(userId, startDate, endDate,authToken, isWorklistShowing, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                defectView.showDefectLogResponse(response);
                defectView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError anError) {
                // Shows getErrorDetail() here, not getMessage() as the inspection request does.
                defectView.showMessage(anError.getErrorDetail());
                defectView.hideLoadingDialog();
            }


            @Override
            public void authHandling(String errorMessage) {
                // The dialog is hidden first, then the message goes to the view's logout.
                defectView.hideLoadingDialog();
                defectView.doLogout(errorMessage);
            }

            @Override
            public void onError(String errorMessage) {
                defectView.showMessage(errorMessage);
                defectView.hideLoadingDialog();
            }
        });
    }

    @Override
    public void getAssemblyList(long buildId) {
        defectView.showLoadingDialog();
        teslaRepository.getAssemblyLines(buildId, authToken, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                defectView.openAssemblyPage(response);
                defectView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError anError) {
                // Network-layer failures show a fixed localized string from resources instead of
                // the ANError text.
                defectView.showMessage(App.context.getString(R.string.error_network));
                defectView.hideLoadingDialog();
            }

            @Override
            public void authHandling(String errorMessage) {
                defectView.hideLoadingDialog();
                defectView.doLogout(errorMessage);
            }

            @Override
            public void onError(String errorMessage) {
                defectView.showMessage(errorMessage);
                defectView.hideLoadingDialog();
                // On a string error the assembly page still opens after the message is shown, with
                // an empty JSONObject, so the view must cope with a response that has no keys.
                defectView.openAssemblyPage(new JSONObject());
            }
        });
    }

}
