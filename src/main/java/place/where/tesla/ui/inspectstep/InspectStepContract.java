/*
 * Pairs the presenter and view interfaces for the inspect-step screen; InspectStepPresenter and
 * InspectStepActivity implement them.
 */
package place.where.tesla.ui.inspectstep;

import java.util.List;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.QCPoint;

public class InspectStepContract {

    interface Presenter extends BasePresenter {



        /**
         * The state is stored on the point after a successful save; the activity sends 1 for pass
         * and 2 for fail.
         */
        void updateQcState(QCPoint qcPoint, int state);

    }

    interface View extends BaseView<Presenter> {

        void showStepImage(String pictureUrl);

        void showStepQcPoints(List<QCPoint> qcPointList);

        void gotoLauncherActivity();

        void gotoQCFailActivity(QCPoint qcPoint);

        /**
         * Draws one numbered marker per point over the step image.
         */
        void showListQCPointOnFrame(List<QCPoint> qcPointList);

        void showSaveStateOfQCPointSuccess(QCPoint qcPoint);

        void showSaveStateOfQCPointError(QCPoint qcPoint);

        void showLoadingDialog();

        void hideLoadingDialog();



        void refreshQCPointList();

        void showMessage(String resMessage);

    }
}
