/*
 * Ties the defect-log screen to its presenter: the Presenter fetches inspection counts,
 * date-ranged defect logs and a build's assembly list, and calls the View back with JSON
 * responses, loading state, messages and logout.
 */
package place.where.tesla.ui.defectlog;

import org.json.JSONObject;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public interface DefectLogContract {

    interface View extends BaseView<Presenter> {

        void showMessage(String message);

        void doLogout(String message);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showInspectionResponse(JSONObject result);

        void showDefectLogResponse(JSONObject result);

        void openAssemblyPage(JSONObject result);



    }

    interface Presenter extends BasePresenter {

        void getInspectionData(boolean isWorklistShowing);

        /**
         * Dates arrive as the day-month-year strings the activity formats, or the unpadded ones
         * its date picker writes.
         */
        void getDefectLogData(String fromDate, String toDate, boolean isWorklistShowing);

        /**
         * The activity parses buildId from the Build Id child row.
         */
        void getAssemblyList(long buildId);


    }
}
