/*
 * Declares the view and presenter interfaces for the SAP note screen: the presenter sends one JSON
 * status object and the view reacts with loading, success, message or logout.
 */
package place.where.tesla.ui.sapnote;

import android.support.annotation.StringRes;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public class SapNoteContract {

    interface SapNoteView extends BaseView<Presenter> {
        void showLoadingDialog(@StringRes int message);

        void hideLoadingDialog();

        void sapSuccessResponse();

        void doLogout(String error);

        void showMessage(String message);

    }

    interface Presenter extends BasePresenter {

        void sendSapStatus(JSONObject jsonObject);

    }
}
