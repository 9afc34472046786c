/*
 * Fills the view from the repository's current step and saves the pass or fail state of its QC
 * points. start sends the view to the launcher when there is no current step. updateQcState shows
 * a loading dialog, then logs the new state with the user's token. It changes the point's state in
 * memory only after a successful response. The view's list and markers hold the same QCPoint
 * objects, so refreshQCPointList redraws them.
 */
package place.where.tesla.ui.inspectstep;

import android.util.Log;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class InspectStepPresenter implements InspectStepContract.Presenter {

    private static final String TAG = "InspectStepPresenter";
    private InspectStepContract.View mInspectStepView;
    private TeslaRepository mRepository;

    public InspectStepPresenter(TeslaRepository repository, InspectStepContract.View view) {
        mRepository = repository;
        mInspectStepView = view;
        // The view receives this presenter during construction, which is what lets the activity
        // skip storing the new instance.
        mInspectStepView.setPresenter(this);
    }

    @Override
    public void start() {
        Step currentStep = mRepository.getCurrentStep();
        Log.i(TAG , "currentStep "+currentStep);
        if(currentStep == null){
            mInspectStepView.gotoLauncherActivity();

        }else{
            mInspectStepView.showStepImage(currentStep.getPictureUrl());
            // The same list feeds both the row list and the markers, so a state set on a point
            // shows in both places.
            mInspectStepView.showStepQcPoints(currentStep.getQcPointList());
            mInspectStepView.showListQCPointOnFrame(currentStep.getQcPointList());
        }
    }

    @Override
    public void updateQcState(final QCPoint qcPoint, final int state) {
        mInspectStepView.showLoadingDialog();
        mRepository.logQCPointState(qcPoint,state,null,mRepository.getCurrentUser().getToken(),new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject responseObj) {
                mInspectStepView.hideLoadingDialog();
                // The state is set only on success, so a failed save keeps the point's previous
                // colour.
                qcPoint.setState(state);

                mInspectStepView.showSaveStateOfQCPointSuccess(qcPoint);
                mInspectStepView.refreshQCPointList();
                // A failed point is stored as the repository's current QC point before the fail
                // screen opens, so that screen can read it from there.
                if (qcPoint.getState() == 2) {
                    mRepository.setCurrentQCPoint(qcPoint);
                    mInspectStepView.gotoQCFailActivity(qcPoint);
                }

            }

            @Override
            public void onError(ANError anError) {
                mInspectStepView.hideLoadingDialog();
                mInspectStepView.showSaveStateOfQCPointError(qcPoint);
                mInspectStepView.refreshQCPointList();
            }

            @Override
            public void authHandling(String errorCode) {

            }

            @Override
            public void onError(String errorMsg) {
                mInspectStepView.hideLoadingDialog();
                mInspectStepView.showMessage(errorMsg);
                mInspectStepView.showSaveStateOfQCPointError(qcPoint);
                mInspectStepView.refreshQCPointList();
            }
        });

    }
}
