/*
 * Drives one step of a build: the step picture with numbered QC point markers, a list of its QC
 * points, and a detail card where each check item is passed or failed or a measured value is typed
 * in and compared with a pass range. setData picks the step, builds a presenter and starts it, and
 * the presenter's view callbacks fill the list and the markers. Every judgement goes through
 * addDefacts, which stores the selection in fields that later callbacks, the fail screen result
 * (request code 1) and onResume read back. Running pass and fail counts are copied into the
 * current Step after each change. checkCompleteness then decides whether the step-complete dialog
 * appears, and its Next button moves to another incomplete step or ends the build through the host
 * activity.
 */
package place.where.tesla.ui.builddescription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.ui.form.FormActivity;
import place.where.tesla.ui.qcfail.QCFailActivity;
import place.where.tesla.util.KeyboardUtils;
import place.where.tesla.util.NetworkUtils;

/**
 * Implements both the presenter's view contract and the adapter's callback, so list rows and the
 * presenter call straight back into this fragment. Several methods cast getActivity() to
 * BuildOverViewActivity, and onAttach needs the host to implement SendStepPosition, so it can only
 * be hosted by an activity that satisfies both.
 */
public class BuildStepsFragment extends Fragment implements BuildStepQcContract.View, BuildStepQcPointAdapter.Callback {

    ImageView stepImage, mainQcImg, imagStatusImg;
    RelativeLayout frameRLayout;
    CardView cardView;
    ScrollView scrollviewLayout;
    /**
     * Maps a QC point id to its numbered marker on the picture, so one marker can be recoloured
     * without redrawing the rest. It is rebuilt by showListQCPointOnFrame and stays null until the
     * first draw, which setMarkerColor checks for.
     */
    private Map<Long, TextView> mQcPointTextViewMap;
    LinearLayout instructionLayout, rodLayout, checkedItemLayout, defectContainerLayout, addDefectsLayout;
    RecyclerView recyclerView;
    BuildStepQcPointAdapter buildStepQcPointAdapter;
    TextView stepTitle, stepSubTitle, noQcPointTv, qcCountTv;
    /**
     * Assigned only in setPresenter. onCreateView and setData discard the presenter they construct
     * and then call start() on this field, so they rely on the presenter handing itself in through
     * setPresenter while it is being built.
     */
    private BuildStepQcContract.Presenter mPresenter;
    List<Step> buildStepList;
    String buildTitle;
    /**
     * Index into buildStepList of the step on screen. alertPositiveHandling moves it forward and
     * uses it to tell whether the search ran past the last step.
     */
    int selectedStepPosition;
    Step currentStep;
    SendStepPosition sendStepPosition;
    TeslaRepository teslaRepository;
    long buildId, stepId;
    /**
     * Holds the measured value with its unit once rodDefectHandling has run, in the form number,
     * dot, unit (e.g. 12.5.cm). It is null for a check item judgement, and addDefacts relies on
     * that to tell the two kinds apart.
     */
    String userGivenRodLength, secretData, transactionId;
    CheckItem selectedCheckItem;
    QCPoint selectedQcpoint;
    EditText rodEditext;
    LinearLayoutManager mLayoutManager;
    /**
     * isQcPointStateChanged is raised when a judgement is made on the detail card, and the card's
     * back arrow uses it to refresh just that list row. isFormOpened is set before the form screen
     * starts, so onResume switches to the first tab instead of showing a step dialog.
     */
    boolean isQcPointStateChanged, isFormOpened;
    View view;
    /**
     * Running totals for the current step, loaded from the Step in setData (null read as 0). They
     * are moved between pass and fail as judgements change and copied back into the Step by
     * markPass, markFail and failStatusHandling.
     */
    Integer passCount = 0, failCount = 0;
    /**
     * True while the detail card shows the step's good picture and false while it shows the bad
     * one. imageScrollHandling flips it, onItemDetail resets it, and zoomImageDialog reads it to
     * choose the URL.
     */
    boolean isGoodImageAdded = true;
    /**
     * Raw text of the last measured value, before the unit is added. markPass or
     * failStatusHandling saves it as the QC point's user input.
     */
    String rodLength;
    /**
     * Step positions known to be done, filled by showCompleteDialog and by steps without QC
     * points. The build counts as finished once its size equals the number of steps, and nothing
     * in this class ever removes an entry.
     */
    HashMap<Integer, Boolean> stepStatusMap = new HashMap<>();
    /**
     * Steps the user moved on from through the Next button, keyed by step id. The whole map is
     * passed to the host activity each time the fragment moves to another step.
     */
    HashMap<Long, Step> stepStatusHashMap = new HashMap<>();
    /**
     * List row of the QC point being judged, or -1 when the judgement came from the detail card.
     * After the fail screen returns, it decides between refreshing an adapter row and rebuilding
     * the card.
     */
    int selectedQcPosition;
    TabLayout tabLayout;
    String bucketData, accessData;
    boolean isFormAvailable;

    public BuildStepsFragment() {
    }

    /**
     * Must be implemented by the host activity. It is told the new position, together with the
     * steps finished so far, whenever the fragment switches steps.
     */
    interface SendStepPosition {
        void sendCurrentStepPosition(HashMap<Long, Step> stepStatusHashMap, int currentStepPos);
    }

