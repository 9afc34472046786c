/*
 * Shows the steps of a build as rows, each with a title, an image loaded by Glide, pass and fail
 * counts, and a completed marker. The counts come from a separate map keyed by step id, which
 * updateStepUI supplies. Rows without an entry, or every row while the map is null, show blank
 * circles. A tap passes the step and its position to Callback. When row 0 binds, a posted task
 * starts a showcase sequence over the SAP layout (for SAP users), the title and the status area.
 * Two adapter-wide flags, shared by every holder, decide whether the sequence runs and whether it
 * is marked single-use.
 */
package place.where.tesla.ui.builddescription;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.data.source.local.model.Step;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class BuildOverviewStepsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<Step> buildSteps;
    private Callback mCallback;
    /**
     * Null until updateStepUI is called; steps whose id is not a key are drawn with blank pass,
     * fail and completed markers.
     */
    Map<Long,Step> stepStatusHashMap;
    Activity activity;
    /**
     * Set once a tutorial has been started, and cleared only by notifyDataChangeTutorial, so
     * rebinding row 0 does not start another sequence.
     */
    boolean isTutorialExcuted = false;
    boolean isSapUser;
    LinearLayout sapLayout;

    public BuildOverviewStepsAdapter(Callback callback, Activity activity, boolean
            isSapUser,LinearLayout sapLayout) {
        buildSteps = new ArrayList<>();
        this.activity=activity;
        mCallback = callback;
        // The layout is kept only for SAP users; otherwise isSapUser stays false and sapLayout
        // stays null, and addTutorial never highlights it.
        if (isSapUser){
            this.isSapUser= isSapUser;
            this.sapLayout = sapLayout;
        }
    }

    /**
     * With shouldRefresh false the steps are appended: 3 rows plus 2 new steps gives 5 rows, while
     * true gives 2.
     */
    public void addBuildSteps(List<Step> steps, boolean shouldRefresh) {
        if (shouldRefresh) {
            buildSteps.clear();
        }
        this.buildSteps.addAll(steps);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.overview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);

    }
    /**
     * Clearing the flag and rebinding every row lets the next bind of row 0 start the tutorial
     * again, this time as a repeat.
     */
    public void notifyDataChangeTutorial(){
        isTutorialExcuted =false;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return buildSteps.size();
    }

    /**
     * True until the first tutorial runs; it decides whether the sequence gets its single-use id.
     */
    boolean isFirstTime=true;
    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.step_image)
        ImageView mImgStep;
        @BindView(R.id.step_title)
        TextView mTvwStepTitle;
        @BindView(R.id.pass_circle)
        TextView passCircleTv;
        @BindView(R.id.status_layout)
        LinearLayout statusLayout;
        @BindView(R.id.fail_circle)
        TextView failCircleTv;
        @BindView(R.id.completed_rectangle)
        TextView completedTv;
        @BindView(R.id.root_view)
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(final int position) {
            super.onBind(position);
            // The step and position are read at bind time, and the click listener is replaced on
            // each bind, so a recycled holder reports its current row.
            final Step buildStep  = buildSteps.get(position);

            initialSetUpData(buildStep);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onStepItemClick(buildStep,position);
                }
            });

            // Called for every row, but only row 0 can start the tutorial.
            showTutorial(position);

        }


        public void showTutorial(final int pos){

            // Posting defers the check until after the current binding pass, so the views the
            // sequence highlights have already been laid out.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // On the first bind of row 0 with a non-empty list, the sequence runs with
                    // isRepeat false and isFirstTime flips. After notifyDataChangeTutorial, the
                    // next run passes true.
                    if(!buildSteps.isEmpty()&&pos == 0 &&!isTutorialExcuted){
                        if(isFirstTime) {
                            addTutorial(false);
                            isFirstTime = !isFirstTime;
                        }else {
                            addTutorial(true);
                        }
                        isTutorialExcuted = true;
                    }
                }
            });

        }


        public void addTutorial(boolean isRepeat){

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500); // half second between each showcase view
            config.setMaskColor(ContextCompat.getColor(activity,R.color
                    .color_335075));
            config.setDismissTextStyle(Typeface.defaultFromStyle(Typeface.BOLD));

            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);

            if (!isRepeat)
            sequence.singleUse(activity.getString(R.string.build_overview_id)); // provide a unique ID used to ensure it is only shown once

            sequence.setConfig(config);

            // For SAP users the SAP layout is highlighted first, then the title, then the status
            // area.
            if (isSapUser){
                sequence.addSequenceItem(sapLayout, activity.getResources()
                        .getString(R.string.sap_status_tutorial), activity
                        .getResources().getString(R.string.got_it));
            }


            sequence.addSequenceItem(mTvwStepTitle, activity.getResources()
                    .getString(R.string.overview_item_title), activity.getResources()
                    .getString(R.string.got_it));

            sequence.addSequenceItem(statusLayout,activity.getResources().getString(R.string
                    .overview_status),activity.getResources().getString(R.string.got_it));

            sequence.start();
        }

        @Override
        protected void clear() {

        }

        private void initialSetUpData(Step buildStep) {
            mTvwStepTitle.setText(buildStep.getTitle());
            // Glide shows the ellipse placeholder until the picture loads, then center-crops it
            // into the image view.
            Glide.with(itemView.getContext())
                    .load(buildStep.getPictureUrl())
                    .asBitmap()
                    .placeholder(R.drawable.ellipse)
                    .centerCrop()
                    .into(mImgStep);
            setStepCompleteness(buildStep);
        }

        private void setStepCompleteness(Step buildStep) {
            long stepId = buildStep.getId();
            // If there is no map, or the step's id is not in it, the row is reset to blank
            // markers. Otherwise the counts are shown, and the completed marker uses
            // complete_status when the step is complete and rectangle_shape when it is not.
            if(stepStatusHashMap!=null) {
                if (stepStatusHashMap.containsKey(stepId)) {
                    Step step = stepStatusHashMap.get(stepId);
                    setPassFailCount(step);
                    if(step.isComplete()) {
                        completedTv.setBackgroundResource(R.drawable.complete_status);
                    }
                    else {
                        completedTv.setBackgroundResource(R.drawable.rectangle_shape);
                    }
                } else {
                    initialStepBackground();
                }
            }else{
                initialStepBackground();
            }
        }

        /**
         * Each count is handled on its own: with pass 3 and fail null, the pass view shows "3"
         * with no background and the fail view shows an empty circle.
         */
        private void setPassFailCount(Step step) {
            // A null count shows that circle blank, as for a step not yet judged.
            if(step.getPassCount()!=null){
                passCircleTv.setText(String.valueOf(step.getPassCount()));
                passCircleTv.setBackground(null);
            }else{
                passCircleTv.setText("");
                passCircleTv.setBackgroundResource(R.drawable.circle);
            }
            if(step.getFailCount()!=null){
                failCircleTv.setText(String.valueOf(step.getFailCount()));
                failCircleTv.setBackground(null);
            }else{
                failCircleTv.setText("");
                failCircleTv.setBackgroundResource(R.drawable.circle);
            }
        }

        /**
         * Holders are reused across rows, so all three markers are reset, or a row would keep a
         * previous row's counts. This is also the only place the completed text is cleared.
         */
        private void initialStepBackground(){
            passCircleTv.setText("");
            failCircleTv.setText("");
            completedTv.setText("");
            passCircleTv.setBackgroundResource(R.drawable.circle);
            failCircleTv.setBackgroundResource(R.drawable.circle);
            completedTv.setBackgroundResource(R.drawable.rectangle_shape);
        }
    }

    /**
     * The new map replaces the old one, not merged with it, and every row is rebound to pick up
     * the new status.
     */
    public void updateStepUI(Map<Long, Step> stepStatusHashMap) {
        this.stepStatusHashMap = stepStatusHashMap;
        notifyDataSetChanged();
    }


    public interface Callback {
        void onStepItemClick(Step step,int position);
    }
}
