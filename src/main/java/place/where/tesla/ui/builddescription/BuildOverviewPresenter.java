/*
 * Loads the steps of one build, fetches its assembly lines, submits a status payload and records
 * the tapped step, all through the repository on behalf of the view. The constructor registers
 * this presenter with the view, so the two hold each other from then on. Each repository call
 * turns the view's loading indicator on and turns it off again in every callback branch, including
 * the one that logs the user out. start() checks for a current user and session before loading
 * anything, while the other calls read the user's token directly.
 */
package place.where.tesla.ui.builddescription;

import com.androidnetworking.error.ANError;

import java.util.List;

import org.json.JSONObject;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class BuildOverviewPresenter implements BuildOverviewContract.Presenter {

    private final TeslaRepository mTeslaRepository;
    private final BuildOverviewContract.View mBuildStepView;
    /**
     * A value of 0 means there is no build to load, and start() then skips fetching steps.
     */
    private final long buildID;
    String transactionId;

    public BuildOverviewPresenter(long buildID, TeslaRepository mTeslaRepository,
                                  BuildOverviewContract.View mBuildStepView, String
                                          transactionId) {
        this.buildID = buildID;
        this.mTeslaRepository = mTeslaRepository;
        this.mBuildStepView = mBuildStepView;
        this.transactionId = transactionId;

        // Registration happens in the constructor, so the view can call back into this presenter
        // as soon as the presenter is built.
        mBuildStepView.setPresenter(this);
    }

    @Override
    public void start() {
        // A missing user or a missing session both send the view to the launcher, and no steps are
        // requested.
        if (mTeslaRepository.getCurrentUser() == null ||
                mTeslaRepository.getCurrentSession() == null) {
            mBuildStepView.gotoLauncherActivity();
        } else {
            if (buildID != 0) {
                // Passing true for refresh asks the repository to reload the steps rather than
                // reuse what it holds.
                getStepsForBuild(buildID, true, mTeslaRepository.getCurrentUser().getToken(),
                        transactionId);
            }
        }
    }

    private void getStepsForBuild(long buildId, boolean refresh, String token, String
            transactionId) {
        mBuildStepView.setLoadingIndicator(true);
        mTeslaRepository.getStepsForBuild(buildId, refresh, token, transactionId, new
                LocalDataInterface.LoadStepsCallBack() {

                    @Override
                    public void onStepsLoaded(List<Step> steps, String transactionId) {
                        mBuildStepView.setLoadingIndicator(false);
                        mBuildStepView.showBuildSteps(steps, transactionId);
                    }

                    @Override
                    public void onDataNotAvailable() {
                        mBuildStepView.setLoadingIndicator(false);
                        mBuildStepView.showNoStep();
                    }

                    @Override
                    public void authHandling(String message) {
                        mBuildStepView.setLoadingIndicator(false);
                        mBuildStepView.doLogout(message);
                    }
                });
    }

    @Override
    public void getAssemblyList(long buildId) {
        mBuildStepView.setLoadingIndicator(true);
        // The token is taken from the current user at the moment of the call, so the request uses
        // whoever is signed in then.
        String token = mTeslaRepository.getCurrentUser().getToken();
        mTeslaRepository.getAssemblyLines(buildId, token, new TeslaRemoteDataInterface
                .ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the page opens before the indicator is hidden.
                mBuildStepView.openAssemblyPage(response);
                mBuildStepView.setLoadingIndicator(false);
            }

            @Override
            public void onError(ANError anError) {
                // A transport error shows the fixed text "Network Error" rather than the error's
                // own message.
                mBuildStepView.showMessage("Network Error");
                mBuildStepView.setLoadingIndicator(false);
            }

            @Override
            public void authHandling(String message) {
                mBuildStepView.setLoadingIndicator(false);
                mBuildStepView.doLogout(message);
            }

            @Override
            public void onError(String errorMsg) {
                mBuildStepView.showMessage(errorMsg);
                mBuildStepView.setLoadingIndicator(false);
                // The assembly page still opens on a string error, but with an empty JSON object,
                // so the view has to handle a response that has no lines.
                mBuildStepView.openAssemblyPage(new JSONObject());
            }
        });
    }

 @Override
    public void sendSapStatus(JSONObject jsonObject) {
        mBuildStepView.setLoadingIndicator(true);
        mTeslaRepository.submitSapStatus(jsonObject, mTeslaRepository.getCurrentUser()
                .getToken(), new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                mBuildStepView.setLoadingIndicator(false);
                mBuildStepView.sapSuccessResponse();
            }

            @Override
            public void onError(ANError anError) {
                mBuildStepView.setLoadingIndicator(false);
                // Unlike getAssemblyList, a transport error here shows the error's own message.
                mBuildStepView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String message) {
                mBuildStepView.setLoadingIndicator(false);
                mBuildStepView.doLogout(message);
            }


            @Override
            public void onError(String errorMsg) {
                mBuildStepView.setLoadingIndicator(false);
                mBuildStepView.showMessage(errorMsg);
            }
        });
    }

    @Override
    public void onStepItemClick(Step step) {
        // A tap only records the step as the current one in the repository and does not update the
        // view.
        mTeslaRepository.setCurrentStep(step);
    }
}
