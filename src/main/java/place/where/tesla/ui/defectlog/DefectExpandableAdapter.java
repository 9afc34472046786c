/*
 * Adapts a list of header strings and a map from each header to its row strings for an
 * ExpandableListView. Both are held by reference and read on every call, so the caller must keep
 * them in step. Every header needs a map entry, or getChildrenCount fails with a
 * NullPointerException. Each string is split into two texts at the separator when its view is
 * bound. The callback gets the same group and child positions, which the screen uses to index back
 * into its own lists.
 */
package place.where.tesla.ui.defectlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import place.where.tesla.R;

/**
 * Lists the defect logs: one group per "title/-id" header, and under it the log's
 * "label/-value" rows. A tap on a row is passed to the callback with its positions, and the
 * screen decides what the row opens.
 */
public class DefectExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * indexOf finds the first occurrence, so a title or label cannot contain it, while an id or
     * value can. For example, "Scratch/-42" gives title "Scratch" and id "42". A string without it
     * makes indexOf return -1, and substring(0, -1) throws.
     */
    private static final String SEPARATOR = "/-";
    private static final String MEDIA = "MEDIA";
    private Callback mCallback;
    private Context context;
    private List<String> listDataHeader;
    /**
     * Keyed by the exact header strings in listDataHeader.
     */
    private Map<String, List<String>> listDataChild;

    public DefectExpandableAdapter(Callback mCallback, Context context, List<String> listDataHeader,
                                   Map<String, List<String>> listChildData) {
        this.mCallback = mCallback;
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows are found by header text, so two equal headers share one row list.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds returning false tells the list not to rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String header = (String) getGroup(groupPosition);
        // A recycled header view is reused as it is, and only its two texts are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.defect_log_header, parent, false);
        }
        TextView titleTv = (TextView) convertView.findViewById(R.id.defect_header_title);
        TextView idTv = (TextView) convertView.findViewById(R.id.defect_header_id);
        int separator = header.indexOf(SEPARATOR);
        titleTv.setText(header.substring(0, separator));
        idTv.setText(header.substring(separator + SEPARATOR.length()));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String row = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.defect_log_item, parent, false);
        }
        TextView labelTv = (TextView) convertView.findViewById(R.id.defect_label);
        TextView valueTv = (TextView) convertView.findViewById(R.id.defect_value);
        int separator = row.indexOf(SEPARATOR);
        String label = row.substring(0, separator);
        String value = row.substring(separator + SEPARATOR.length());
        labelTv.setText(label);
        // The media row holds the packed links, so it shows "View" instead, or "N/A" when the log
        // has no media.
        if (label.equals(MEDIA)) {
            // setText gets a string resource id here. The literal text "null" means the log has no
            // media.
            valueTv.setText(value.equals("null") ? R.string.not_available_text : R.string.view_text);
        } else {
            valueTv.setText(value);
        }
        // A new listener is set on every bind, replacing the one from the view's earlier position,
        // so a recycled row always reports its current positions.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onValueClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Implemented by the defect log screen, which owns the header and row lists.
     */
    public interface Callback {
        void onValueClick(int groupPosition, int childPosition);
    }
}
