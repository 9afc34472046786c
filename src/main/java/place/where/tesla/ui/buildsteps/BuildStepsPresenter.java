package place.where.tesla.ui.buildsteps;

import java.util.List;

import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.Step;

/**
 * Presenter for the step list of one build. It loads the steps and makes a tapped step the
 * repository's current one, which the inspection screen reads.
 */
public class BuildStepsPresenter implements BuildStepsContract.Presenter {

    private final TeslaRepository mTeslaRepository;
    private final BuildStepsContract.View mBuildStepsView;
    private final long buildID;

    public BuildStepsPresenter(long buildID, TeslaRepository mTeslaRepository,
                               BuildStepsContract.View mBuildStepsView) {
        this.buildID = buildID;
        this.mTeslaRepository = mTeslaRepository;
        this.mBuildStepsView = mBuildStepsView;

        mBuildStepsView.setPresenter(this);
    }

    @Override
    public void start() {
        // The inspection screen logs against the current session, so both a user and a session
        // are needed.
        if (mTeslaRepository.getCurrentUser() == null ||
                mTeslaRepository.getCurrentSession() == null) {
            mBuildStepsView.gotoLauncherActivity();
        } else if (buildID != 0) {
            // Local steps first; the repository falls back to the server when it has none.
            getStepsForBuild(false);
        }
    }

    @Override
    public void refreshBuildData() {
        getStepsForBuild(true);
    }

    private void getStepsForBuild(boolean refresh) {
        mBuildStepsView.setLoadingIndicator(true);
        mTeslaRepository.getStepsForBuild(buildID, refresh, mTeslaRepository.getCurrentUser()
                .getToken(), null, new LocalDataInterface.LoadStepsCallBack() {

            @Override
            public void onStepsLoaded(List<Step> steps, String transactionId) {
                mBuildStepsView.setLoadingIndicator(false);
                mBuildStepsView.showBuildSteps(steps);
            }

            @Override
            public void onDataNotAvailable() {
                mBuildStepsView.setLoadingIndicator(false);
            }

            @Override
            public void authHandling(String message) {
                // The view has no logout of its own, so the stored user is cleared here before
                // it returns to the launcher.
                mBuildStepsView.setLoadingIndicator(false);
                mTeslaRepository.doLogout();
                mBuildStepsView.gotoLauncherActivity();
            }
        });
    }

    @Override
    public void onStepItemClick(Step step) {
        mTeslaRepository.setCurrentStep(step);
    }
}
