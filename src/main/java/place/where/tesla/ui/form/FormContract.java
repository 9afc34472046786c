/*
 * Declares what the form screen and its presenter need from each other: the view shows loading,
 * draws the fetched field array, reports the submit result and messages, and logs out, while the
 * presenter fetches and submits a build's form.
 */
package place.where.tesla.ui.form;

import android.support.annotation.StringRes;

import org.json.JSONArray;
import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public class FormContract {
    interface FormView extends BaseView<Presenter> {

        void showLoadingDialog(@StringRes int stringId);

        void hideLoadingDialog();

        void formResponse(JSONArray jsonResponse);

        void formSubmitResponse(JSONObject jsonResponse);

        void showMessage(String msg);

        void doLogout(String msg);
    }

    interface Presenter extends BasePresenter {

        /**
         * sapStatus is the 0, 1 or 2 code that FormActivity derives from its intent.
         */
        void getFormApi(long buildId, int sapStatus);

        void submitFormApi(long buildId, JSONArray submitJsonArray);
    }
}
