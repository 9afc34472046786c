/*
 * Backs the steps RecyclerView with an in-memory list of Step and reports taps through Callback.
 * addBuildSteps replaces or extends the list, then redraws all rows. onCreateViewHolder inflates
 * overview_item into a ViewHolder, and onBindViewHolder hands the position to that holder's
 * onBind. onBind shows the step's title, loads its picture URL with Glide as a center-cropped
 * bitmap, and sets a click listener that passes the step to the callback.
 */
package place.where.tesla.ui.buildsteps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.data.source.local.model.Step;

class BuildStepsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<Step> buildSteps;

    private Callback mCallback;

    public interface Callback{
        void onStepItemClick(Step step);
    }

    public BuildStepsAdapter(Callback callback){
        buildSteps = new ArrayList<>();
        this.mCallback = callback;
    }

    /**
     * With clearPrevious false the steps are appended; with true the old ones go first. Either way
     * the whole list is redrawn.
     */
    public void addBuildSteps(List<Step> steps, boolean clearPrevious) {
        if(clearPrevious){
            this.buildSteps.clear();
        }
        this.buildSteps.addAll(steps);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.overview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return buildSteps.size();
    }


    /**
     * The holder is an inner class so that onBind can read the adapter's buildSteps and mCallback.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.step_title)
        TextView mTvwStepTitle;

        @BindView(R.id.step_image)
        ImageView mImgStep;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void clear() {

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // The step is final so the click listener captures the step at this position.
            final Step buildStep = buildSteps.get(position);
            mTvwStepTitle.setText(buildStep.getTitle());

            Glide.with(itemView.getContext())
                    .load(buildStep.getPictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .into(mImgStep);

            // The listener is reset on every bind, so a recycled row always reports the step it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onStepItemClick(buildStep);
                }
            });
        }

    }
}
