/*
 * Fetches settings for a tapped item through TeslaRepository using the current user's token,
 * showing a loading dialog for the call. An auth failure hides the dialog and logs the user out, a
 * success opens the settings screen, and either error kind shows a message; each of the four
 * callbacks hides the dialog.
 */
package place.where.tesla.ui.machines;

import com.androidnetworking.error.ANError;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import place.where.tesla.App;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

public class MachinePresenter implements MachineContract.Presenter {

    private final TeslaRepository mTeslaRepository;
    private final MachineContract.View mcView;

    public MachinePresenter(TeslaRepository teslaRepository, MachineContract.View machineView) {
        mTeslaRepository = Preconditions.checkNotNull(teslaRepository);
        mcView = Preconditions.checkNotNull(machineView);
        // The view stores this presenter through setPresenter, so constructing it is enough to
        // connect the two.
        machineView.setPresenter(this);
    }


    @Override
    public void start() {

    }

    @Override
    public void getMachineSettings(long machineId) {
        mcView.showLoadingDialog();
        // Requires a current user in the repository; the token is read again on each request.
        String token = mTeslaRepository.getCurrentUser().getToken();
        mTeslaRepository.getMachineSettings(machineId, token, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void authHandling(String errorMessage) {
                mcView.hideLoadingDialog();
                mcView.doLogout(errorMessage);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                mcView.openMachineInputScreen(jsonObject);
                mcView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError error) {
                mcView.showMessage(App.context.getString(R.string.error_network));
                mcView.hideLoadingDialog();
            }

            @Override
            public void onError(String message) {
                mcView.showMessage(message);
                mcView.hideLoadingDialog();
            }
        });

    }
}
