/*
 * Pairs a view that only receives its presenter with a presenter offering doLogout.
 */
package place.where.tesla.ui.entryscreen;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public interface LogoutContract {
    interface View extends BaseView<Presenter> {


    }

    interface Presenter extends BasePresenter {

        void doLogout();
    }

}
