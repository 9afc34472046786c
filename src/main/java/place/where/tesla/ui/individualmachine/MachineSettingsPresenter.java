/*
 * Sends a machine's settings JSON to the repository with the current user's token and reports the
 * outcome to the view. The constructor registers itself with the view through setPresenter.
 * postMachineSettings shows a loading dialog before the request starts. Each of the four callback
 * branches hides that dialog again and then routes a response, a message or a logout to the view.
 */
package place.where.tesla.ui.individualmachine;

import com.androidnetworking.error.ANError;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import place.where.tesla.App;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class MachineSettingsPresenter implements MachineSettingsContract.Presenter {


    private final TeslaRepository mTeslaRepository;
    private final MachineSettingsContract.View mcView;


    public MachineSettingsPresenter(TeslaRepository mTeslaRepository , MachineSettingsContract.View mcView){
        this.mTeslaRepository = Preconditions.checkNotNull(mTeslaRepository);
        this.mcView = Preconditions.checkNotNull(mcView);

        // Registering here gives the view its presenter as soon as construction finishes, so
        // callers do not call setPresenter themselves.
        mcView.setPresenter(this);
    }

    @Override
    public void start() {
    }


    @Override
    public void postMachineSettings(long machineId,JSONObject jsonObject) {

        mcView.showLoadingDialog();
        // The token is read when the post starts, so it belongs to whichever user is current at
        // that moment.
        String token = mTeslaRepository.getCurrentUser().getToken();

        mTeslaRepository.postMachineSettings(machineId,token, jsonObject, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject responseObj) {
                mcView.mcSettingsResponse(responseObj);
                mcView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError anError) {
                // Network-level failures show a fixed string resource rather than details from the
                // ANError, while the string-error branch below shows the message it receives.
                mcView.showMessage(App.context.getString(R.string.error_network));
                mcView.hideLoadingDialog();
            }

            @Override
            public void authHandling(String errorCode) {
                mcView.hideLoadingDialog();
                mcView.doLogout(errorCode);
            }

            @Override
            public void onError(String errorMsg) {
                mcView.showMessage(errorMsg);
                mcView.hideLoadingDialog();

            }
        });



    }
}
