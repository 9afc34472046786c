/*
 * Fetches the machines of an assembly line through the repository and passes the outcome to the
 * view. Every callback path hides the loading dialog that getMachineList shows. The constructor
 * registers this presenter with the view.
 */
package place.where.tesla.ui.assemblylist;

import com.androidnetworking.error.ANError;
import com.google.common.base.Preconditions;

import org.json.JSONObject;

import place.where.tesla.App;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;

/**
 * Assembly Presenter
 */
public class AssemblyPresenter implements AssemblyContract.Presenter {

    private final TeslaRepository mTeslaRepository;
    private final AssemblyContract.View assemblyView;

    public AssemblyPresenter(TeslaRepository teslaRepository, AssemblyContract.View view) {
        // Both arguments are checked for null before the view gets this presenter, so a half-built
        // presenter is never registered.
        mTeslaRepository = Preconditions.checkNotNull(teslaRepository);
        assemblyView = Preconditions.checkNotNull(view);
        assemblyView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void getMachineList(final long assemblyId) {
        assemblyView.showLoadingDialog();
        // The current user's token is read for every request, so the latest stored session is
        // used.
        String sessionToken = mTeslaRepository.getCurrentUser().getToken();

        mTeslaRepository.getMachines(assemblyId, sessionToken, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject object) {
                assemblyView.openMachineScreen(object);
                assemblyView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError error) {
                // A transport error shows the generic network message and drops the error's
                // details.
                assemblyView.showMessage(App.context.getString(R.string.error_network));
                assemblyView.hideLoadingDialog();
            }

            @Override
            public void authHandling(String msg) {
                // The dialog is hidden before logout, since logout leaves this screen.
                assemblyView.hideLoadingDialog();
                assemblyView.doLogout(msg);
            }

            @Override
            public void onError(String error) {
                // A server error message is shown to the user as it arrives.
                assemblyView.showMessage(error);
                assemblyView.hideLoadingDialog();
            }


        });

    }
}
