/*
 * Drives the builds screen by forwarding user requests to TeslaRepository and turning each
 * callback into calls on the view. start must run before loadBuilds, startInspectingBuild or
 * getAssemblyList, because it fetches the current user whose id and token those calls read. If no
 * user is stored, start sends the view to the launcher. loadBuilds needs a network connection and
 * otherwise only shows a toast. Both calls that show the loading dialog hide it again on every
 * callback path, and any auth failure leads to logout.
 */
package place.where.tesla.ui.builds;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.google.common.base.Preconditions;

import java.util.List;

import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.LocalDataInterface;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.data.source.remote.TeslaRemoteDataInterface;
import place.where.tesla.util.NetworkUtils;

/**
 * Listens to user actions from the UI ({@link BuildsActivity}), retrieves the data and updates the
 * UI as required.
 */
public class BuildsPresenter implements BuildsContract.Presenter {

    private final TeslaRepository mTeslaRepository;

    private final BuildsContract.View mBuildsView;

    /**
     * Holds the last list from a successful load, so a later onDataNotAvailable does not replace
     * builds already on screen with the empty view.
     */
    private List<Build> mBuildList;

    User currentUser;
    Activity context;

    private static final String TAG = "BuildsPresenter";

    public BuildsPresenter(TeslaRepository teslaRepository, BuildsContract.View buildsView, Activity context) {
        mTeslaRepository = Preconditions.checkNotNull(teslaRepository);
        mBuildsView = Preconditions.checkNotNull(buildsView);
        this.context = context;
        // Registers itself with the view during construction, so the view has its presenter as
        // soon as this constructor returns.
        mBuildsView.setPresenter(this);
    }

    @Override
    public void start() {
        currentUser = mTeslaRepository.getCurrentUser();
        // With no stored user the screen goes to the launcher and currentUser stays null.
        if (currentUser == null) {
            mBuildsView.gotoLauncherActivity();
        }
    }

    @Override
    public void searchBuildsByName(String buildName) {
        // Search results go straight to showBuilds, even when empty. Neither mBuildList nor the
        // no-builds view is touched.
        mTeslaRepository.searchBuildsByName(buildName, new LocalDataInterface.SearchBuildsCallback() {
            @Override
            public void onResults(List<Build> builds) {
                Log.i(TAG, "onResults " + builds.size());
                mBuildsView.showBuilds(builds);
            }
        });
    }

    @Override
    public void searchBuildsByFilter(boolean isMmSelected, boolean isPpSelected, boolean isSdSelected, String dateSelection) {
       mTeslaRepository.searchBuildsByFilters(isMmSelected, isPpSelected, isSdSelected, dateSelection, new LocalDataInterface.SearchBuildsCallback() {
            @Override
            public void onResults(List<Build> builds) {
                Log.i(TAG, "onResults " + builds.size());
                mBuildsView.showBuilds(builds);
            }
        });
    }


    @Override
    public void loadBuilds(boolean forceUpdate, boolean showLoadingUI) {

        // Without a connection nothing is requested and the loading indicator is left unchanged.
        // Only a short toast appears.
        if(NetworkUtils.isNetworkConnected(context)){
            mBuildsView.setLoadingIndicator(true);
            if (forceUpdate) {
                // Only a forced update marks the repository cache as empty. Otherwise getBuilds
                // runs with the cache as it is.
                mTeslaRepository.markCacheIsEmpty();
            }
            mTeslaRepository.getBuilds(currentUser.getId(), currentUser.getToken(), showLoadingUI, new LocalDataInterface.LoadBuildsCallback() {
                @Override
                public void onBuildsLoaded(List<Build> builds) {
                    mBuildList = builds;
                    Log.i(TAG, "onBuildsLoaded " + builds.size());
                    mBuildsView.hideNoBuildView();
                    mBuildsView.showBuilds(builds);
                    mBuildsView.setLoadingIndicator(false);
                }

                @Override
                public void onDataNotAvailable() {
                    // Example: if an earlier load delivered 5 builds, a failed reload keeps them
                    // and only stops the indicator. With none loaded yet, the empty view is shown.
                    if (mBuildList == null || mBuildList.isEmpty()) {
                        mBuildsView.showNoBuilds();
                    }
                    mBuildsView.setLoadingIndicator(false);
                }

                @Override
                public void authHandling(String authStatus) {
                    // Auth failures skip setLoadingIndicator(false) and go straight to logout with
                    // the status text.
                    mBuildsView.hideLoadingDialog();
                    mBuildsView.doLogout(authStatus);
                }
            });
        }else{
            Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startInspectingBuild(long buildId, String barcode, String sapTransId, String buildTitle) {
        mBuildsView.showLoadingDialog();
        String token = currentUser.getToken();
        mTeslaRepository.startInspectSession(barcode, buildId, sapTransId, buildTitle, token, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject result) {
                mBuildsView.startSessionResponse(result);
                mBuildsView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError error) {
                // Library errors show a generic resource string, while onError(String) shows the
                // text it is given.
                mBuildsView.showMessage(context.getResources().getString(R.string.something_went_wrong));
                mBuildsView.hideLoadingDialog();
            }

            @Override
            public void authHandling(String authStatus) {
                mBuildsView.hideLoadingDialog();
                mBuildsView.doLogout(authStatus);
            }

            @Override
            public void onError(String errorMsg) {
                mBuildsView.showMessage(errorMsg);
                mBuildsView.hideLoadingDialog();
            }
        });
    }

    @Override
    public void getAssemblyList(long buildId) {
        mBuildsView.showLoadingDialog();
        String token = currentUser.getToken();
        mTeslaRepository.getAssemblyLines(buildId, token, new TeslaRemoteDataInterface.ApiCallback() {
            @Override
            public void onResponse(JSONObject result) {
                mBuildsView.openAssemblyPage(result);
                mBuildsView.hideLoadingDialog();
            }

            @Override
            public void onError(ANError error) {
                // A library error shows a fixed text and, unlike the string error below, does not
                // open the assembly page.
                mBuildsView.showMessage("Network Error");
                mBuildsView.hideLoadingDialog();
            }

            @Override
            public void authHandling(String authStatus) {
                mBuildsView.hideLoadingDialog();
                mBuildsView.doLogout(authStatus);
            }

            @Override
            public void onError(String errorMsg) {
                mBuildsView.showMessage(errorMsg);
                mBuildsView.hideLoadingDialog();
                // A string error still opens the assembly page, with an empty JSON object in place
                // of a result.
                mBuildsView.openAssemblyPage(new JSONObject());
            }
        });
    }
}
