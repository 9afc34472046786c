/*
 * Shows one inspection step: its image, with a numbered round marker laid over each QC point's
 * position, and a list in which each point can be marked pass or fail. onCreate binds the views,
 * builds the adapter and creates the presenter, whose constructor calls setPresenter back on this
 * activity; onStart then asks the presenter to load the current step. Pass and fail clicks from
 * the adapter reach the presenter as states 1 and 2. The presenter's results come back to recolour
 * the marker found through mQcPointTextViewMap and to refresh the list, and a saved fail opens
 * QCFailActivity.
 */
package place.where.tesla.ui.inspectstep;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.ui.qcfail.QCFailActivity;

public class InspectStepActivity extends BaseActivity implements InspectStepContract.View, QcPointAdapter.Callback , BaseActivity.AppSessionExpireListener{

    private static final String EXCEPTION = "exception";
    private static final String TAG = "InspectStepActivity";

    @BindView(R.id.inspect_root_layout)
    View mRootView;

    @BindView(R.id.step_image)
    ImageView mImgStep;
    @BindView(R.id.step_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.frame_step)
    RelativeLayout mFrameLayout;

    private QcPointAdapter mQCPointAdapter;
    private InspectStepContract.Presenter mPresenter;
    /**
     * Maps a QC point id to its marker on the image, so a saved state can recolour the right
     * marker; it is replaced on every showListQCPointOnFrame call.
     */
    private Map<Long,TextView> mQcPointTextViewMap;
    public static final String EXTRA_STEP_ID = "STEP_ID";
    public static final String EXTRA_BUILD_ID = "BUILD_ID";

    @Override
    public void setAppSessionExpireListener() {
        appSessionExpireListener = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_step);
        ButterKnife.bind(this);
        setupToolbar(R.string.inspect_step);
        setupRecyclerView(mRecyclerView);
        setupRecyclerViewAdapter();
        // The presenter's constructor stores itself here through setPresenter, so mPresenter is
        // set before onStart uses it.
        new InspectStepPresenter(
                Injection.provideTasksRepository(this),
                this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so coming back to this screen loads the current step again.
        mPresenter.start();
    }

