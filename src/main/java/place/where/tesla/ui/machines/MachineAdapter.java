/*
 * Feeds a JSON array to a RecyclerView, one row per element, showing each element's "machine_name"
 * and reporting taps by position to the Callback. Each bind also posts a task that, for the first
 * row, starts the app walkthrough pointed at its text. isFirstTime is shared by all rows, so the
 * first posted task of any row clears it and every later walkthrough is flagged as a repeat.
 */
package place.where.tesla.ui.machines;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.util.AppWalkThrough;

public class MachineAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    JSONArray mcList;
    Activity activity;
    /**
     * Shared by every row; cleared by the first posted run in onBind, whichever row posted it.
     */
    boolean isFirstTime = true;
    private Callback mCallback;
    private final static String EXCEPTION = "exception";

    public MachineAdapter(Callback listener, JSONArray mcList, Activity activity) {
        this.mcList = mcList;
        this.activity = activity;
        this.mCallback = listener;
    }

    /**
     * Rebinds every visible row, which reposts the walkthrough task for row 0.
     */
    public void notifyDataChangeTutorial() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MachineAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.assembly_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // Reads mcList directly, so the array must be set before the list lays out.
        return mcList.length();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.assembly)
        TextView assemblyTv;
        @BindView(R.id.root_view)
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        protected void clear() {

        }

        public void onBind(final int position) {
            super.onBind(position);
            try {
                // A JSONException is only logged, leaving the text as the recycled row last had
                // it.
                JSONObject object = (JSONObject) mcList.get(position);
                if (object.has("machine_name")) {

                    assemblyTv.setText(object.getString("machine_name"));
                } else {
                    // Cleared explicitly because rows are recycled and would otherwise keep an
                    // earlier element's name.
                    assemblyTv.setText("");
                }
            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }
            // The position is captured at bind time; each bind replaces the previous listener with
            // a fresh one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onMcItemClick(position);
                }
            });

            // Posting defers the walkthrough until the row has been laid out, so the hint can
            // point at the text view in its final place.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // false only on the first run; afterwards the walkthrough is flagged as a repeat
                    boolean isRepeat;
                    if (isFirstTime) {
                        isFirstTime = !isFirstTime;
                        isRepeat = false;
                    } else {
                        isRepeat = true;
                    }
                    // Only row 0 of a non-empty list shows the walkthrough, though every row's
                    // task still reads and may flip isFirstTime.
                    if ((mcList.length() > 0) && (position == 0)) {
                        AppWalkThrough appWalkThrough = new AppWalkThrough();
                        appWalkThrough.appWalkThrough(activity, assemblyTv,
                                activity.getResources().getString(R.string.machine_select_title),
                                activity.getResources().getString(R.string.machine_uid), isRepeat);

                    }
                }
            });

        }

    }

    /**
     * Implemented by MachineActivity, which looks the position up in the same array it passed to
     * this adapter.
     */
    public interface Callback {
        void onMcItemClick(int pos);
    }

}
