/*
 * Pairs a presenter that fetches settings for one id with a view that shows progress and messages,
 * opens the settings screen, or logs out.
 */
package place.where.tesla.ui.machines;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public interface MachineContract {


  interface Presenter extends BasePresenter {

    void getMachineSettings(long machineId);

  }

  interface View extends BaseView<Presenter> {

    void showLoadingDialog();
    void hideLoadingDialog();
    void openMachineInputScreen(JSONObject jsonObject);
    void showMessage(String errorMessage);
    void doLogout(String error);
  }
}
