/*
 * Shows the assembly lines from a JSON array as rows of names and reports a tapped row's position
 * to the callback. Every row is bound by its own ViewHolder. The adapter-wide isFirstTime flag
 * decides how the walkthrough on row 0 is drawn, and notifyDataChangeTutorial rebinds all rows to
 * show it again.
 */
package place.where.tesla.ui.assemblylist;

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

public class AssemblyAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String EXCEPTION = "exception";

    public interface Callback {
        void onAssemblyItemClick(int posistion);
    }

    JSONArray assemblyList;
    private Callback mCallback;
    Activity activity;

    /**
     * Shared by every holder of this adapter; the first posted bind task turns it to false and it
     * never returns to true.
     */
    boolean isFirstTime = true;
    public AssemblyAdapter(Callback callback, JSONArray list, Activity context) {
        this.assemblyList = list;
        this.mCallback = callback;
        this.activity = context;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.assembly_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        // Returns the array's length, so the list must be non-null by the time the RecyclerView
        // asks.
        return assemblyList.length();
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

        @Override
        protected void clear() {

        }

        /**
         * Rows without "assembly_name" get empty text, so a reused row never keeps an old name.
         */
        @Override
        public void onBind(final int position) {
            super.onBind(position);

            try {
                JSONObject jsonObject = (JSONObject) assemblyList.get(position);
                if (jsonObject.has("assembly_name")) {
                    assemblyTv.setText(jsonObject.getString("assembly_name"));
                } else {
                    assemblyTv.setText("");
                }
            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }

            // The listener captures the position at bind time and sends that to the callback, not
            // the holder's current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onAssemblyItemClick(position);
                }
            });

            // Posting to the root view delays the walkthrough until the row has been laid out, so
            // the walkthrough can be anchored to the text view.
            rootView.post(new Runnable() {
                @Override
                public void run() {

                    // The first task to run gets isFill false and flips the flag, and every later
                    // run gets true; for example, the first bind draws row 0 with false, and a
                    // tutorial tap then redraws it with true.
                    boolean isFill = true;
                    if (isFirstTime) {
                        isFirstTime = !isFirstTime;
                        isFill = false;
                    } else {
                        isFill = true;
                    }

                    if (assemblyList.length() > 0) {

                        // The walkthrough is attached only to row 0.
                        if (position == 0) {
                            AppWalkThrough appWalkThrough = new AppWalkThrough();
                            appWalkThrough.appWalkThrough(activity, assemblyTv, activity.getResources().getString(R.string.assembly_select_title),
                                    activity.getResources().getString(R.string.assembly_uid), isFill);
                        }
                    }
                }
            });

        }
    }

    /**
     * Rebinds every row; since isFirstTime is already false, row 0 shows the walkthrough with
     * isFill true.
     */
    public void notifyDataChangeTutorial(){
        notifyDataSetChanged();
    }
}
