package place.where.tesla.ui.entryscreen;

import android.util.Log;

import com.google.common.base.Preconditions;

import place.where.tesla.data.source.TeslaRepository;

/**
 * The repository is required. The view is not kept; it is only given this presenter.
 */
public class LogoutPresenter implements LogoutContract.Presenter {

    private final TeslaRepository mTeslaRepository;

    /**
     * Create the presenter, set the associated View and Repository
     *
     * @param teslaRepository the {@link TeslaRepository} used to log out
     * @param logoutView      the logout view
     */
    public LogoutPresenter(TeslaRepository teslaRepository,
                           LogoutContract.View logoutView) {
        // A null repository fails here at once, not at logout.
        mTeslaRepository = Preconditions.checkNotNull(teslaRepository);
        logoutView.setPresenter(this);
    }

    @Override
    public void start() {
        Log.d("start", "Enter");
    }

    @Override
    public void doLogout() {
        // Logout is delegated entirely to the repository.
        mTeslaRepository.doLogout();
    }

}
