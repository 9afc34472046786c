/*
 * Declares what the assembly screen must be able to show (loading, the machine screen, messages,
 * logout) and the one request its presenter handles.
 */
package place.where.tesla.ui.assemblylist;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

/**
 * This specifies the contract between the view and the presenter
 */
public interface AssemblyContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog();

        void hideLoadingDialog();

        void openMachineScreen(JSONObject jsonObject);

        void showMessage(String error);

        void doLogout(String msg);
    }

    interface Presenter extends BasePresenter {

        /**
         * Asks for the machines of the given assembly line; the results come back through the View
         * methods.
         */
        void getMachineList(long assemblyId);
    }
}
