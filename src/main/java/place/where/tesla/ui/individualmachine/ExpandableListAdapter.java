/*
 * Backs an expandable list in which each group is a header string, and each header keys a list of
 * MachineSettingData rows in a shared map. For each child row, the adapter finds its subviews and
 * sets their visibility from the row's flags: last child, from server, add clicked, input value,
 * time string and createdBy. It also wires click listeners that capture the row object and its
 * positions. Saving from the value dialog writes the value, createdBy 1, the timestamp and the
 * formatted time into that same row object, then reports it through Callback.onRowSubmit. Adding
 * and removing rows are left to the Callback, which changes the shared lists and refreshes the
 * adapter.
 */
package place.where.tesla.ui.individualmachine;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import place.where.tesla.R;
import place.where.tesla.data.source.remote.model.MachineSettingData;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Receives row saves, removals, blank-row requests and time formatting; the list data is
     * changed only through it.
     */
    private Callback mCallback;
    /**
     * View references overwritten by initialiseView on every child bind.
     */
    ImageView addIcon, editRowIcon, removeRowIcon;
    RelativeLayout addLayout, rowLayout;
    LinearLayout editLayout;
    TextView counterTv, timerTv, valueItemTv;
    private Context context;
    /**
     * Group order; each entry must be a key of listDataChild with a non-null list, or getChild and
     * getChildrenCount throw.
     */
    private List<String> listDataHeader;
    /**
     * Held by reference, so changes the Callback makes to these lists show here once the adapter
     * is notified.
     */
    private Map<String, List<MachineSettingData>> listDataChild;


    public ExpandableListAdapter(Callback mCallback, Context context, List<String> listDataHeader,
                                 Map<String, List<MachineSettingData>> listChildData) {
        this.context = context;
        this.mCallback = mCallback;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's header to its row list, then takes the row at childPosititon.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosititon) {
        // The id is only the position; since hasStableIds is false, the list does not track rows
        // across inserts or removals.
        return childPosititon;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final MachineSettingData machineSettingData = (MachineSettingData) getChild(groupPosition, childPosition);

        // Views are recycled, so a reused view keeps its previous visibilities and texts; the
        // steps below reset each one.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expand_list_item, null);
        }

        initialiseView(convertView);
        // The fields hold the last bound row, so the listeners keep this row's own views.
        final RelativeLayout rowLayout = this.rowLayout;
        final LinearLayout editLayout = this.editLayout;
        final TextView timerTv = this.timerTv, valueItemTv = this.valueItemTv;
        // Hidden first so that a branch of lastChildHandling that does not touch the timer still
        // starts from a known state.
        timerTv.setVisibility(View.GONE);

        lastChildHandling(isLastChild, machineSettingData);
        setInputDataValue(machineSettingData);
        // Runs after lastChildHandling, so its timer visibility wins: the timer shows exactly when
        // the row has a time string.
        setTimerValue(machineSettingData);
        // Positions are zero-based, so group 0, child 2 shows as "1.3".
        setCounterValue(childPosition, groupPosition);

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows this view's row at once and hides its edit controls, before the callback
                // inserts a new blank row and refreshes the list.
                rowLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                mCallback.addBlankRow(machineSettingData, groupPosition, childPosition);

            }
        });

        editRowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing works only on a row that already has a value; the dialog opens prefilled
                // with it.
                if (machineSettingData.getInputValue() != null) {
                    String enteredValue = machineSettingData.getInputValue();
                    openAlertDialog(machineSettingData, timerTv, valueItemTv, groupPosition, childPosition, enteredValue);
                }
            }
        });

        removeRowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onRowRemove(groupPosition, childPosition);
            }
        });

        valueItemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the value opens an empty dialog only while the row has no value; rows
                // with a value change only through the edit icon.
                if (machineSettingData.getInputValue() == null) {
                    openAlertDialog(machineSettingData, timerTv, valueItemTv, groupPosition, childPosition, null);
                }
            }
        });

        return convertView;
    }

    private void setCounterValue(int childPosition, int groupPosition) {
        // Builds the "group.child" label, one-based, for example "2.1" for the first row of the
        // second group.
        String count = (groupPosition + 1) + "." + (childPosition + 1);
        counterTv.setText(count);
    }

    private void setInputDataValue(MachineSettingData machineSettingData) {
        if (machineSettingData.getInputValue() != null) {
            valueItemTv.setText(machineSettingData.getInputValue());
        } else {
            // Clearing the text keeps a recycled view from showing the previous row's value behind
            // the hint.
            valueItemTv.setHint(context.getResources().getString(R.string.enter_value_hint));
            valueItemTv.setText("");
        }
    }

    /**
     * Edit controls appear only for rows with a time string and createdBy 1. Rows without a time
     * always hide the timer and the edit controls.
     */
    private void setTimerValue(MachineSettingData machineSettingData) {
        if (machineSettingData.getTimeString() != null) {
            timerTv.setVisibility(View.VISIBLE);
            timerTv.setText(machineSettingData.getTimeString());
            if (machineSettingData.getCreatedBy() == 1) {
                editLayout.setVisibility(View.VISIBLE);
            } else {
                editLayout.setVisibility(View.GONE);
            }
        } else {
            timerTv.setVisibility(View.GONE);
            timerTv.setText("");
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The last child of a group carries the add button. Server rows show full row and timer. A
     * freshly added blank row shows without a timer. A row with a local value shows with the add
     * button. A lone placeholder shows only the add button.
     */
    private void lastChildHandling(boolean isLastChild, MachineSettingData machineSettingData) {
        if (isLastChild) {
            if (machineSettingData.isDataFromServer()) {
                rowLayout.setVisibility(View.VISIBLE);
                timerTv.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (machineSettingData.isAddRowClicked()) {
                rowLayout.setVisibility(View.VISIBLE);
                timerTv.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            } else if (machineSettingData.getInputValue() != null && machineSettingData.getInputValue().length() > 0) {
                Log.d("doNothing", machineSettingData.getInputValue());
                rowLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);
            } else {
                rowLayout.setVisibility(View.GONE);
                timerTv.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            }
        } else {
            rowLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            if (machineSettingData.isDataFromServer()) {
                timerTv.setVisibility(View.VISIBLE);
            } else {
                timerTv.setVisibility(View.GONE);
            }
        }
    }

    private void initialiseView(View convertView) {
        addLayout = (RelativeLayout) convertView.findViewById(R.id.header_view_item2);
        rowLayout = (RelativeLayout) convertView.findViewById(R.id.header_view_item1);
        addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
        editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
        editRowIcon = (ImageView) convertView.findViewById(R.id.edit_row);
        removeRowIcon = (ImageView) convertView.findViewById(R.id.remove_row);
        timerTv = (TextView) convertView.findViewById(R.id.timer);
        valueItemTv = (TextView) convertView.findViewById(R.id.name_item);
        counterTv = (TextView) convertView.findViewById(R.id.count_item);
    }


    private void saveRowHandling(MachineSettingData machineSettingData, String enteredValue, TextView timerTv, TextView valueTv, int groupPosition, int childPosition) {
        // The caller has already trimmed the value, so input made only of spaces counts as empty,
        // shows the toast and leaves the row unchanged.
        if (!enteredValue.isEmpty()) {
            machineSettingData.setInputValue(enteredValue);
            machineSettingData.setCreatedBy(1);
            // The Calendar and the Date are built from the same instant, so the stored timestamp
            // and the displayed time agree.
            Calendar calendar = Calendar.getInstance();
            Date date = new Date(System.currentTimeMillis());

            calendar.setTime(date);
            long calendarTime = calendar.getTimeInMillis();
            // A non-null date is passed, so the activity's setTime formats that date and ignores
            // the 0.
            String time = mCallback.setTime(0, date);
            machineSettingData.setTimeString(time);
            machineSettingData.setTimeStamp(calendarTime);
            timerTv.setVisibility(View.VISIBLE);
            timerTv.setText(time);
            valueTv.setText(enteredValue);
            // The row's texts are updated here directly, so the callback is not expected to refresh
            // the list.
            mCallback.onRowSubmit(machineSettingData, groupPosition, childPosition);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.enter_data_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a modal dialog with one EditText; userValue is null for a new value and holds the
     * current value when editing.
     */
    private void openAlertDialog(final MachineSettingData machineSettingData, final TextView timerTv, final TextView valueTv, final int groupPosition, final int childPosition, final String userValue) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getResources().getString(R.string.enter_value_alert_title));

        final EditText edittext = new EditText(context);
        // Caps input at 10 characters.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        if (userValue != null) {
            edittext.setText(userValue);
            // Posted so the cursor moves after the EditText is laid out, placing it after the
            // prefilled text.
            edittext.post(new Runnable() {
                @Override
                public void run() {
                    edittext.setSelection(userValue.length());
                }
            });
        }
        alertDialog.setView(edittext);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.save_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text is trimmed before the empty check in saveRowHandling.
                String enteredValue = edittext.getText().toString().trim();
                saveRowHandling(machineSettingData, enteredValue, timerTv, valueTv, groupPosition, childPosition);

            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alertDialog.dismiss();
            }
        });
        // Only the two buttons or Back close the dialog; a touch outside it does not.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the header has no list in the map, so every header needs one.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expand_list_header,
                    null);
        }

        TextView headerCount = (TextView) convertView.findViewById(R.id.count_header);
        // Group numbers are one-based and match the first part of the child counters.
        headerCount.setText(String.valueOf(groupPosition + 1));

        TextView headerNameTv = (TextView) convertView.findViewById(R.id.header_name);
        headerNameTv.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Rows are inserted and removed by position, so ids are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Implemented by the hosting screen, which owns the row lists and does the list changes and
     * time formatting.
     */
    public interface Callback {
        void onRowSubmit(MachineSettingData machineSettingData, int groupPosition, int childPosition);

        void onRowRemove(int groupPosition, int childPosition);

        /**
         * Formats date when it is non-null, otherwise timeInMillis.
         */
        String setTime(long timeInMillis, Date date);

        void addBlankRow(MachineSettingData machineSettingData, int groupPosition, int childPosition);
    }
}