    /**
     * Resolves the host as SendStepPosition as soon as the fragment attaches. A host of the wrong
     * type fails at once with a ClassCastException whose message comes from a string resource.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            sendStepPosition = (SendStepPosition) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getResources().getString(R.string.interface_cast_ex));
        }
    }


    /**
     * The presenter is only rebuilt here when a step was already chosen, as happens when the view
     * is recreated after setData. For a first show, setData must be called after this method,
     * because it writes into the text views bound in setInitialise.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.build_step_fragment, container,
                false);
        setInitialise(view);
        if (currentStep != null) {
            teslaRepository = Injection.provideTasksRepository(getActivity());
            new BuildStepQcPresenter(currentStep,
                    teslaRepository, this);
            mPresenter.start();
        }
        return view;
    }

    /**
     * Only valid after showStepQcPoints has received a non-empty list, because the adapter is
     * created there and is null until then.
     */
    public void showTutorial() {
        buildStepQcPointAdapter.notifyDataChangeTutorial();
    }

    /**
     * Build id, storage values, the form flag and the transaction id all come from the host
     * activity's intent, not from fragment arguments. The tab layout is looked up in the activity,
     * because it is not part of this fragment's layout.
     */
    private void setInitialise(View view) {
        buildId = getActivity().getIntent().getLongExtra("buildId", 0);
        bucketData = getActivity().getIntent().getStringExtra("bucket");
        accessData = getActivity().getIntent().getStringExtra("access");
        secretData = getActivity().getIntent().getStringExtra("secret");
        isFormAvailable = getActivity().getIntent().getBooleanExtra("isFormAvailable", false);
        tabLayout = getActivity().findViewById(R.id.tabs);

        scrollviewLayout = view.findViewById(R.id.step_layout);
        stepImage = view.findViewById(R.id.step_image_qc);
        stepTitle = view.findViewById(R.id.step_name);
        stepSubTitle = view.findViewById(R.id.step_sub_title);
        qcCountTv = view.findViewById(R.id.count_qc);
        recyclerView = view.findViewById(R.id.step_recycler);
        frameRLayout = view.findViewById(R.id.frame_step);
        noQcPointTv = view.findViewById(R.id.no_QcPoint);
        cardView = view.findViewById(R.id.qc_card);
        instructionLayout = view.findViewById(R.id.instruction_layout);
        rodLayout = view.findViewById(R.id.rod_layout_d);
        checkedItemLayout = view.findViewById(R.id.checkedItemLayout_d);
        addDefectsLayout = view.findViewById(R.id.add_notes_layout_d);
        transactionId = getActivity().getIntent().getStringExtra("transactionid");

    }


    /**
     * Setup the Step Details, PlanPoint details and Add recyclerview
     *
     * @param stepList         list of Steps
     * @param position         Current Step position
     * @param buildDescription Build title
     */
    public void setData(List<Step> stepList,
                        int position, String buildDescription) {
        // position must be a valid index into stepList. Each call builds and starts a new
        // presenter for the chosen step, which is how alertPositiveHandling switches steps without
        // creating a new fragment.
        buildStepList = stepList;
        buildTitle = buildDescription;
        selectedStepPosition = position;
        currentStep = stepList.get(position);
        stepId = currentStep.getId();
        stepTitle.setText(currentStep.getTitle());
        stepSubTitle.setText(currentStep.getSubTitle());
        int qcCount = currentStep.getQcPointList().size();
        qcCountTv.setText("No. of QC Points | " + qcCount);
        String imageUrl = currentStep.getPictureUrl();
        Glide
                .with(getActivity())
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .into(stepImage);
        // Besides starting the presenter, this flags the host activity that a build step is open
        // and reloads the running counts from the step.
        if (currentStep != null) {
            teslaRepository = Injection.provideTasksRepository(getActivity());
            new BuildStepQcPresenter(currentStep, Injection.provideTasksRepository(getActivity()), this);
            mPresenter.start();
            ((BuildOverViewActivity) getActivity()).isBuildStepOpen = true;
            //check if passcount or failcount is not null.
            if (currentStep.getPassCount() != null)
                passCount = currentStep.getPassCount();
            else
                passCount = 0;
            if (currentStep.getFailCount() != null)
                failCount = currentStep.getFailCount();
            else
                failCount = 0;
        }

    }

    /**
     * setup the recyclerview
     */
    private void setupRecyclerView(@NonNull RecyclerView recycler) {
        // Stack-from-end anchors the rows to the bottom of the list when they do not fill it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setStackFromEnd(true);
        recycler.setLayoutManager(mLayoutManager);
    }

    /**
     * Configure the adapter
     */
    protected void setupRecyclerViewAdapter() {
        // A new adapter replaces any earlier one on every call, so rows from a previous step are
        // not kept.
        buildStepQcPointAdapter = new BuildStepQcPointAdapter(this, getActivity());
        recyclerView.setAdapter(buildStepQcPointAdapter);
    }

