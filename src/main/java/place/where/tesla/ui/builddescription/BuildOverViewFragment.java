/*
 * Shows a build's header and its step list. The header holds the title, subtitle, step and QC
 * counts, and an image loaded with Glide from the build JSON. The presenter is built in
 * onCreateView, registers itself through setPresenter, and is started there and again in onStart.
 * It answers through the View callbacks such as showBuildSteps. When getSapPluging() is above 0,
 * accept, reject and cancel buttons either send a status through sendSapStatus or open a note
 * screen. Otherwise a settings button fetches the assembly list. Tapping a step switches the host
 * to the steps tab. The host later calls updateQCStatus to recompute completion and redraw the
 * list.
 */
package place.where.tesla.ui.builddescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.ui.form.FormActivity;
import place.where.tesla.ui.sapnote.SapNoteActivity;
import place.where.tesla.util.NetworkUtils;

public class BuildOverViewFragment extends Fragment implements  BuildOverviewContract.View,
                 BuildOverviewStepsAdapter.Callback {
    /**
     * These are keys read from the build JSON given to showBuildSteps. BUILD_ID is also the intent
     * extra key for the build id.
     */
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";
    private static final String NUMBEROFSTEP = "NumberOfStep";
    private static final String NUMBEROFQCPOINT = "numberOfQcpoint";
    private static final String EXCEPTION = "exception";
    private static final String BUILD_ID = "buildId";
    private BuildOverviewStepsAdapter mBuildStepsAdapter;
    ImageView stepImage;
    TextView stepTitle;
    TextView stepSubTitle;
    TextView stepCountTv;
    TextView qcCountTv;
    TextView buildAreaTv;
    RecyclerView stepRecyler;
    TextView mcSettingsTv;
    LinearLayout sapLayout;
    TextView acceptTv;
    TextView rejectTv;
    TextView cancelTv;
    private BuildOverviewContract.Presenter mPresenter;
    TeslaRepository teslaRepository;
    long buildId;
    String buildTitle, appSession;
    View view;
    TabLayout tabLayout;
    /**
     * The host activity, cast in onAttach, through which the step list reaches the steps page.
     */
    SendParameter sendParameter;
    Step selectedStep;
    int selectedPosition;
    /**
     * Maps step id to the step holding its latest counts. updateQCStatus swaps it for the host's
     * map and passes it to the adapter.
     */
    Map<Long, Step> stepStatusHashMap = new HashMap<>();
    List<Step> buildStepList;
    /**
     * These four flags gate openNewScreen. isBuildComplete comes from the host, isNoteOpenable
     * from is_acceptance_worklist, isFailOccur from a completed build with a failed step, and
     * isFormAvailable from an intent extra.
     */
    boolean isBuildComplete, isNoteOpenable, isFormAvailable, isFailOccur;
    /**
     * sapStatus keeps the last button code so sapSuccessResponse knows which action succeeded.
     */
    String transactionId=null, sapStatus;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
                // If the host does not implement SendParameter, the cast fails and is rethrown
                // with the interface_cast_ex message.
                sendParameter = (SendParameter)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getResources()
                    .getString(R.string.interface_cast_ex));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.build_overview_fragment, container, false);
        // This must come before the presenter is built, because it reads buildId and transactionId
        // from the intent and the constructor needs them.
        setInitialise(view);
        teslaRepository = Injection.provideTasksRepository(getActivity());
        // the presenter registers itself through setPresenter
        new BuildOverviewPresenter(buildId,teslaRepository,this,transactionId);
        // start is also called in onStart, which follows onCreateView, so on first display it runs
        // twice.
        mPresenter.start();
        buildTitle = getActivity().getIntent().getStringExtra("buildTitle");
        setupRecyclerView(stepRecyler);
        setupRecyclerViewAdapter();
        // A getSapPluging() value above 0 selects the accept, reject and cancel row instead of the
        // settings button. The same test appears in onResume, setupRecyclerViewAdapter and
        // updateQCStatus.
        if(teslaRepository.getCurrentUser().getSapPluging()>0)
        {
            sapLayout.setVisibility(View.VISIBLE);
            mcSettingsTv.setVisibility(View.GONE);
        }
        else
        {
            sapLayout.setVisibility(View.GONE);
            mcSettingsTv.setVisibility(View.VISIBLE);
        }
        mcSettingsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAssemblyListApi();
            }
        });
        acceptTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             openNewScreen("A");
            }
        });
        rejectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewScreen("R");
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewScreen("C");
            }
        });
        return view;
    }

       private  void openNewScreen(String status)
      {
          sapStatus=status;
          // Cancel always passes the first test. Accept needs a completed build, and reject needs
          // a completed build with a failure. For example, with a build complete and no failures,
          // A passes, R is dropped silently, and C passes.
          if((isBuildComplete||status.equals("C"))&&(isFailOccur || !status.equals("R")))
          {
              // Without an acceptance worklist, accept and reject send their status at once.
              // Cancel always opens the note screen, and so do accept and reject when the worklist
              // is present.
              if(!isNoteOpenable&&!status.equals("C"))
                  callSapStatusApi(status);
              else
            {
                Intent intent=new Intent(getActivity(), SapNoteActivity.class);
                intent.putExtra("status",status);
                intent.putExtra("transactionId",transactionId);
                intent.putExtra("buildId",buildId);
                intent.putExtra("isFormAvailable",isFormAvailable);
                intent.putExtra("appSession",appSession);
                startActivity(intent);
            }

          }
      }
   @Override
    public void onResume() {
        // The buttons are recoloured each time the fragment resumes, so a return from the steps or
        // note screens shows the current build state.
        if(teslaRepository.getCurrentUser().getSapPluging()>0)
          acceptRejectHandling();
        super.onResume();

    }

    public void acceptRejectHandling()
    {
        // The cast assumes the host is BuildOverViewActivity.
        BuildOverViewActivity buildOverViewActivity=(BuildOverViewActivity)getActivity();
        isBuildComplete=buildOverViewActivity.isBuildCompleted;
        boolean isFailedStep=buildOverViewActivity.isBuildFailed;
        // If the build is not complete, nothing changes, and colours and isFailOccur keep their
        // earlier values.
        if(isBuildComplete)
        {
            if(isFailedStep)
            {
                // Reject is lit only when a step failed. Otherwise it is dimmed and isFailOccur is
                // false, which makes openNewScreen ignore reject.
                rejectTv.setBackgroundColor(ContextCompat.getColor(getActivity() , R.color.color_00bcd4));
                isFailOccur=true;
            }
            else
            {
                rejectTv.setBackgroundColor(ContextCompat.getColor(getActivity() , R.color.color_80424242));
                isFailOccur=false;
            }
            acceptTv.setBackgroundColor(ContextCompat.getColor(getActivity() , R.color.color_00bcd4));
        }}

    private void callSapStatusApi(String status)
    {
        if(NetworkUtils.isNetworkConnected(getActivity())){
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were set. qc_point is always 0 here.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("app_session",appSession);
                jsonObject.put("user",teslaRepository.getCurrentUser().getId());
                jsonObject.put("status",status);
                jsonObject.put("transactionid",transactionId);
                jsonObject.put("qc_point",0);
            }
            catch(JSONException ex) {
                Log.d(EXCEPTION,ex.getMessage());
            }
            mPresenter.sendSapStatus(jsonObject);
        }
        else{
            Toast.makeText(getActivity(),getResources().getString(R.string.error_network),Toast.LENGTH_SHORT).show();
        }
    }

    private void callAssemblyListApi()
    {
        if(NetworkUtils.isNetworkConnected(getActivity())){
            mPresenter.getAssemblyList(buildId);
        }
        else{
            Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.error_network),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
    }

    private void setInitialise(View view) {
        // The tab layout belongs to the host activity, not to this fragment's view, so it is
        // looked up on the activity.
        tabLayout = getActivity().findViewById(R.id.tabs);
        stepImage = view.findViewById(R.id.step_image);
        stepTitle = view.findViewById(R.id.step_name);
        stepSubTitle = view.findViewById(R.id.step_sub_title);
        stepCountTv = view.findViewById(R.id.count_step);
        qcCountTv = view.findViewById(R.id.count_qc);
        buildAreaTv = view.findViewById(R.id.build_area);
        stepRecyler = view.findViewById(R.id.step_recycler);
        mcSettingsTv = view.findViewById(R.id.mc_setting);
        sapLayout = view.findViewById(R.id.sap_layout);
        acceptTv = view.findViewById(R.id.accept);
        rejectTv = view.findViewById(R.id.reject);
        cancelTv = view.findViewById(R.id.cancel);
        // buildId is 0 when the intent has no buildId extra.
        buildId= getActivity().getIntent().getLongExtra(BUILD_ID,0);
        transactionId= getActivity().getIntent().getStringExtra("transactionid");
        appSession= getActivity().getIntent().getStringExtra("appSession");
        isFormAvailable= getActivity().getIntent().getBooleanExtra("isFormAvailable",false);
    }

    private void setupRecyclerView(RecyclerView stepRecyler) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stepRecyler.setLayoutManager(linearLayoutManager);
    }

    protected void setupRecyclerViewAdapter() {
        // Only in getSapPluging() mode does the adapter get the row of buttons.
        if(teslaRepository.getCurrentUser().getSapPluging()>0)
            mBuildStepsAdapter = new BuildOverviewStepsAdapter(this,getActivity(),true,sapLayout);
        else
            mBuildStepsAdapter = new BuildOverviewStepsAdapter(this,getActivity(),false,null);
        stepRecyler.setAdapter(mBuildStepsAdapter);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
         ((BuildOverViewActivity)getActivity()).setLoadingIndicator(active);
    }

    @Override
    public void showBuildSteps(List<Step> stepList, String json) {
        this.buildStepList=stepList;
        // The adapter is filled before the header is parsed, so the list shows even when the JSON
        // is null or malformed.
        mBuildStepsAdapter.addBuildSteps(stepList, true);
        setData(json);
    }

    private void setData(String json) {
            // A null json leaves the header views as they were.
            if(json!=null)
            {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    setTitleSubtitle(jsonObject);
                    setCountStepQcPoint(jsonObject);
                    // The image is fetched as a bitmap and centre-cropped into stepImage. A
                    // missing url keeps the old image.
                    if(jsonObject.has("url")) {
                        String url = jsonObject.getString("url");

                       Glide.with(getActivity())
                                .load(url)
                                .asBitmap()
                                .centerCrop()
                                .into(stepImage);
                    }

                    // A value above 0 makes accept and reject open the note screen. A missing key
                    // or 0 makes them send the status directly.
                    if(jsonObject.has("is_acceptance_worklist")&&jsonObject.getInt("is_acceptance_worklist")>0)
                        isNoteOpenable=true;
                    else
                        isNoteOpenable=false;

                }
                catch(JSONException ex) {
                    Log.d(EXCEPTION,ex.getMessage());
                }
            }

    }

    private void setCountStepQcPoint(JSONObject jsonObject) {
        try {
            if(jsonObject.has(NUMBEROFSTEP))
            {
                // The label is followed by the number, for example the no_of_steps_text resource
                // then 5. A count of 0 or less hides the view, and a missing key leaves its
                // visibility alone.
                if (jsonObject.getLong(NUMBEROFSTEP) > 0) {
                    stepCountTv.setVisibility(View.VISIBLE);
                    stepCountTv.setText(getActivity().getResources().getString(R.string.no_of_steps_text)+jsonObject.getLong(NUMBEROFSTEP));
                } else
                    stepCountTv.setVisibility(View.GONE);
            }
            if(jsonObject.has(NUMBEROFQCPOINT))
            {
                if (jsonObject.getLong(NUMBEROFQCPOINT) > 0) {
                    qcCountTv.setVisibility(View.VISIBLE);
                    qcCountTv.setText(getActivity().getResources().getString(R.string.no_of_qc_point_text)+jsonObject.getLong(NUMBEROFQCPOINT));
                } else
                    qcCountTv.setVisibility(View.GONE);
            }
        }
        catch(JSONException ex) {
            Log.d(EXCEPTION,ex.getMessage());
        }

    }

    private void setTitleSubtitle(JSONObject jsonObject) {
        try {
             // A title that is present and not empty also replaces buildTitle. That value is later
             // sent to the assembly screen and the steps page.
             if(jsonObject.has(TITLE)&&(jsonObject.getString(TITLE)!=null&&!jsonObject.getString(TITLE).equals(""))) {
                 stepTitle.setVisibility(View.VISIBLE);
                 buildTitle=jsonObject.getString(TITLE);
                 stepTitle.setText(buildTitle);
             }
             else
                 stepTitle.setVisibility(View.GONE);

            if(jsonObject.has(SUBTITLE)&&(jsonObject.getString(SUBTITLE)!=null&&!jsonObject.getString(SUBTITLE).equals(""))) {
                stepSubTitle.setVisibility(View.VISIBLE);
                stepSubTitle.setText(jsonObject.getString(SUBTITLE));
            }
            else
                stepSubTitle.setVisibility(View.GONE);
        }
        catch(JSONException ex) {
            Log.d(EXCEPTION,ex.getMessage());
        }
    }

    @Override
    public void showNoStep() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.qcstep_not_found_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotoLauncherActivity() {
        ((BuildOverViewActivity)getActivity()).gotoLauncherActivity();
    }

    @Override
    public void openAssemblyPage(JSONObject jsonObject) {
    try {
            // The assembly screen opens only when result is a non-empty array and gets the whole
            // response as a string. An empty or missing array shows a toast.
            if(jsonObject.has("result")&&jsonObject.getJSONArray("result").length()>0) {
                Intent intent=new Intent(getActivity(),AssemblyActivity.class);
                intent.putExtra("buildTitle",buildTitle);
                intent.putExtra("response",jsonObject.toString());
                startActivity(intent);
            }
            else
                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.assembley_not_found),Toast.LENGTH_SHORT).show();
        }
        catch (JSONException ex) {
         Log.d(EXCEPTION,ex.getMessage());
    }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void doLogout(String message) {
            ((BuildOverViewActivity) getActivity()).logoutUser(message,teslaRepository);
    }

    @Override
    public void sapSuccessResponse() {
        // After a successful status, the form opens only for A or R when a form is available. The
        // activity finishes in every case, so a cancel just closes.
        if(isFormAvailable&&(sapStatus.equals("A")||sapStatus.equals("R"))) {
            Intent intent = new Intent(getActivity(), FormActivity.class);
            intent.putExtra(BUILD_ID, buildId);
            intent.putExtra("isSapReturn", true);
            intent.putExtra("sapStatus", sapStatus);
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public void setPresenter(BuildOverviewContract.Presenter presenter) {
        // checkNotNull throws a NullPointerException for a null presenter.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onStepItemClick(Step step, int stepPosition) {
        // A step with no QC points only shows a toast and the tab stays put.
        if(!step.getQcPointList().isEmpty())
        {
              // The step and position are stored first, because updateQCStatus falls back to
              // selectedStep when the host has no position.
              this.selectedStep=step;
             this.selectedPosition=stepPosition;
             mPresenter.onStepItemClick(step);
             // Selecting tab 1 in code fires the host's page listener before the steps page gets
             // the data on the next line.
             tabLayout.getTabAt(1).select();
            sendParameter.sendStepResponse(buildStepList, stepPosition, buildTitle);
        }
        else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.qcpoint_not_found_toast), Toast.LENGTH_SHORT).show();
    }

    public void showTutorial()
    {
        this.mBuildStepsAdapter.notifyDataChangeTutorial();
    }

     /**
      * The host calls this whenever tab 0 is selected. It needs either a non-null position or an
      * earlier step tap, because otherwise selectedStep is null.
      */
     public void updateQCStatus(Integer stepPosition, Map<Long, Step> stepStatusHashMap)
     {
         // A position from the host picks the step from buildStepList and adopts the host's map.
         if(stepPosition!=null&&this.stepStatusHashMap!=null) {
             selectedStep = this.buildStepList.get(stepPosition);
             this.stepStatusHashMap=stepStatusHashMap;
         }
         Step step = selectedStep;
         int qcCount = step.getTotalCount();
         Long stepId=step.getId();
         // Completion is recomputed only when both counts are set. For example, a total of 4 with
         // 3 passes and 1 fail is complete, while 2 passes and 1 fail is not.
         if(step.getFailCount()!=null&&step.getPassCount()!=null) {
             if(this.stepStatusHashMap!=null)
             this.stepStatusHashMap.put(stepId, step);
             int response_count=step.getFailCount()+ step.getPassCount();
             boolean stepProgress=completeCheck(qcCount,response_count);
             step.setComplete(stepProgress);
         }
             // The adapter is redrawn from the map even when the counts were missing.
             this.mBuildStepsAdapter.updateStepUI(this.stepStatusHashMap);
         if(teslaRepository.getCurrentUser().getSapPluging()>0)
           acceptRejectHandling();

    }

    private boolean completeCheck(int qc_count, int response_count) {
        return qc_count==response_count;
    }

    /**
     * Implemented by the host activity; onAttach checks this by casting.
     */
    interface SendParameter
    {
        public void sendStepResponse(List<Step> stepList, int position, String buildTitle);
    }
}
