/*
 * Defines the two sides of the login screen: the presenter receives the typed credentials, and the
 * view exposes the progress, field-error, message and navigation calls the presenter makes back.
 */
package place.where.tesla.ui.login;

import android.support.annotation.StringRes;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;

public interface LoginContract {

    interface Presenter extends BasePresenter {

        void onLoginClick(String userEmail, String userPassword);
    }

    interface View extends BaseView<Presenter> {

        void showProgress();

        void hideProgress();

        void noticeEmailInvalid(@StringRes int emailMsg);

        void noticePasswordInvalid(@StringRes int passwordMsg);

        void showMessage(@StringRes int id);
        void showMessage(String message);

        void gotoBuildListActivity(String userName);
    }

}
