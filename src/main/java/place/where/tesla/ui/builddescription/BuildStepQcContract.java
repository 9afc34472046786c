package place.where.tesla.ui.builddescription;

import java.util.List;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;

public class BuildStepQcContract {
    /**
     * Declares the view and presenter for checking the QC points of a build step. The presenter
     * fetches a defect session id and sends a defect checklist for a point, an item, a status and
     * a value. The view shows the points, the loading state, messages and pass results, and it
     * handles the move to the launcher or logout.
     */
    interface View extends BaseView<Presenter> {

        void showStepQcPoints(List<QCPoint> qcPoints);

        void showListQCPointOnFrame(List<QCPoint> qcPoints);

        void showMessage(String message);

        void passResponse(QCPoint qcPoint, CheckItem checkItem);

        void setLoadingIndicator(boolean loadingStatus);

        /**
         * The view receives the point, the item and its status (1 pass, 2 fail), then makes the
         * defect checklist call itself.
         */
        void callDefectCheckListApi(QCPoint qcPoint, CheckItem checkItem, int status);

        void gotoLauncherActivity();

        void doLogout(String message);
    }

    interface Presenter extends BasePresenter {
        void getDefectSessionId(QCPoint qcPoint, CheckItem checkItem, int
                status, String transactionId);

        /**
         * Takes the whole checklist together with the single item and point it concerns, plus the
         * status and the entered QC value.
         */
        void sendDefectCheckList(List<CheckItem> checkItems, CheckItem checkItem, QCPoint qcPoint,
                                 int
                                         status, String qcValue);
    }
}