    @Override
    public void setPresenter(InspectStepContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showStepImage(String pictureUrl) {
        Glide.with(this).load(pictureUrl).asBitmap().centerCrop().into(mImgStep);
    }

    @Override
    public void showStepQcPoints(List<QCPoint> qcPointList) {
        // Passing true empties the adapter's list first, so it holds exactly this step's points.
        mQCPointAdapter.addToList(qcPointList,true);

    }

    @Override
    public void gotoLauncherActivity() {
        super.gotoLauncherActivity();
    }

    @Override
    public void gotoQCFailActivity(QCPoint qcPoint) {
        Intent intent = new Intent(this , QCFailActivity.class);
        // The bucket, access and secret extras are copied from the intent that started this
        // activity, so the screen that launched it must supply them.
        intent.putExtra("BuildStatus", true);
        intent.putExtra("QCPointTitle", qcPoint.getTitle());
        intent.putExtra("selectedQcpoint", qcPoint);
        intent.putExtra("bucket", getIntent().getStringExtra("bucket"));
        intent.putExtra("access", getIntent().getStringExtra("access"));
        intent.putExtra("secret", getIntent().getStringExtra("secret"));
        startActivity(intent);
    }

    @Override
    public void showListQCPointOnFrame(List<QCPoint> qcPointList) {

        mQcPointTextViewMap = new HashMap<>();

        // Numbering starts at 1 to match the adapter's row labels, which show position + 1.
        int counter = 1;
        for (QCPoint qcPoint : qcPointList) {
            TextView textView = createTextView(qcPoint , counter);

            addViewToFrame(textView,qcPoint.getCoordinateX(),qcPoint.getCoordinateY());

            mQcPointTextViewMap.put(qcPoint.getId(),textView);

            counter++;
        }

    }

    @Override
    public void showSaveStateOfQCPointSuccess(QCPoint qcPoint) {
        showMessage(getString(R.string.saved_state_of) + " "+qcPoint.getTitle());

        // The id must be one placed by showListQCPointOnFrame; otherwise the lookup returns null.
        TextView textView = mQcPointTextViewMap.get(qcPoint.getId());
        setBackgroundForQCPoint(qcPoint, textView);

    }

    @Override
    public void showSaveStateOfQCPointError(QCPoint qcPoint) {
        showMessage(getString(R.string.could_not_save_state_of) +" "+ qcPoint.getTitle());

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
    public void refreshQCPointList() {
        // The null check covers the case where setupRecyclerViewAdapter failed and left no
        // adapter.
        if(mQCPointAdapter != null) mQCPointAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String resMessage) {
        super.showMessage(resMessage);
    }

    protected void setupRecyclerViewAdapter() {

        // A failure here is only logged, and mQCPointAdapter is left null.
        try {
            mQCPointAdapter = new QcPointAdapter(this);
            mRecyclerView.setAdapter(mQCPointAdapter);
        } catch (Exception ex) {
            Log.d(EXCEPTION, ex.getMessage());
        }

    }

    //region QCPointAdapter
    @Override
    public void onQCFailClick(QCPoint qcPoint) {
        Log.i(TAG , "onQCFailClick "+ qcPoint.getTitle());
        // State 2 is drawn red, and after a successful save the presenter opens QCFailActivity for
        // it.
        mPresenter.updateQcState(qcPoint , 2);
    }

    @Override
    public void onQCPassClick(QCPoint qcPoint) {
        Log.i(TAG , "updateQcState "+qcPoint.getTitle());
        // State 1 is drawn green by setBackgroundForQCPoint and in the adapter rows.
        mPresenter.updateQcState(qcPoint,1);
    }
    //endregion


    // Places the marker centered on the point given as a percentage of the step image size
    private void addViewToFrame(View view, float x, float y) {
        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(30, 40);
        // x and y are percentages of the image's layout size; for example, x = 50 with a width of
        // 600 px gives a leftMargin of 300. The width and height must be fixed sizes, not
        // MATCH_PARENT or WRAP_CONTENT, which are negative constants.
        lpView.leftMargin = (int) (x * mImgStep.getLayoutParams().width/100);
        lpView.topMargin = (int) (y * mImgStep.getLayoutParams().height/100);
        // The 30 by 40 size given to the constructor is replaced here, so the marker is a square
        // of the height_30dp dimension.
        lpView.width = (int) getResources().getDimension(R.dimen.height_30dp);
        lpView.height = (int) getResources().getDimension(R.dimen.height_30dp);
        // Subtracting half the size centres the marker on the point; for example, a leftMargin of
        // 300 with a 60 px width becomes 270.
        lpView.leftMargin = lpView.leftMargin - lpView.width/2;
        lpView.topMargin = lpView.topMargin - lpView.height/2;

        Log.i(TAG , "addViewToFrame paddingLeft "+lpView.leftMargin+" paddingTop "+lpView.topMargin);
        mFrameLayout.addView(view, lpView);
    }

    @NonNull
    private TextView createTextView(QCPoint qcPoint ,int number) {
        TextView textView = new TextView(this);
        textView.setText(number+"");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(this,R.color.white));
        setBackgroundForQCPoint(qcPoint, textView);
        return textView;
    }

    private void setBackgroundForQCPoint(QCPoint qcPoint, TextView textView) {
        // There is no default, so a state other than 0, 1 or 2 leaves the background unchanged.
        switch (qcPoint.getState()){
            case 0:
                textView.setBackgroundResource(R.drawable.circle_gray);
                break;
            case 1:
                textView.setBackgroundResource(R.drawable.circle_green);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.circle_red);
                break;
        }
    }

    @Override
    public void onAppSessionExpired() {
        //nothing to do additionaly in this activity
    }

    @Override
    public void showExpiredDialog() {
        //nothing to do additionaly in this activity
    }
}
