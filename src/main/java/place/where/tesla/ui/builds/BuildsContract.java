/*
 * Pairs the builds screen's view and presenter. The presenter accepts search, load and inspection
 * requests and answers only through the View methods listed here.
 */
package place.where.tesla.ui.builds;

import java.util.List;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.Build;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BuildsContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void showBuilds(List<Build> builds);

        void showNoBuilds();

        void doLogout(String errorMsg);

        void gotoLauncherActivity();

        void hideNoBuildView();

        void showMessage(String message);

        void showLoadingDialog();

        void hideLoadingDialog();

        void startSessionResponse(JSONObject result);

        void openAssemblyPage(JSONObject result);

    }

    interface Presenter extends BasePresenter {

        void searchBuildsByName(String name);

        void searchBuildsByFilter(boolean isMmSelected, boolean isPpSelected, boolean isSdSelected, String dateSelection);

        /**
         * forceUpdate and showLoadingUI are separate. BuildsPresenter uses the first to mark the
         * repository cache empty and passes the second on to getBuilds.
         */
        void loadBuilds(boolean forceUpdate, boolean showLoadingUI);

        void startInspectingBuild(long buildId, String barcode, String sapTransId, String buildTitle);

        void getAssemblyList(long buildId);

    }
}