    /**
     * Always hides the detail card first, so a new QC point list always shows as a list. An empty
     * list shows the placeholder text instead of the RecyclerView.
     */
    @Override
    public void showStepQcPoints(List<QCPoint> qcPoints) {
        cardView.setVisibility(View.GONE);
        if (!qcPoints.isEmpty()) {
            noQcPointTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupRecyclerView(recyclerView);
            setupRecyclerViewAdapter();
            buildStepQcPointAdapter.addToList(qcPoints, currentStep);
        } else {
            noQcPointTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /*
    *   Opens the fail screen for a failed check item or rod value,
    *   otherwise sends the check list result to the presenter.
    * */
    @Override
    public void callDefectCheckListApi(QCPoint stepPlanPoint, CheckItem checkItem, int status) {
        // status 2 means a fail. A fail with a check item opens the check item fail screen, and a
        // fail without one opens the measurement fail screen. Both read the selection stored by
        // addDefacts rather than the arguments.
        if (checkItem != null && status == 2)
            openQCFailActivity(false);
        else if (status == 2)
            openQCFailActivity(true);
        else {
            // A pass without a check item is a measured value. Its text is turned from
            // number-dot-unit into a display form: 12.0.cm splits into 12, 0, cm and becomes "12
            // cm", while 12.5.cm becomes "12.5 cm".
            if (checkItem == null) {
                String[] separated = userGivenRodLength.split("\\.");
                if (separated[1].equals("0")) {     //drop a zero fraction, e.g. 1.0 is sent as 1
                    userGivenRodLength = separated[0] + " " + separated[2];
                } else {
                    userGivenRodLength = separated[0] + "." + separated[1] + " " + separated[2];
                }
            }
            mPresenter.sendDefectCheckList(stepPlanPoint.getCheckitem(), checkItem, stepPlanPoint, status, userGivenRodLength);
        }
        // Runs on both branches, so the marker is recoloured even when only the fail screen was
        // opened.
        setMarkerColor(stepPlanPoint);
    }

    /**
     * Request code 1 is what onActivityResult checks for. The storage values read from this
     * fragment's own intent are forwarded. The check item branch needs selectedCheckItem to be
     * non-null, and the measurement branch sends the formatted value instead.
     */
    private void openQCFailActivity(boolean isRod) {
        Intent intent = new Intent(getActivity(), QCFailActivity.class);
        intent.putExtra("BuildStatus", true);
        intent.putExtra("QCPointTitle", selectedQcpoint.getTitle());
        intent.putExtra("selectedQcpoint", selectedQcpoint);
        intent.putExtra("bucket", bucketData);
        intent.putExtra("access", accessData);
        intent.putExtra("secret", secretData);
        if (isRod) {
            intent.putExtra("rod", true);
            intent.putExtra("userGivenRodLength", userGivenRodLength);
        } else {
            intent.putExtra("checkItemTitle", selectedCheckItem.getTitle());
            intent.putExtra("selectedCheckItem", selectedCheckItem);
        }
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing before the markers are drawn or when no QC point is selected yet, as on the
     * first onResume.
     */
    private void setMarkerColor(QCPoint qcPoint) {
        if (mQcPointTextViewMap != null && qcPoint != null) {
            if (mQcPointTextViewMap.containsKey(qcPoint.getId())) {
                handleQCPointColor(mQcPointTextViewMap.get(qcPoint.getId()), qcPoint);
            }
        }
    }

    /**
     * Based on multiple conditions we are changing the color of the QCPoint
     *
     * @param txt       TextView
     * @param qcPoint QCPoint
     */
    private void handleQCPointColor(TextView txt, QCPoint qcPoint) {
        // A compliance point (measurement 0) with a check item list takes its colour from the
        // items, and an empty list gives gray. A numerical point (measurement 1) takes green or
        // red from its own state, and any other state gives gray. Any other combination leaves the
        // background as it was.
        if (qcPoint.getCheckitem() != null && qcPoint.getMeasurement() == 0) {
            List<CheckItem> checkitem = qcPoint.getCheckitem();
            if (!checkitem.isEmpty()) {
                checkItemBgHandling(checkitem, txt);
            } else
                setBackgroundForQCPoint(txt, 0);
        } else if (qcPoint.getMeasurement() == 1) {
            if (qcPoint.getState() == 1)
                setBackgroundForQCPoint(txt, 1);
            else if (qcPoint.getState() == 2)
                setBackgroundForQCPoint(txt, 2);
            else
                setBackgroundForQCPoint(txt, 0);
        }
    }

    /**
     * Based on the checkItem tmpStates we are changing the color of the QCPoint
     *
     * @param checkitem checkItem
     * @param txt       TextView
     */
    private void checkItemBgHandling(List<CheckItem> checkitem, TextView txt) {
        // Items are scanned in order. The first one that is untaken (0) or failed (2) decides the
        // colour, so states 1, 0, 2 give gray, not red. Green needs every item at 1: with two
        // items, count reaches 2 on the second. A state outside 0 to 2 is skipped and keeps the
        // marker from ever turning green.
        int i, count = 0;
        for (i = 0; i < checkitem.size(); i++) {
            int state = checkitem.get(i).getTmpState();
            if (state == 2 || state == 0) {
                setBackgroundForQCPoint(txt, state);
                break;
            } else if (state == 1) {
                count++;
                if (count == checkitem.size())
                    setBackgroundForQCPoint(txt, state);
            }
        }
    }


    /**
     * This is method which passes the respective checkitem
     *
     * @param qcPoint        QCPoint
     * @param selectedItem checkItem
     * @see #markPass(QCPoint, CheckItem)
     */
    @Override
    public void passResponse(QCPoint qcPoint, CheckItem selectedItem) {
        // Counts are moved according to the state before this pass: a previous fail gives pass+1
        // and fail−1, an untaken item gives pass+1, and an earlier pass changes nothing. Example:
        // pass 2 and fail 1, then a failed item passes, giving 3 and 0. The counts must change
        // before markPass, which overwrites the state and copies the counts into the step.
        if (selectedItem != null) {
            if (selectedItem.getTmpState() == 2) {
                passCount++;
                failCount--;
            } else if (selectedItem.getTmpState() != 1) {
                passCount++;
            }
            markPass(qcPoint, selectedItem);
        } else {
            if (qcPoint.getState() == 2) {
                passCount++;
                failCount--;
            } else if (qcPoint.getState() != 1) {
                passCount++;
            }
            markPass(qcPoint, selectedItem);
        }
        //show toast after a check item is passed.
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.passed_toast), Toast.LENGTH_SHORT).show();
        setMarkerColor(qcPoint);
        checkCompleteness();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        ((BuildOverViewActivity) getActivity()).setLoadingIndicator(active);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotoLauncherActivity() {
        ((BuildOverViewActivity) getActivity()).gotoLauncherActivity();
    }

    @Override
    public void showListQCPointOnFrame(List<QCPoint> qcPointList) {
        // Clearing the frame also removes the step picture, so the picture is reloaded and added
        // first. The markers are added after it and stack above it. Markers are numbered from 1 in
        // list order.
        mQcPointTextViewMap = new HashMap<>();
        int count = 1;
        frameRLayout.removeAllViews();
        String imageUrl = currentStep.getPictureUrl();
        Glide
                .with(getActivity())
                .load(imageUrl)
                .asBitmap()
                .centerCrop()
                .into(stepImage);
        frameRLayout.addView(stepImage);
        for (QCPoint qcPoint : qcPointList) {
            TextView textView = createTextView(qcPoint, count);
            addViewToFrame(textView, qcPoint.getCoordinateX(), qcPoint.getCoordinateY());
            mQcPointTextViewMap.put(qcPoint.getId(), textView);
            count++;
        }
    }

    @Override
    public void doLogout(String message) {
        ((BuildOverViewActivity) getActivity()).logoutUser(message, teslaRepository);
    }

    @Override
    public void setPresenter(BuildStepQcContract.Presenter presenter) {
        // Rejects a null presenter at once instead of failing later at start().
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Create the TextView with coordinates and add it to view.
     */
    @NonNull
    public TextView createTextView(QCPoint qcPoint, int count) {
        // The marker's colour comes from the QC point's current state via handleQCPointColor, so a
        // redraw shows results already recorded.
        TextView txt = new TextView(getActivity());
        txt.setText(String.valueOf(count));
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        handleQCPointColor(txt, qcPoint);
        return txt;
    }

    // state: 0 = not taken (gray), 1 = pass (green), 2 = fail (red)
    private void setBackgroundForQCPoint(TextView txt, int state) {
        // Any value other than 0, 1 or 2 leaves the background unchanged.
        switch (state) {
            case 0:
                txt.setBackgroundResource(R.drawable.circle_gray);
                break;
            case 1:
                txt.setBackgroundResource(R.drawable.circle_green);
                break;
            case 2:
                txt.setBackgroundResource(R.drawable.circle_red);
                break;

        }
    }

    /**
     * The QC point coordinates are treated as percentages of the picture's layout-param size, and
     * the marker is then centred on that spot. Example: x 50 on a width of 600 gives a margin of
     * 300, minus half the marker width. The 30 by 40 size given to the constructor is replaced at
     * once by the dimension resource.
     */
    private void addViewToFrame(View viewToAttach, float xCoord, float yCoord) {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                30,
                40);
        relativeParams.leftMargin = (int) (xCoord * stepImage.getLayoutParams().width / 100.0F);
        relativeParams.topMargin = (int) (yCoord * stepImage.getLayoutParams().height / 100.0F);
        relativeParams.width = (int) getResources().getDimension(R.dimen.height_30dp);
        relativeParams.height = (int) getResources().getDimension(R.dimen.height_30dp);
        relativeParams.leftMargin -= relativeParams.width / 2;
        relativeParams.topMargin -= relativeParams.height / 2;
        frameRLayout.addView(viewToAttach, relativeParams);
    }

    @Override
    public void openAddNotesScreen(QCPoint qcPoint) {
        // The QC point is handed over through the repository instead of an intent extra.
        // BuildStatus false tells the fail screen that this is the notes flow, and no result is
        // requested, so onActivityResult never sees it.
        teslaRepository.setCurrentQCPoint(qcPoint);
        Intent intent = new Intent(getActivity(), QCFailActivity.class);
        intent.putExtra("BuildStatus", false);
        intent.putExtra("QCPointTitle", qcPoint.getTitle());
        intent.putExtra("bucket", bucketData);
        intent.putExtra("access", accessData);
        intent.putExtra("secret", secretData);
        startActivity(intent);
    }

    @Override
    public void scrollScreen() {
        // Posting to the main thread's queue delays the scroll until the current message has
        // finished, so content changed in the same pass is laid out first.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollviewLayout.smoothScrollBy(0, 400);
            }
        });
    }

    @Override
    public void addDefacts(QCPoint selectedQcpoint, CheckItem selectedCheckItem, String userGivenRodLength, int selectedQcPosition, int status) {
        this.selectedQcpoint = selectedQcpoint;
        this.selectedCheckItem = selectedCheckItem;
        this.userGivenRodLength = userGivenRodLength;
        this.selectedQcPosition = selectedQcPosition;
        if (userGivenRodLength == null && status == 2) {
            if (selectedQcpoint.getQcPointSessionId() == 0)
                mPresenter.getDefectSessionId(selectedQcpoint, selectedCheckItem, status, transactionId);
            else
                openQCFailActivity(false);
        } else if (userGivenRodLength != null || status == 1)
            mPresenter.getDefectSessionId(selectedQcpoint, selectedCheckItem, status, transactionId);
    }

    /**
     * Marks the step complete when its fail and pass counts add up to the total count,
     * and shows the step completed dialog if the selected qc point has passed.
     */
    private void checkCompleteness() {
        // Nothing happens until both counts are set on the step. With a total of 5, pass 3 and
        // fail 2 make the step complete. The dialog is shown here only when the selected point
        // passed. A step finished by a fail gets its dialog from onResume, which runs after
        // onActivityResult when the fail screen closes.
        int totalCount = currentStep.getTotalCount();
        BuildOverViewActivity buildOverViewActivity = (BuildOverViewActivity) getActivity();
        if (currentStep.getFailCount() != null && currentStep.getPassCount() != null) {
            if (totalCount == currentStep.getFailCount() + currentStep.getPassCount()) {
                currentStep.setComplete(true);
                buildOverViewActivity.isStepCompleted = true;
                if (selectedQcpoint.getState() == 1)
                    showCompleteDialog(currentStep);
            } else {
                currentStep.setComplete(false);
                buildOverViewActivity.isStepCompleted = false;
            }
        }
    }

    @Override
    public void onResume() {
        // Recolours the last selected marker when the fail or notes screen closes. The step dialog
        // is shown again for a completed step only while the build itself is not marked complete.
        setMarkerColor(selectedQcpoint);
        if (isFormOpened)
            tabLayout.getTabAt(0).select();
        else if (currentStep != null && !currentStep.isBuildCompleted() && currentStep.isComplete()) {
            showCompleteDialog(currentStep);
        }
        super.onResume();
    }

    /**
     * Shows the dialog (message to user) when all qc points are completed in a step.
     */
    public void showCompleteDialog(final Step stepDetail) {
        // Marks this position done before the user chooses. Review only dismisses the dialog and
        // leaves the user on the step, and a touch outside the dialog does not close it.
        stepStatusMap.put(selectedStepPosition, true);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(stepDetail.getTitle());
        String name = stepDetail.getTitle();
        alertDialog.setMessage(String.format(getResources().getString(R.string.alert_message), name));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.next_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertPositiveHandling(stepDetail);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.review_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Moves on to the next incomplete step, or shows the build completed dialog
     * when every step is done.
     */
    private void alertPositiveHandling(Step stepDetail) {
        // The post-increment makes the loop start at the current step itself, while
        // selectedStepPosition becomes the next index. Example: with 4 steps on step 1, where
        // steps 1 and 2 are complete and step 3 is not, the search stops at 3 and switches to it.
        // If nothing is found, the position stays one past the current step, and reaching the step
        // count means the current step was the last.
        stepStatusHashMap.put(stepDetail.getId(), stepDetail);
        for (int i = selectedStepPosition++; i < buildStepList.size(); i++) {
            if (buildStepList.get(i).getQcPointList().isEmpty()) {
                stepStatusMap.put(i, true);
            } else if (!buildStepList.get(i).isComplete()) {
                selectedStepPosition = i;
                sendStepPosition.sendCurrentStepPosition(stepStatusHashMap, i);
                setData(buildStepList, i, buildTitle);
                break;
            }
        }
        // The current step was the last one and nothing ahead was incomplete, so the search wraps
        // round from the first step, again counting steps without QC points as done. The build is
        // finished only when every position has an entry in stepStatusMap.
        if (selectedStepPosition == buildStepList.size()) {
            for (int j = 0; j < buildStepList.size(); j++) {
                if (buildStepList.get(j).getQcPointList().isEmpty()) {
                    stepStatusMap.put(j, true);
                } else if (!buildStepList.get(j).isComplete()) {
                    sendStepPosition.sendCurrentStepPosition(stepStatusHashMap, j);
                    setData(buildStepList, j, buildTitle);
                    break;
                } else if (stepStatusMap.size() == buildStepList.size()) {
                    completeBuildDialog();
                    setBuildFaild();
                    break;
                }
            }
        } else if (stepStatusMap.size() == buildStepList.size()) {
            completeBuildDialog();
            setBuildFaild();
        }


    }

    /**
     * check the build is Failed or passed once build is completed
     */
    private void setBuildFaild() {
        // Only applies when the current user's getSapPluging() value is positive. A single step
        // with a fail count above zero marks the whole build as failed in the host activity.
        if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
            for (int i = 0; i < buildStepList.size(); i++) {
                if (buildStepList.get(i).getFailCount() != null && buildStepList.get(i).getFailCount() > 0) {
                    ((BuildOverViewActivity) getActivity()).isBuildFailed = true;
                    break;
                }
            }
        }
    }

    /**
     * Shows build completed dialog to user
     */

    private void completeBuildDialog() {
        // Marking the current step's build as completed stops onResume from showing the step
        // dialog again. For a positive getSapPluging() value, Continue returns to the first tab.
        // Otherwise it opens the form if one exists and then finishes the host activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(buildTitle);
        currentStep.setBuildCompleted(true);
        if (teslaRepository.getCurrentUser().getSapPluging() > 0)
            alertDialog.setMessage(getResources().getString(R.string.alert_worklist_msg));
        else
            alertDialog.setMessage(getResources().getString(R.string.alert_build_msg));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.continue_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((BuildOverViewActivity) getActivity()).isBuildCompleted = true;
                if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
                    tabLayout.getTabAt(0).select();
                } else {
                    if (isFormAvailable) {
                        isFormOpened = true;
                        Intent formIntent = new Intent(getActivity(), FormActivity.class);
                        formIntent.putExtra("buildId", buildId);
                        startActivity(formIntent);
                    }
                    getActivity().finish();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /*
    * shows the title & description of every checkitem of the selected qcpoint.
    * */
    @Override
    public void showInstruction(QCPoint qcPoint, int position) {
        // Only the instruction section of the card is shown; the list and the other card sections
        // are hidden. Rows are rebuilt on every call, and the QC point must have a non-null check
        // item list. The title number is 1-based.
        cardView.setVisibility(View.VISIBLE);
        instructionLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        rodLayout.setVisibility(View.GONE);
        checkedItemLayout.setVisibility(View.GONE);
        addDefectsLayout.setVisibility(View.GONE);

        ImageView backArrow = view.findViewById(R.id.back_arrow);
        TextView titleTv = view.findViewById(R.id.qc_title_d);
        titleTv.setText(position + 1 + " | " + qcPoint.getTitle());
        instructionLayout.removeAllViews();


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        for (int i = 0, size = qcPoint.getCheckitem().size(); i < size; i++) {
            View layout = getLayoutInflater().inflate(R.layout.instruction_item, null);
            TextView checkItemTitle = layout.findViewById(R.id.checkItemTitle);
            TextView checkItemDesc = layout.findViewById(R.id.checkitem_description);
            String title = qcPoint.getCheckitem().get(i).getTitle();
            String desc = qcPoint.getCheckitem().get(i).getDescription();
            checkItemTitle.setText(title);
            checkItemDesc.setText("- " + desc);
            instructionLayout.addView(layout);
        }
    }


    /*
    opens qcpoint screen showing the image & description of the selected qcpoint.
     */

    @Override
    public void onItemDetail(QCPoint qcPoint, Step step, int position) {
        // Each time it opens, the card starts on the good picture, zoomed on the point. A
        // compliance point with check items gets pass and fail radios. Anything else gets the
        // value input, with qcPosition -1 to mark that the judgement came from the card.
        cardView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        instructionLayout.setVisibility(View.GONE);

        addDefectsLayout.setVisibility(View.VISIBLE);
        defectContainerLayout = this.view.findViewById(R.id.defect_container_layout_d);
        ImageView backArrow = this.view.findViewById(R.id.back_arrow);
        ImageView leftScrollImg = this.view.findViewById(R.id.left_scroll_img_d);
        mainQcImg = this.view.findViewById(R.id.main_image_d);
        imagStatusImg = this.view.findViewById(R.id.status_img_d);
        ImageView rightScrollImg = this.view.findViewById(R.id.right_scroll_img_d);
        final TextView titleTv = this.view.findViewById(R.id.qc_title_d);
        int position1 = position + 1;
        titleTv.setText(position1 + " | " + qcPoint.getTitle());
        int measurement = qcPoint.getMeasurement(); //0 for compliance, 1 for numerical
        addDefectsLayout.setClickable(false);
        addDefectsLayout.setEnabled(false);
        Glide.with(getActivity())
                .load(step.getPictureUrl())
                .asBitmap()
                .centerCrop()
                .into(mainQcImg);
        // The card opens on the good picture, whichever one the last card was left on.
        isGoodImageAdded = true;
        imagStatusImg.setImageResource(R.drawable.ic_check);
        setZoomedImage(qcPoint.getCoordinateX(), qcPoint.getCoordinateY());
        if (qcPoint.getCheckitem() != null && measurement == 0) {
            rodLayout.setVisibility(View.GONE);
            checkedItemLayout.setVisibility(View.VISIBLE);
            checkItemUiHandling(qcPoint, defectContainerLayout, step);
        } else {
            checkedItemLayout.setVisibility(View.GONE);
            rodLayout.setVisibility(View.VISIBLE);
            addDefectsLayout.setVisibility(View.VISIBLE);
            rodUiHandling(view, qcPoint, -1);
        }

        // Closing the card hides the keyboard. It refreshes the list row only when a judgement
        // changed it; position1 − 1 is the 0-based row.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                KeyboardUtils.hideSoftInput(getActivity());
                if (isQcPointStateChanged) {
                    buildStepQcPointAdapter.refreshStatus(position1 - 1);
                    isQcPointStateChanged = false;
                }
            }
        });
        // Both arrows only flip between the two pictures, so either one switches, and the zoom is
        // applied again after each switch.
        leftScrollImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageScrollHandling(qcPoint, mainQcImg, imagStatusImg);
                setZoomedImage(qcPoint.getCoordinateX(), qcPoint.getCoordinateY());
            }
        });

        rightScrollImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageScrollHandling(qcPoint, mainQcImg, imagStatusImg);
                setZoomedImage(qcPoint.getCoordinateX(), qcPoint.getCoordinateY());
            }
        });
        addDefectsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNotesScreen(qcPoint);
            }
        });
        mainQcImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomImageDialog(qcPoint, position1);
            }
        });
    }

    /**
     * Scales the picture 2× about the given point through the image matrix.
     */
    private void setZoomedImage(float pivotX, float pivotY) {
        Matrix matrix = new Matrix();
        matrix.postScale(2, 2, pivotX, pivotY);
        mainQcImg.setImageMatrix(matrix);
    }

    /**
     * handle the UI of the component of the rod (value),
     * when it is in expanded state from qcpoint recyclerview
     */
    private void rodUiHandling(View view, QCPoint qcPoint, int qcPosition) {
        // Add notes is enabled only for a point that has already passed. A previous entry is
        // filled back in, and an empty field is shown when there is none.
        TextView thresoldTv = view.findViewById(R.id.rod_length_d);
        rodEditext = view.findViewById(R.id.rod_edittext_d);
        TextView unitTv = view.findViewById(R.id.unitValue_d);
        TextView submitTv = view.findViewById(R.id.rod_submit_d);

        rodEditext.setClickable(true);
        rodEditext.setEnabled(true);
        submitTv.setClickable(true);
        submitTv.setEnabled(true);
        if (qcPoint.getState() == 1) {
            addDefectsLayout.setClickable(true);
            addDefectsLayout.setEnabled(true);
        } else {
            addDefectsLayout.setClickable(false);
            addDefectsLayout.setEnabled(false);
        }

        if (qcPoint.getUserInput() != null) {
            rodEditext.setText(qcPoint.getUserInput());
        } else {
            rodEditext.setText("");
        }
        unitTv.setText(qcPoint.getUnit());

        // String.valueOf of a double always contains a dot, so a range of 10.0 is shown as 10
        // while 10.5 is kept as is.
        String minRange_lenght = String.valueOf(qcPoint.getPassMinRange());
        String[] separated_first = minRange_lenght.split("\\.");
        if (separated_first[1].equals("0")) {     //a min range of 1.0 is displayed as 1
            minRange_lenght = separated_first[0];
        }

        String maxRange_length = String.valueOf(qcPoint.getPassMaxRange());
        String[] separated = maxRange_length.split("\\.");
        if (separated[1].equals("0")) {     //a max range of 1.0 is displayed as 1
            maxRange_length = separated[0];
        }

        thresoldTv.setText(getActivity().getResources().getString(R.string
                .thresold_text) + minRange_lenght + " - " + maxRange_length + " " + qcPoint.getUnit());
        submitTv.setText(getActivity().getResources().getString(R.string
                .submit_text));

        rodEditext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rodEditext.setCursorVisible(true);
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the entry before checking it and passes on this card's qcPosition, which
                // is -1 when it was opened from onItemDetail.
                String rodLength = rodEditext.getText().toString().trim();
                rodDefectHandling(qcPoint, currentStep, rodLength, qcPosition);
                rodEditext.setCursorVisible(false);
            }
        });
    }

    /**
     * handle the UI of the components of the checkitem (value) when it is in expanded state from qcpoint recyclerview.
     *
     * @param selectedQcpoint selected qcpoint .
     * @param container       container layout .
     */
    private void checkItemUiHandling(final QCPoint selectedQcpoint, LinearLayout container, final Step currentStep) {
        // Rows are rebuilt from scratch each time, so calling it again after the fail screen
        // restores the radios from the stored item states. finalI fixes the index for each row's
        // listeners.
        container.removeAllViews();
        final List<CheckItem> checkItems = selectedQcpoint.getCheckitem();
        if (checkItems != null) {
            for (int i = 0, size = checkItems.size(); i < size; i++) {
                View layout = getActivity().getLayoutInflater().inflate(R.layout.defect_qc_layout, null);
                TextView checkItemTitle = layout.findViewById(R.id.defect_name);
                checkItemTitle.setText(checkItems.get(i).getTitle());
                final RadioButton passRb = layout.findViewById(R.id.pass_rb);
                final RadioButton failRb = layout.findViewById(R.id.fail_rb);
                setPassFailState(i, selectedQcpoint, passRb, failRb);
                final int finalI = i;
                passRb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When offline, the tapped radio is unchecked again and nothing is
                        // recorded. Otherwise the pass or the fail goes through addDefacts with
                        // row -1.
                        if (NetworkUtils.isNetworkConnected(getContext())) {
                            isQcPointStateChanged = true;
                            passCheckItemHandling(selectedQcpoint, checkItems.get(finalI), currentStep);
                        } else {
                            passRb.setChecked(false);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                failRb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkConnected(getActivity()))
                            addDefacts(selectedQcpoint, checkItems.get(finalI), null, -1, 2);
                        else {
                            failRb.setChecked(false);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                container.addView(layout);
            }
        }
    }

    private void setPassFailState(int position, QCPoint selectedQcpoint, RadioButton passRb, RadioButton failRb) {
        // An untaken item (0) leaves both radios unchecked. Any passed item enables add notes for
        // the whole point.
        int state = selectedQcpoint.getCheckitem().get(position).getTmpState();
        if (state == 1) {
            passRb.setChecked(true);
            addDefectsLayout.setClickable(true);
            addDefectsLayout.setEnabled(true);
        } else if (state == 2) {
            failRb.setChecked(true);
        }
    }


    @Override
    public void passCheckItemHandling(QCPoint stepPlanPoint, CheckItem checkItem, Step currentStep) {
        // A check item pass carries no measured value and row -1, which makes addDefacts ask the
        // presenter for a defect session.
        addDefacts(stepPlanPoint, checkItem, null, -1, 1);
    }

    /**
     * A check item keeps its pass as tmpState 1, while a measured value stores the raw entry as
     * the point's user input. The point itself is set to passed either way, but a compliance
     * marker's colour still comes from its items.
     */
    private void markPass(QCPoint qcPoint, CheckItem selectedItem) {
        if (selectedItem != null)
            selectedItem.setTmpState(1);
        else {
            qcPoint.setUserInput(rodLength);
            qcPoint.setPassClicked(true);
        }
        qcPoint.setState(1);
        qcPoint.setPassClicked(true);
        currentStep.setPassCount(passCount);
        currentStep.setFailCount(failCount);
        addDefectsLayout.setClickable(true);
        addDefectsLayout.setEnabled(true);
    }

    @Override
    public void failCheckItemHandling(QCPoint qcPoint, CheckItem checkItem, Step currentStep) {
        // Counts follow the item's previous state: a pass turning to fail gives pass−1 and fail+1,
        // a repeat fail changes nothing, and an untaken item gives fail+1. Example: pass 3 and
        // fail 0, then a passed item fails, giving 2 and 1.
        if (checkItem.getTmpState() == 1) {
            passCount--;
            failCount++;
            markFail(qcPoint, checkItem);
        } else if (checkItem.getTmpState() == 2) {
            markFail(qcPoint, checkItem);
        } else {
            failCount++;
            markFail(qcPoint, checkItem);
        }
    }

    private void markFail(QCPoint qcPoint, CheckItem checkItem) {
        checkItem.setTmpState(2);
        qcPoint.setState(2);
        currentStep.setFailCount(failCount);
        currentStep.setPassCount(passCount);
    }

    @Override
    public void rodDefectHandling(QCPoint qcPoint, Step currentStep, String rodValue, int qcPosition) {
        // An empty entry does nothing but hide the keyboard. A value that will not parse shows a
        // toast and records nothing, yet still raises the changed flag. Both range ends count as a
        // pass: with a range of 10 to 20, 20 passes and 20.1 fails. The value is rebuilt from the
        // parsed double, so an entry of 12 becomes 12.0.cm.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            try {
                if (rodValue.length() > 0) {
                    isQcPointStateChanged = true;
                    double passRod = Double.parseDouble(rodValue);
                    rodLength = rodValue;
                    double maxRange = qcPoint.getPassMaxRange();
                    double minRange = qcPoint.getPassMinRange();
                    String rodWithUnit = passRod + "." + qcPoint.getUnit();
                    if ((passRod >= minRange) && (passRod <= maxRange)) {
                        addDefacts(qcPoint, null, rodWithUnit, qcPosition, 1);
                    } else {
                        addDefacts(qcPoint, null, rodWithUnit, qcPosition, 2);
                    }
                }
            } catch (NumberFormatException ex) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_num_text), Toast.LENGTH_SHORT).show();
            }
            KeyboardUtils.hideSoftInput(getActivity());
        } else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void imageScrollHandling(QCPoint qcPoint, ImageView imageView, ImageView statusImage) {
        // Switches away from whichever picture is showing. When the step has no bad picture URL,
        // the image is cleared and a gray background is shown instead. The status icon follows the
        // picture.
        if (!isGoodImageAdded) {
            String imageUrl = currentStep.getPictureUrl();
            Glide
                    .with(getActivity())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .into(imageView);
            statusImage.setImageResource(R.drawable.ic_check);
        } else {
            String badImageUrl = currentStep.getBadPictureUrl();
            if (badImageUrl != null) {
                Glide
                        .with(getActivity())
                        .load(badImageUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(imageView);
            } else {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(R.color.color_787878);
            }
            statusImage.setImageResource(R.drawable.ic_expand_close);
        }
        isGoodImageAdded = !isGoodImageAdded;
    }

    @Override
    public void zoomImageDialog(QCPoint qcPoint, int pos) {
        // Zooms whichever picture the card currently shows.
        String url = isGoodImageAdded ? currentStep.getPictureUrl() : currentStep.getBadPictureUrl();
        ZoomImageDialog zoomImageDilog = new ZoomImageDialog(getActivity(), qcPoint, url, pos);
        zoomImageDilog.show();
    }

    /*
    *   Handles the result of the fail screen opened for a check item or a rod value.
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the fail screen, is handled. FailStatus tells whether the user
        // confirmed the fail, and isRodCheck tells whether it was a measured value.
        if (requestCode == 1) {
            boolean failStatus = data.getBooleanExtra("FailStatus", false);
            boolean isRodCheck = data.getBooleanExtra("isRodCheck", false);
            if (failStatus)
                failStatusHandling(isRodCheck);
            else
                unFailStatusHandling(isRodCheck);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void unFailStatusHandling(boolean isRod) {
        // The fail was not confirmed, so the view goes back to the stored state: the list row is
        // refreshed, the check item radios are rebuilt, or the value field is cleared for a
        // card-opened measurement.
        if (!isRod) {
            if (selectedQcPosition >= 0)//coz it lies on range of 0 - n.
                buildStepQcPointAdapter.refreshStatus(selectedQcPosition);
            else if (selectedQcPosition < 0)
                checkItemUiHandling(selectedQcpoint, defectContainerLayout, currentStep);
        } else {
            if (selectedQcPosition >= 0)//coz it lies on range of 0 - n.
                buildStepQcPointAdapter.refreshStatus(selectedQcPosition);
            else
                rodEditext.setText("");
        }

    }

    private void failStatusHandling(boolean isRod) {
        // A confirmed check item fail updates the counts through failCheckItemHandling and then
        // redraws the list row or the card.
        if (!isRod) {
            isQcPointStateChanged = true;
            failCheckItemHandling(selectedQcpoint, selectedCheckItem, currentStep);
            if (selectedQcPosition >= 0)//coz it lies on range of 0 - n.
                buildStepQcPointAdapter.refreshStatus(selectedQcPosition);
            else
                checkItemUiHandling(selectedQcpoint, defectContainerLayout, currentStep);

        } else {
            // A measured value is counted like a check item, from the point's previous state. A
            // pass turning to fail gives pass−1 and fail+1, a repeat fail changes nothing, and an
            // untaken point gives fail+1.
            if (selectedQcpoint.getState() == 1) {
                passCount--;
                failCount++;
            } else if (selectedQcpoint.getState() == 2) {
            } else {
                failCount++;
            }
            selectedQcpoint.setState(2);
            selectedQcpoint.setUserInput(rodLength);
            currentStep.setFailCount(failCount);
            currentStep.setPassCount(passCount);
            addDefectsLayout.setClickable(false); //as rod input is in fail state so user cannot add notes
            addDefectsLayout.setEnabled(false);
        }
        // Runs for both kinds of fail. Because the point is now failed, checkCompleteness can mark
        // the step complete but does not show the dialog here.
        checkCompleteness();
    }

}
