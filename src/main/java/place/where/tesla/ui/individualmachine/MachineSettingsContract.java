/*
 * Defines the machine-settings screen's contract: the view shows loading, the submit result,
 * messages and logout, and the presenter posts a settings JSON for a machine id.
 */
package place.where.tesla.ui.individualmachine;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public interface MachineSettingsContract {
    interface View extends BaseView<Presenter>{
        void showLoadingDialog();
        void hideLoadingDialog();
        void mcSettingsResponse(JSONObject jsonObject);
        void showMessage(String message);
        void doLogout(String message);
    }

    interface Presenter extends BasePresenter{
        void postMachineSettings(long machineId, JSONObject postBody);
    }
}
