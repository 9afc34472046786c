/*
 * Hosts two pages in a pager whose swiping is turned off: an overview of the build at index 0 and
 * its steps at index 1. It passes data between them. The overview fragment hands over the step
 * list through sendStepResponse, which goes to the steps fragment. The steps fragment reports the
 * step status map and current position through sendCurrentStepPosition. The activity keeps these
 * until page 0 is selected again and then pushes them into the overview. Both fragments are found
 * by index in the fragment manager's list, so that order must match the order in
 * initialiseViewPager.
 */
package place.where.tesla.ui.builddescription;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.ui.login.LoginActivity;

public class BuildOverViewActivity extends BaseActivity implements BaseActivity.AppSessionExpireListener,
        BuildOverViewFragment.SendParameter, BuildStepsFragment.SendStepPosition {

    List<Fragment> fragments;
    CustomViewPager viewPager;
    ActionTabAdapter actionTabsAdapter;
    HashMap<Long, Step> stepStatusHashMap;
    Integer currentStepPosition;
    TabLayout tabLayout;
    /**
     * isBuildStepOpen decides whether tab taps get through. isBuildCompleted and isBuildFailed are
     * read by the overview fragment when it colours its accept and reject buttons.
     */
    boolean isBuildStepOpen=false, isBuildCompleted, isStepCompleted, isBuildFailed;
    /**
     * This is the index of the page last selected and starts at 0. Back handling and showTutorial
     * use it to pick the fragment to act on.
     */
    int slidePosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buid_step_activity);
        String buildTitle = getIntent().getStringExtra("buildTitle");
        // The build_steps resource is a format string that receives the buildTitle intent extra.
        String title = String.format(getResources().getString(R.string.build_steps), buildTitle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle(title);
        actionbar.setDisplayHomeAsUpEnabled(true);
        initialiseViewPager();
        TextView tutorialTv = findViewById(R.id.tutorial_tv);
        tutorialTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTutorial();
            }
        });
        // This must come after initialiseViewPager, because the adapter keeps the list that method
        // fills.
        actionTabsAdapter = new ActionTabAdapter(getSupportFragmentManager(), fragments, this);
        viewPager = findViewById(R.id.container);
        // With paging off, pages change only when a tab is selected, either by a tap or in code.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(actionTabsAdapter);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager because it walks the tab views that call creates.
        fragmentOpenStatus();
    }

    private void fragmentOpenStatus() {
        // The first child of the TabLayout is the strip that holds one view per tab. Each tab view
        // gets the same touch filter.
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the tap, so tabs ignore taps while isBuildStepOpen
                    // is false, which is its starting value. Page 1 sets it to true. Page 0 sets
                    // it to true again after the refresh, so taps pass from then on.
                    return !isBuildStepOpen;
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                pageSelectionStatus(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}});
    }

    private void pageSelectionStatus(int position)
    {
        slidePosition=position;
        // Selecting page 0 clears the flag only so the block below runs. The block refreshes the
        // overview with the last reported status and then sets the flag back.
        if(position==0)
            isBuildStepOpen=false;
        else
            isBuildStepOpen=true;

            if(!isBuildStepOpen)
            {
                // currentStepPosition is null until the steps page has reported. updateQCStatus
                // then falls back to the step the overview last stored.
                BuildOverViewFragment buildOverViewFragment = (BuildOverViewFragment) getSupportFragmentManager().getFragments().get(0);
                buildOverViewFragment.updateQCStatus(currentStepPosition,stepStatusHashMap);
                isBuildStepOpen=true;
            }
    }

    private void showTutorial()
    {
        // Index 0 is cast to the overview fragment and index 1 to the steps fragment, matching the
        // pager order.
        List<Fragment> fragments= getSupportFragmentManager().getFragments();
        if(slidePosition==0)
        {
            BuildOverViewFragment buildOverViewFragment = (BuildOverViewFragment) fragments.get(0);
            buildOverViewFragment.showTutorial();
        }
        else {
            BuildStepsFragment buildStepsFragment = (BuildStepsFragment) fragments.get(1);
            buildStepsFragment.showTutorial();
        }
    }

    @Override
    public void setAppSessionExpireListener() {
        // Registers this activity as the base class's session expiry listener.
        appSessionExpireListener = this;
    }

    @Override
    public void gotoLauncherActivity() {
        super.gotoLauncherActivity();
    }

    @Override
    public void onAppSessionExpired() {

    }

    /**
     * Order matters: index 0 is the overview and index 1 is the steps page. This matches
     * getPageTitle and every index lookup in this class.
     */
    private void initialiseViewPager(){
        fragments=new ArrayList<>();
        fragments.add(Fragment.instantiate(this, BuildOverViewFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, BuildStepsFragment.class.getName()));
    }

    /**
     * Lets fragments show or hide the base activity's loading dialog.
     */
    public void setLoadingIndicator(boolean active) {
        if (active) {
            super.showLoadingDialog();
        } else {
            super.hideLoadingDialog();
        }
    }

    @Override
    public void sendStepResponse(List<Step> buildStepList, int selectedPosition, String buildTitle) {
        List<Fragment> fragments= getSupportFragmentManager().getFragments();
        // The steps fragment receives the whole list with the tapped position and the build title.
        BuildStepsFragment buildStepsFragment =(BuildStepsFragment)fragments.get(1);
        buildStepsFragment.setData(buildStepList,selectedPosition,buildTitle);
    }

    @Override
    public void onBackPressed() {
        // On the steps page, back returns to the overview tab, which also triggers the status
        // refresh in pageSelectionStatus. Only on the overview does back leave the activity.
        if(slidePosition==1)
         tabLayout.getTabAt(0).select();
        else
        super.onBackPressed();
    }

    @Override
    public void sendCurrentStepPosition(HashMap<Long, Step> stepStatusHashMap, int currentStepPosition) {
        // Only stored here; it is used when page 0 is next selected.
        this.currentStepPosition=currentStepPosition;
        this.stepStatusHashMap=stepStatusHashMap;
    }

    public void logoutUser(String message, TeslaRepository teslaRepository)
    {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity, so back cannot return
        // to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    @Override
    public void showExpiredDialog() {

    }


    /**
     * Delegates to the steps fragment at index 1 to build the text view for a QC point.
     */
    public TextView createTextView(QCPoint qcPoint, int stepNo) {
        List<Fragment> fragments= getSupportFragmentManager().getFragments();
        BuildStepsFragment buildStepsFragment =(BuildStepsFragment)fragments.get(1);
        return buildStepsFragment.createTextView(qcPoint,stepNo);
    }
}
