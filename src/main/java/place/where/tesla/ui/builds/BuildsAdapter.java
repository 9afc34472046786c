/*
 * Shows a list of Build records in a RecyclerView, one inflated item_build row per build, and
 * reports a tapped row's build through the Callback given to the constructor. addItems fills the
 * adapter's own list and redraws, and each ViewHolder reads that list by position when it is
 * bound. Binding a row also starts an app walkthrough anchored on that row's title. The texts for
 * the walkthrough depend on the current user's SAP plugin count. The adapter flags isFirstTime and
 * isForceUpdate decide, across binds, which force flag the walkthrough gets.
 */
package place.where.tesla.ui.builds;

import android.app.Activity;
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

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.data.source.local.model.Build;
import place.where.tesla.data.source.local.model.User;
import place.where.tesla.util.AppWalkThrough;

public class BuildsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_NORMAL = 1;
    /**
     * Starts true and is flipped by the first row bound, so only that one bind takes the
     * first-time branch in showTutorial.
     */
    boolean isFirstTime = true;
    /**
     * Set by addItems and cleared by notifyDataChangeTutorial. showTutorial acts only on a false
     * value, and uses it once to force a single walkthrough.
     */
    boolean isForceUpdate = true;

    private Callback mCallback;
    /**
     * The adapter keeps its own list. addAll copies the given elements in, and the caller's list
     * object is not kept.
     */
    private List<Build> mBuildList;
    User currentUser;
    Activity activity;

    public BuildsAdapter(Callback callback, Activity activity, User currentUser) {
        mCallback = callback;
        this.activity = activity;
        mBuildList = new ArrayList<>();
        this.currentUser = currentUser;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_NORMAL:
                return new ViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_build, parent, false));
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mBuildList.size();
    }

    /**
     * With clearExisting false, the new builds are appended: 3 rows plus 2 builds gives 5 rows.
     * Passing isForceUpdate false makes the next bind after the first force the walkthrough. The
     * full redraw rebinds the visible rows, and each one runs showTutorial again.
     */
    public void addItems(List<Build> buildList, boolean clearExisting, boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
        if (clearExisting) {
            mBuildList.clear();
        }
        mBuildList.addAll(buildList);
        notifyDataSetChanged();
    }

    public void notifyDataChangeTutorial() {
        this.isForceUpdate = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NORMAL;
    }

    public interface Callback {
        void onBuildItemClick(Build build);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.build_image)
        ImageView mImgBuild;

        @BindView(R.id.build_title)
        TextView mTvwTitle;

        @BindView(R.id.build_sub_title)
        TextView mTvwSubTile;

        @BindView(R.id.build_step_number)
        TextView mTvwStepNumber;

        @BindView(R.id.build_qa_point_number)
        TextView mTvwQAPointNumber;

        @BindView(R.id.build_step_description)
        LinearLayout stepDescriptionLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // The click listener below captures this final reference, so a tap reports the build
            // shown when the row was last bound.
            final Build build = mBuildList.get(position);
            mTvwTitle.setText(build.getTitle());
            mTvwSubTile.setText(build.getSubtitle());

            // A non-null SAP module flag hides the step and QC-point counts. Otherwise the counts
            // are shown with a singular or plural label: 1 step uses step_text, and 3 steps uses
            // steps.
            if (build.getSapModuleFlag() != null) {
                stepDescriptionLayout.setVisibility(View.GONE);
            }else{
                stepDescriptionLayout.setVisibility(View.VISIBLE);
                if(build.getNumberOfStep() == 1) {
                    mTvwStepNumber.setText(build.getNumberOfStep() + " " + itemView.getContext().getString(R.string.step_text));
                } else {
                    mTvwStepNumber.setText(build.getNumberOfStep() + " " + itemView.getContext().getString(R.string.steps));
                }
                if(build.getNumberOfQcpoint() == 1){
                    mTvwQAPointNumber.setText(build.getNumberOfQcpoint() + " " + itemView.getContext().getString(R.string.qc_point_text));
                } else {
                    mTvwQAPointNumber.setText(build.getNumberOfQcpoint() + " " + itemView.getContext().getString(R.string.qc_point));
                }
            }

            Glide.with(itemView.getContext())
                    .load(build.getUrl())
                    .asBitmap()
                    .placeholder(R.drawable.ellipse)
                    .centerCrop()
                    .into(mImgBuild);

            showTutorial();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onBuildItemClick(build);
                }
            });
        }

        @Override
        protected void clear() {

        }

        private void showTutorial(){
            // This local shadows the adapter field and is what reaches the walkthrough. It stays
            // false unless the else branch below finds the adapter field cleared.
            boolean isForceUpdate = false;
            if(isFirstTime){
                isFirstTime = !isFirstTime;

                if(currentUser.getSapPluging() > 0){
                    new AppWalkThrough().appWalkThrough(activity, mTvwTitle, activity.getString(R.string.search_worklist_text), activity.getResources().getString(R.string.worklist_item), isForceUpdate);
                }else{
                    new AppWalkThrough().appWalkThrough(activity, mTvwTitle, activity.getString(R.string.search_buillds_text), activity.getResources().getString(R.string.build_item), isForceUpdate);
                }
             }else{
                // Trace: after notifyDataChangeTutorial the field is false. Row A sees false,
                // sends true, and resets the field to true, so rows bound after A send false
                // again.
                if(!BuildsAdapter.this.isForceUpdate){
                    isForceUpdate = true;
                    BuildsAdapter.this.isForceUpdate = true;
                }

            if(currentUser.getSapPluging() > 0){
                new AppWalkThrough().appWalkThrough(activity, mTvwTitle, activity.getString(R.string.search_worklist_text), activity.getResources().getString(R.string.worklist_item), isForceUpdate);
             }else{
                new AppWalkThrough().appWalkThrough(activity, mTvwTitle, activity.getString(R.string.search_buillds_text), activity.getResources().getString(R.string.build_item), isForceUpdate);
             }
           }
        }
    }
}
