package place.where.tesla.ui.builds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.ui.ScrollChildSwipeRefreshLayout;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.ui.builddescription.BuildOverViewActivity;
import place.where.tesla.util.NetworkUtils;

/**
 * Lists the builds, or the SAP worklist, with pull-to-refresh, search by name and, for SAP users,
 * a filter. A tap starts an inspection session and opens the overview; in machine-settings mode
 * it opens the build's assembly list instead.
 */
public class BuildsActivity extends BaseActivity implements BuildsContract.View, BuildsAdapter.Callback,
        BaseActivity.AppSessionExpireListener {

    /**
     * The scanned code. Without it the session is started with an empty barcode.
     */
    public static final String EXTRA_BARCODE = "barcode";
    private static final int FILTER_REQUEST_CODE = 300;
    private static final String EXCEPTION = "exception";
    private static final String JSONRESULT = "result";

    /**
     * Fields of the start-session answer that the overview needs.
     */
    private static final String IS_FORM_AVAILABLE = "isFormAvailable";
    private static final String BUCKET = "bucket";
    private static final String ACCESS = "access";
    private static final String SECRET = "secret";

    @BindView(R.id.refresh_layout)
    ScrollChildSwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.builds_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.build_not_found)
    TextView buildNotFoundTv;
    @BindView(R.id.filter_icon)
    ImageView filterIcon;
    @BindView(R.id.filter_circle)
    TextView filterCircleTv;
    @BindView(R.id.filter_layout)
    RelativeLayout filterLayout;

    private BuildsContract.Presenter mPresenter;
    private BuildsAdapter mBuildsAdapter;
    TeslaRepository teslaRepository;

    /**
     * True for the machine build list, whose taps open the assembly list.
     */
    boolean isMcSettingCall;
    String barcode;

    /**
     * The tapped build, and the transaction id its session was started with (null for non-SAP
     * users).
     */
    Build clickedBuild;
    String sapTransId;

    /**
     * The filter last returned by FilterActivity. dateSelection is "from//to", or null without a
     * date range.
     */
    boolean isMmSelected;
    boolean isPpSelected;
    boolean isSdSelected;
    String dateSelection;

    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    public void showExpiredDialog() {
        super.showExpireDialog();
    }

    @Override
    public void onAppSessionExpired() {
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builds);
        ButterKnife.bind(this);

        teslaRepository = Injection.provideTasksRepository(this);
        isMcSettingCall = getIntent().getBooleanExtra("isMcSettingCall", false);
        barcode = getIntent().getStringExtra(EXTRA_BARCODE);
        // startInspectSession URL-encodes the barcode, so a missing one must be empty, not null.
        if (barcode == null) {
            barcode = "";
        }

        // The presenter registers itself through setPresenter. start() reads the current user,
        // which loadBuilds needs; with no user it has sent this screen to the launcher instead.
        new BuildsPresenter(teslaRepository, this, this);
        mPresenter.start();
        if (isFinishing()) {
            return;
        }

        boolean isSapUser = teslaRepository.getCurrentUser().getSapPluging() > 0;
        if (isSapUser) {
            setupToolbar(R.string.worklist_title);
        } else if (isMcSettingCall) {
            setupToolbar(R.string.machine_setting_text);
        } else {
            setupToolbar(R.string.builds_title);
        }

        setupRecyclerView(mRecyclerView);
        mBuildsAdapter = new BuildsAdapter(this, this, teslaRepository.getCurrentUser());
        mRecyclerView.setAdapter(mBuildsAdapter);
        mRefreshLayout.setScrollUpChild(mRecyclerView);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The full list comes back, so the filter no longer applies. The pull's own
                // spinner is stopped here; the presenter turns it on again when it really loads,
                // which it does not do offline.
                clearFilter();
                mRefreshLayout.setRefreshing(false);
                mPresenter.loadBuilds(true, isMcSettingCall);
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mPresenter.searchBuildsByName(query);
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mPresenter.searchBuildsByName(newText);
                return true;
            }
        });

        // Only SAP users have the filter.
        filterCircleTv.setVisibility(View.GONE);
        if (isSapUser) {
            filterLayout.setVisibility(View.VISIBLE);
            filterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFilter();
                }
            });
        } else {
            filterLayout.setVisibility(View.GONE);
        }

        mPresenter.loadBuilds(true, isMcSettingCall);
    }

    /**
     * FilterActivity starts from the current filter and answers with the flags and
     * dateSelection.
     */
    private void openFilter() {
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("isMmSelected", isMmSelected);
        intent.putExtra("isPpSelected", isPpSelected);
        intent.putExtra("isSdSelected", isSdSelected);
        intent.putExtra("dateRange", dateSelection);
        startActivityForResult(intent, FILTER_REQUEST_CODE);
    }

    /**
     * FilterActivity answers RESULT_OK only with something selected, so its answer always turns
     * the badge on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            isMmSelected = data.getBooleanExtra("isMmSelected", false);
            isPpSelected = data.getBooleanExtra("isPpSelected", false);
            isSdSelected = data.getBooleanExtra("isSdSelected", false);
            dateSelection = data.getStringExtra("dateSelection");
            filterCircleTv.setVisibility(View.VISIBLE);
            mPresenter.searchBuildsByFilter(isMmSelected, isPpSelected, isSdSelected, dateSelection);
        }
    }

    private void clearFilter() {
        isMmSelected = false;
        isPpSelected = false;
        isSdSelected = false;
        dateSelection = null;
        filterCircleTv.setVisibility(View.GONE);
    }

    @Override
    public void onBuildItemClick(Build build) {
        if (NetworkUtils.isNetworkConnected(this)) {
            clickedBuild = build;
            if (isMcSettingCall) {
                mPresenter.getAssemblyList(build.getId());
            } else {
                // Only SAP users' sessions carry the transaction id, and with it the title.
                sapTransId = null;
                if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
                    sapTransId = build.getSapTransId();
                }
                mPresenter.startInspectingBuild(build.getId(), barcode, sapTransId, build.getTitle());
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The overview reads the build and session from these extras, and the S3 upload settings
     * from the start-session answer. A missing field gives false or null.
     */
    @Override
    public void startSessionResponse(JSONObject result) {
        Intent intent = new Intent(this, BuildOverViewActivity.class);
        intent.putExtra("buildId", clickedBuild.getId());
        intent.putExtra("buildTitle", clickedBuild.getTitle());
        intent.putExtra("transactionid", sapTransId);
        intent.putExtra("appSession", teslaRepository.getCurrentSession().getId());
        intent.putExtra("isFormAvailable", result.optBoolean(IS_FORM_AVAILABLE));
        intent.putExtra("bucket", result.optString(BUCKET, null));
        intent.putExtra("access", result.optString(ACCESS, null));
        intent.putExtra("secret", result.optString(SECRET, null));
        startActivity(intent);
    }

    @Override
    public void openAssemblyPage(JSONObject result) {
        try {
            // The assembly page opens only for a non-empty result array and receives the whole
            // response as a string.
            if (result.has(JSONRESULT) && result.getJSONArray(JSONRESULT).length() > 0) {
                Intent intent = new Intent(this, AssemblyActivity.class);
                intent.putExtra("buildTitle", clickedBuild.getTitle());
                intent.putExtra("response", result.toString());
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.assembley_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        mRefreshLayout.setRefreshing(active);
    }

    /**
     * Replaces the list; an empty one, as from a search with no match, shows the no-builds view.
     */
    @Override
    public void showBuilds(List<Build> builds) {
        mBuildsAdapter.addItems(builds, true, true);
        buildNotFoundTv.setVisibility(builds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoBuilds() {
        buildNotFoundTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoBuildView() {
        buildNotFoundTv.setVisibility(View.GONE);
    }

    @Override
    public void doLogout(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void gotoLauncherActivity() {
        super.gotoLauncherActivity();
    }

    @Override
    public void showMessage(String message) {
        super.showMessage(message);
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void setPresenter(BuildsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
