/*
 * Shows the steps of one build in a list and opens an inspection screen for a tapped step.
 * onCreate reads the build id from the launching intent and puts it in the toolbar title. It then
 * creates a BuildStepsPresenter, which hands itself back through setPresenter, and attaches a
 * BuildStepsAdapter with this activity as its Callback. onStart calls mPresenter.start, so the
 * presenter must exist by the end of onCreate. Through the contract, the presenter fills the list
 * with showBuildSteps and toggles the loading dialog. buildID is shared by the title, the
 * presenter and the intent sent on each step tap.
 */
package place.where.tesla.ui.buildsteps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.util.List;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.ui.inspectstep.InspectStepActivity;

public class BuildStepsActivity extends BaseActivity implements BuildStepsContract.View, BuildStepsAdapter.Callback, BaseActivity.AppSessionExpireListener {
    private static final String TAG = "BuildStepsActivity";

    /**
     * One key serves the incoming intent, the saved state and the intent passed to
     * InspectStepActivity.
     */
    public static final String EXTRA_BUILD_ID = "BUILD_ID";
    public static final String BUILD_DETAIL = "BUILD_DETAIL";

    private BuildStepsContract.Presenter mPresenter;

    private BuildStepsAdapter mBuildStepsAdapter;

    @BindView(R.id.step_image)
    ImageView stepImage;

    @BindView(R.id.step_name)
    TextView stepTitle;

    @BindView(R.id.step_sub_title)
    TextView stepSubTitle;

    @BindView(R.id.count_step)
    TextView stepCountTv;

    @BindView(R.id.count_qc)
    TextView qcCountTv;

    @BindView(R.id.build_area)
    TextView buildAreaTv;

    @BindView(R.id.step_recycler)
    RecyclerView stepRecyler;

    /**
     * A value of 0 means no id was supplied, because getLongExtra defaults to 0.
     */
    private long buildID;

    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_steps);
        ButterKnife.bind(this);
        setupToolbar(R.string.build_steps);

        getBuildIdFromIntent();
        // This must follow getBuildIdFromIntent. It formats the build_steps string with buildID,
        // replacing the unformatted title that setupToolbar set.
        getSupportActionBar().setTitle(getString(R.string.build_steps, buildID));

        // The presenter registers itself with this view via setPresenter
        new BuildStepsPresenter(buildID,
                Injection.provideTasksRepository(this),
                this);

        setupRecyclerView(stepRecyler);
        setupRecyclerViewAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only the first; mPresenter is set during onCreate, before this
        // point.
        mPresenter.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 0 is not saved because it is the same value that marks "absent".
        if (buildID != 0L) {
            outState.putLong(EXTRA_BUILD_ID, buildID);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after onCreate, so a restored id reaches later uses such
            // as the step-tap intent, not the presenter that already exists.
            long savedBuildId = savedInstanceState.getLong(EXTRA_BUILD_ID, 0L);
            if (savedBuildId != 0L) {
                buildID = savedBuildId;
            }
        }
    }

    @Override
    public void setPresenter(BuildStepsContract.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException on a null presenter.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showBuildSteps(List<Step> steps) {
        // True makes the adapter replace its list rather than append to it.
        mBuildStepsAdapter.addBuildSteps(steps, true);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }

    @Override
    public void onAppSessionExpired() {

    }

    @Override
    public void gotoLauncherActivity() {
        super.gotoLauncherActivity();
    }

    @Override
    public void showExpiredDialog() {

    }

    @Override
    public void onStepItemClick(Step step) {
        // The presenter is told first, then the inspection screen opens with the build id,
        // "STEP_ID" and the S3 extras this screen was opened with.
        mPresenter.onStepItemClick(step);
        Intent intent = new Intent(BuildStepsActivity.this, InspectStepActivity.class);
        intent.putExtra(EXTRA_BUILD_ID, buildID);
        intent.putExtra("STEP_ID", step.getId());
        intent.putExtra("bucket", getIntent().getStringExtra("bucket"));
        intent.putExtra("access", getIntent().getStringExtra("access"));
        intent.putExtra("secret", getIntent().getStringExtra("secret"));
        startActivity(intent);
    }

    /**
     * Returns 0 when the extra is missing.
     */
    private void getBuildIdFromIntent() {
        buildID = getIntent().getLongExtra(EXTRA_BUILD_ID, 0L);
    }

    protected void setupRecyclerViewAdapter() {
        // The activity serves as the adapter's Callback, so row taps land in onStepItemClick.
        mBuildStepsAdapter = new BuildStepsAdapter(BuildStepsActivity.this);
        stepRecyler.setAdapter(mBuildStepsAdapter);
    }
}
