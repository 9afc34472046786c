/*
 * Sends the SAP status JSON through the repository and maps each callback to the view, hiding the
 * loading dialog before anything else.
 */
package place.where.tesla.ui.sapnote;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class SapNotePresenter implements SapNoteContract.Presenter {
    private TeslaRepository mTeslaRepository;
    private SapNoteContract.SapNoteView sapNoteView;

    public SapNotePresenter(TeslaRepository mTeslaRepository, SapNoteContract.SapNoteView sapNoteView) {
        this.mTeslaRepository = mTeslaRepository;
        this.sapNoteView = sapNoteView;
        // Setting itself on the view here is what gives SapNoteActivity its presenter.
        this.sapNoteView.setPresenter(this);
    }

    @Override
    public void sendSapStatus(JSONObject jsonObject) {
        sapNoteView.showLoadingDialog(R.string.loading);
        // The token is read from the current user on every send, so nothing needs to be cached in
        // start. Both error variants show a toast with the error's text, while an auth error logs
        // out.
        mTeslaRepository.submitSapStatus(jsonObject, mTeslaRepository.getCurrentUser().getToken(), new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                sapNoteView.hideLoadingDialog();
                sapNoteView.sapSuccessResponse();
            }

            @Override
            public void onError(ANError anError) {
                sapNoteView.hideLoadingDialog();
                sapNoteView.showMessage(anError.getMessage());
            }

            @Override
            public void authHandling(String error) {
                sapNoteView.hideLoadingDialog();
                sapNoteView.doLogout(error);
            }

            @Override
            public void onError(String error) {
                sapNoteView.hideLoadingDialog();
                sapNoteView.showMessage(error);
            }
        });
    }

    /**
     * Nothing to prepare; SapNoteActivity still calls this from onStart.
     */
    @Override
    public void start() {

    }

}
