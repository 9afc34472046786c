/*
 * Declares the two sides of the build overview screen. Presenter takes step clicks, assembly-list
 * requests for a build id, and status payloads. View receives step lists with the build JSON,
 * assembly results, messages, logout requests and status success.
 */
package place.where.tesla.ui.builddescription;

import java.util.List;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.Step;

public class BuildOverviewContract {
    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void showBuildSteps(List<Step> buildStepList, String json);

        void showNoStep();

        void gotoLauncherActivity();

        void openAssemblyPage(JSONObject jsonObject);

        void showMessage(String message);

        void doLogout(String message);

        /**
         * BuildOverViewFragment handles this by opening a form for accept or reject when one
         * exists, then closing the screen.
         */
        void sapSuccessResponse();
    }
    interface Presenter extends BasePresenter {

        void onStepItemClick(Step step);

        void getAssemblyList(long buildId);

        void sendSapStatus(JSONObject jsonObject);
    }
}
