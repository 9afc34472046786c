/*
 * Adapts the outcome of a remote API call for the QC fail view. Success, errors and the
 * authentication path each hide the loading dialog. Success shows a saved message chosen by the
 * type number. Errors show their text marked as a failure, and an authentication message makes the
 * view log out. The type fixed at construction goes to every showMessage call.
 */
package place.where.tesla.data.source.local;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.ui.qcfail.QCFailContract;

public class QcFailApiResponseHandling implements TeslaRemoteDataInterface.ApiCallback {

    private final QCFailContract.QCFailView mQCFailView;
    int type;

    public QcFailApiResponseHandling(QCFailContract.QCFailView qcFailView, int type) {
        mQCFailView = qcFailView;
        this.type = type;
    }

    public void onResponse(JSONObject response) {
        mQCFailView.hideLoadingDialog();
        typeHandling();
    }

    private void typeHandling() {
        // Only types 1 to 4 show a message, and any other value shows nothing; for example, type 2
        // shows the picture-saved string with success true.
        switch (type) {
            case 4:
                mQCFailView.showMessage(R.string.save_note_success, type, true);
                break;
            case 3:
                mQCFailView.showMessage(R.string.save_audio_success, type, true);
                break;
            case 2:
                mQCFailView.showMessage(R.string.save_picture_success, type, true);
                break;
            case 1:
                mQCFailView.showMessage(R.string.save_video_success, type, true);
                break;
        }
    }

    @Override
    public void onError(ANError anError) {
        // This path shows the message before hiding the dialog, while the other error path hides
        // it first.
        mQCFailView.showMessage(anError.getMessage(), type, false);
        mQCFailView.hideLoadingDialog();
    }

    @Override
    public void authHandling(String message) {
        mQCFailView.hideLoadingDialog();
        mQCFailView.doLogout(message);
    }

    @Override
    public void onError(String error) {
        mQCFailView.hideLoadingDialog();
        mQCFailView.showMessage(error, type, false);

    }
}
