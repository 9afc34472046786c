package place.where.tesla.ui.builddescription;

import com.androidnetworking.error.ANError;

import java.util.List;

import org.json.JSONObject;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

/**
 * Presenter for the QC points of one step. It shows the step's points, logs a point's state to
 * the session and sends the judged check item or rod value. Every network path turns the loading
 * indicator on first and off again in each callback.
 */
public class BuildStepQcPresenter implements BuildStepQcContract.Presenter {

    private final TeslaRepository mTeslaRepository;
    private final BuildStepQcContract.View mBuildStepQcView;
    private final Step currentStep;

    public BuildStepQcPresenter(Step currentStep, TeslaRepository mTeslaRepository,
                                BuildStepQcContract.View mBuildStepQcView) {
        this.currentStep = currentStep;
        this.mTeslaRepository = mTeslaRepository;
        this.mBuildStepQcView = mBuildStepQcView;

        // The view holds the presenter once this constructor returns, so it can call start().
        mBuildStepQcView.setPresenter(this);
    }

    @Override
    public void start() {
        // Without both a current user and a session nothing can be logged, so the view returns to
        // the launcher.
        if (mTeslaRepository.getCurrentUser() == null ||
                mTeslaRepository.getCurrentSession() == null) {
            mBuildStepQcView.gotoLauncherActivity();
        } else {
            mBuildStepQcView.showStepQcPoints(currentStep.getQcPointList());
            mBuildStepQcView.showListQCPointOnFrame(currentStep.getQcPointList());
        }
    }

    /**
     * Logs the point's state (1 pass, 2 fail) against the session. The answer's id becomes the
     * point's session id, and the point is made the repository's current one, because the fail
     * screen's note and media uploads are sent for that point.
     */
    @Override
    public void getDefectSessionId(final QCPoint qcPoint, final CheckItem checkItem, final int status,
                                   String transactionId) {
        mBuildStepQcView.setLoadingIndicator(true);
        mTeslaRepository.logQCPointState(qcPoint, status, transactionId, mTeslaRepository
                .getCurrentUser().getToken(), new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                mBuildStepQcView.setLoadingIndicator(false);
                qcPoint.setQcPointSessionId(response.optLong("id"));
                mTeslaRepository.setCurrentQCPoint(qcPoint);
                mBuildStepQcView.callDefectCheckListApi(qcPoint, checkItem, status);
            }

            @Override
            public void onError(ANError anError) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String message) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.doLogout(message);
            }

            @Override
            public void onError(String errorMsg) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.showMessage(errorMsg);
            }
        });
    }

    /**
     * Sends the passed check item, or for a rod (checkItem null) the point with its value, then
     * lets the view mark the pass.
     */
    @Override
    public void sendDefectCheckList(List<CheckItem> checkItems, final CheckItem checkItem,
                                    final QCPoint qcPoint, int status, String qcValue) {
        mBuildStepQcView.setLoadingIndicator(true);
        mTeslaRepository.sendDefectCheckList(checkItem, qcPoint, status, qcValue, mTeslaRepository
                .getCurrentUser().getToken(), new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.passResponse(qcPoint, checkItem);
            }

            @Override
            public void onError(ANError anError) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String message) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.doLogout(message);
            }

            @Override
            public void onError(String errorMsg) {
                mBuildStepQcView.setLoadingIndicator(false);
                mBuildStepQcView.showMessage(errorMsg);
            }
        });
    }
}
