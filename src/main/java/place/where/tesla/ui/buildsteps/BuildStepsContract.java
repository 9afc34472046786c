/*
 * Pairs the build-steps screen's two sides: View shows steps, toggles loading and goes to the
 * launcher, while Presenter refreshes build data and handles step taps.
 */
package place.where.tesla.ui.buildsteps;

import java.util.List;

import place.where.tesla.base.BasePresenter;
import place.where.tesla.base.BaseView;
import place.where.tesla.data.source.local.model.Step;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BuildStepsContract {

    interface View extends BaseView<Presenter> {

        void setLoadingIndicator(boolean active);

        void showBuildSteps(List<Step> steps);

        void gotoLauncherActivity();
    }

    interface Presenter extends BasePresenter {

        void refreshBuildData();

        void onStepItemClick(Step step);

    }
}
