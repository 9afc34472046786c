/*
 * Lists QC points as rows, each with a number counted from 1, a title, a circle coloured by state,
 * and fail and pass buttons. The adapter owns its list, which addToList replaces or extends. Rows
 * report button clicks to the Callback, which InspectStepActivity implements. The list holds the
 * same QCPoint objects the presenter updates, so notifyDataSetChanged is enough to recolour rows
 * after a save.
 */
package place.where.tesla.ui.inspectstep;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import place.where.tesla.R;
import place.where.tesla.base.BaseViewHolder;
import place.where.tesla.data.source.local.model.QCPoint;

public class QcPointAdapter extends RecyclerView.Adapter<QcPointAdapter.ViewHolder>{


    /**
     * The list starts empty, so getItemCount is 0 until addToList is called.
     */
    private List<QCPoint> mQcPointList = new ArrayList<>();
    private Callback mCallback;

    public interface Callback {
        void onQCFailClick(QCPoint qcPoint);
        void onQCPassClick(QCPoint qcPoint);
    }

    public QcPointAdapter(Callback callback){
        mCallback = callback;
    }

    @Override
    public QcPointAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QcPointAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qc_point,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(QcPointAdapter.ViewHolder holder, int position) {
        // Binding is left to ViewHolder.onBind, which reads mQcPointList directly as an inner
        // class.
        holder.onBind(position);
    }

    /**
     * clear true replaces the contents and false appends; either way every row is redrawn.
     */
    public void addToList(List<QCPoint> qcPointList, boolean clear){
        if(clear){
            mQcPointList.clear();
        }
        mQcPointList.addAll(qcPointList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mQcPointList.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.item_qc_point_position)
        TextView mTvwPosition;
        @BindView(R.id.item_qc_point_title)
        TextView mTvwTitle;
        @BindView(R.id.item_qc_point_fail)
        Button mBtnFail;
        @BindView(R.id.item_qc_point_pass)
        Button mBtnPass;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            final QCPoint qcPoint = mQcPointList.get(position);
            // Rows are labelled position + 1 to match the markers on the image; for example, row 0
            // shows "1".
            mTvwPosition.setText(position + 1 + "");
            mTvwTitle.setText(qcPoint.getTitle());
            // Listeners are set again on every bind because holders are recycled, and the captured
            // final qcPoint makes each click report this row's point.
            mBtnFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onQCFailClick(qcPoint);
                }
            });
            mBtnPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onQCPassClick(qcPoint);
                }
            });
            // With no default case, an unmatched state keeps whatever background the recycled row
            // had.
            switch (qcPoint.getState()){
                case 0:
                    mTvwPosition.setBackgroundResource(R.drawable.circle_gray);
                    break;
                case 1:
                    mTvwPosition.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 2:
                    mTvwPosition.setBackgroundResource(R.drawable.circle_red);
                    break;
            }
        }

        @Override
        protected void clear() {

        }
    }
}
