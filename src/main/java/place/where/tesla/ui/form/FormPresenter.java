/*
 * Presenter for a form screen that loads a form's rows for a build and submits the filled-in rows.
 * Each call shows the view's loading dialog, then calls the repository with the current user's
 * credentials. Every callback outcome first hides the dialog and then routes the result: data goes
 * to formResponse or formSubmitResponse, errors go to showMessage, and auth failures go to
 * doLogout. The constructor registers the presenter on the view, and start does nothing.
 */
package place.where.tesla.ui.form;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;
import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class FormPresenter implements FormContract.Presenter {

    private FormContract.FormView formView;
    private TeslaRepository mTeslaRepository;
    long buildId;


    public FormPresenter(TeslaRepository mTeslaRepository, FormContract.FormView formView, long buildId) {
        this.mTeslaRepository = mTeslaRepository;
        this.formView = formView;
        this.buildId = buildId;
        // Hands this presenter to the view during construction, so the view must already accept
        // setPresenter when it is created.
        formView.setPresenter(this);
    }

    @Override
    public void start() {

    }


    @Override
    public void getFormApi(long buildId, int sapStatus) {
        formView.showLoadingDialog(R.string.loading);
        // getCurrentUser is called twice, for the id and the token, and must return a user here or
        // the call fails before any request is sent.
        mTeslaRepository.getFormApi(buildId, sapStatus, mTeslaRepository.getCurrentUser().getId(), mTeslaRepository.getCurrentUser().getToken(), new TeslaRemoteDataInterface.JsonArrayApiCallback() {
            @Override
            public void onResponse(JSONArray response) {
                formView.hideLoadingDialog();
                formView.formResponse(response);
            }

            @Override
            public void onError(ANError anError) {
                formView.hideLoadingDialog();
                formView.showMessage(anError.getMessage());
            }

            // An auth failure logs the user out instead of showing a message.
            @Override
            public void authHandling(String message) {
                formView.hideLoadingDialog();
                formView.doLogout(message);

            }

            @Override
            public void onError(String message) {
                formView.hideLoadingDialog();
                formView.showMessage(message);
            }


        });
    }

    @Override
    public void submitFormApi(long buildId, JSONArray postBody) {
        formView.showLoadingDialog(R.string.loading);
        // Unlike getFormApi, only the token is sent; no user id is passed for submission.
        mTeslaRepository.submitFormApi(buildId, postBody, mTeslaRepository.getCurrentUser().getToken(), new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                formView.hideLoadingDialog();
                formView.formSubmitResponse(response);
            }

            @Override
            public void onError(ANError anError) {
                formView.hideLoadingDialog();
                formView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String message) {
                formView.hideLoadingDialog();
                formView.doLogout(message);
            }

            @Override
            public void onError(String message) {
                formView.hideLoadingDialog();
                formView.showMessage(message);
            }
        });
    }

}
