/*
 * Screen where the user enters timestamped values for the parameter groups of one machine, then
 * submits them. onCreate parses the "response" intent extra into group headers and row lists, then
 * builds the adapter over those same collections. The adapter's callbacks change the row lists in
 * place and set isNewRowAdded or isRowRemoved. Submitting collects each group's rows that have a
 * value and a positive timestamp into JSON keyed by group title, wraps it under "data", and posts
 * it through the presenter for the "machineId" extra. A presenter response with a "message" shows
 * it and closes the screen, and an auth failure logs out.
 */
package place.where.tesla.ui.individualmachine;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.remote.model.MachineSettingData;
import place.where.tesla.util.AppWalkThrough;
import place.where.tesla.util.NetworkUtils;
import place.where.tesla.util.ScreenUtils;

public class MachineSettingsActivity extends BaseActivity implements ExpandableListAdapter.Callback, MachineSettingsContract.View {
    private static final String TIMESTAMP = "timestamp";
    private static final String SELF = "self";
    private static final String VALUE_DATA = "value";
    private static final String EXCEPTION = "exception";
    /**
     * Group titles in display order; built by setMachineParam and shared with the adapter.
     */
    List<String> listDataHeader;
    /**
     * Row lists per group title; the adapter reads them, and the callbacks below change them.
     */
    Map<String, List<MachineSettingData>> listDataChild;
    ExpandableListView expListView;
    JSONObject jsonResponse;
    ExpandableListAdapter listAdapter;
    TextView submitTv;
    /**
     * Set once any row is saved; together with isRowRemoved, it decides whether submitting is
     * allowed.
     */
    boolean isNewRowAdded;
    boolean isRowRemoved;
    TeslaRepository teslaRepository;
    private MachineSettingsContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_input_activity);
        // Must run before initialSetUp, because the adapter is constructed with listDataHeader and
        // listDataChild.
        prepareListData();
        initialSetUp();
        ScreenUtils screenUtils = new ScreenUtils();
        screenUtils.setListener(expListView);

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network connection, only a toast is shown and nothing is built or
                // sent.
                if (NetworkUtils.isNetworkConnected(MachineSettingsActivity.this)) {
                    submitHandling();
                } else {
                    Toast.makeText(MachineSettingsActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Passes false on create and true when the tutorial text is tapped, so the walkthrough can
        // be replayed on demand.
        addTutorial(false);
        TextView tutorialTv = (TextView) findViewById(R.id.tutorial_tv);
        tutorialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTutorial(true);
            }
        });
    }

    private void addTutorial(boolean doReplay) {
        AppWalkThrough walkThrough = new AppWalkThrough();
        walkThrough.appWalkThrough(MachineSettingsActivity.this,
                submitTv,
                getResources().getString(R.string.mc_input_text),
                getResources().getString(R.string.mc_setting_uid), doReplay);
    }


    private void submitHandling() {
        // Submitting needs at least one save or removal in this session; otherwise the blank-data
        // toast appears.
        if (isNewRowAdded || isRowRemoved) {
            try {
                JSONObject machineDataJson = madePostJson();
                JSONObject postBody = new JSONObject();
                postBody.put("data", machineDataJson);

                // An empty result means no row qualified, for example after only removals that
                // left no rows with a value, so the same toast appears and nothing is posted.
                if (machineDataJson.length() != 0) {
                    // Falls back to 0 when the intent has no "machineId".
                    long machineId = getIntent().getExtras().getLong("machineId", 0);
                    mPresenter.postMachineSettings(machineId, postBody);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.blank_data_mc_setting_toast), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.blank_data_mc_setting_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private JSONObject madePostJson() {
        // Produces an object such as {"Speed":[{"value":"12","timestamp":5000}]}. It skips rows
        // with no value or a timestamp of 0 or less, and leaves out groups with no such rows. Rows
        // loaded from the server qualify as well when they carried a timestamp.
        Iterator<String> headerTitles = listDataChild.keySet().iterator();
        JSONObject jsonObject = new JSONObject();
        while (headerTitles.hasNext()) {
            try {
                String title = headerTitles.next();
                List<MachineSettingData> machineSettingDatas = listDataChild.get(title);
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < machineSettingDatas.size(); i++) {
                    if (machineSettingDatas.get(i).getInputValue() != null && machineSettingDatas.get(i).getTimeStamp() > 0) {
                        JSONObject object = new JSONObject();
                        object.put(VALUE_DATA, machineSettingDatas.get(i).getInputValue());
                        object.put(TIMESTAMP, machineSettingDatas.get(i).getTimeStamp());
                        jsonArray.put(object);
                    }
                }

                if (jsonArray.length() > 0) {
                    jsonObject.put(title, jsonArray);
                }
            } catch (JSONException e) {
                // A JSON failure ends the work on that group only; the loop goes on with the next
                // title.
                Log.d("Exceprtion", e.getMessage());
            }
        }

        return jsonObject;
    }

    private void initialSetUp() {
        // Builds the toolbar title as "assemblyName | clickedMcName", with each part empty when
        // its extra is missing.
        String assemblyFilterNameStr = getIntent().getExtras().getString("assemblyName", "");
        String clickedMcName = getIntent().getExtras().getString("clickedMcName", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(assemblyFilterNameStr + " | " + clickedMcName);
        actionBar.setDisplayHomeAsUpEnabled(true);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        submitTv = (TextView) findViewById(R.id.submit);

        TextView mcNameTv = (TextView) findViewById(R.id.machine_title);
        mcNameTv.setText(clickedMcName);

        listAdapter = new ExpandableListAdapter(this, this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        teslaRepository = Injection.provideTasksRepository(this);
        // The presenter registers itself through setPresenter
        new MachineSettingsPresenter(teslaRepository, this);
        mPresenter.start();

    }

    private void prepareListData() {
        // Expects an object with result.machine_params; otherwise the lists stay null.
        String response = getIntent().getExtras().getString("response", null);
        try {
            if (response != null) {
                jsonResponse = new JSONObject(response);
                if (jsonResponse.has("result")) {
                    JSONObject jsonObject = jsonResponse.getJSONObject("result");
                    if (jsonObject.has("machine_params")) {
                        setMachineParam(jsonObject);

                    }

                }
            }
        } catch (JSONException e) {
            // A parse failure is logged, and the lists keep whatever was built before the failure.
            Log.d("Exception", e.getMessage());
        }

    }

    private void setMachineParam(JSONObject jsonObject) throws JSONException {
        // machine_params is read as a string and parsed again, so it may arrive either as an
        // object or as a JSON string that holds one.
        JSONObject object = new JSONObject(jsonObject.getString("machine_params"));
        Iterator<String> data = object.keys();
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<MachineSettingData>>();
        // i tracks the header's index so that putInitialData can find the key just added.
        int i = 0;
        while (data.hasNext()) {
            String key = data.next();
            listDataHeader.add(key);
            // Rows are built only when the result has a data object; an empty data object gives
            // every group a single placeholder row.
            if (jsonObject.has("data")) {
                if (jsonObject.getJSONObject("data").length() == 0) {
                    putInitialData(i);
                } else {
                    savedDataHandling(jsonObject, key, i);
                }
            }
            i++;
        }
    }

    private void savedDataHandling(JSONObject jsonObject, String key, int i) throws JSONException {
        JSONObject savedData = jsonObject.getJSONObject("data");

        // A group with no saved entries gets the placeholder row instead.
        if (savedData.has(key)) {
            JSONArray data = savedData.getJSONArray(key);
            List<MachineSettingData> machineSettingDatas = new ArrayList<MachineSettingData>();

            for (int j = 0; j < data.length(); j++) {
                MachineSettingData machineSettingData = new MachineSettingData();
                // Each entry is read as a string and parsed again, so entries may be objects or
                // JSON strings.
                JSONObject itemData = new JSONObject(data.getString(j));
                // Every saved row is marked as from the server; the adapter then shows its row and
                // timer, and addBlankRow inserts after it.
                machineSettingData.setDataFromServer(true);

                if (itemData.has(VALUE_DATA)) {
                    machineSettingData.setInputValue(itemData.getString(VALUE_DATA));
                }


                if (itemData.has(TIMESTAMP)) {
                    setTimeStamp(machineSettingData, itemData);
                }

                if (itemData.has(SELF)) {
                    setCreatedBy(itemData, machineSettingData);
                }

                machineSettingDatas.add(machineSettingData);
            }

            listDataChild.put(key, machineSettingDatas);
        } else {
            putInitialData(i);
        }
    }

    private void setCreatedBy(JSONObject itemData, MachineSettingData machineSettingData) throws JSONException {
        // Only self == 1 gives createdBy 1, which lets the adapter show edit controls on rows that
        // have a time.
        if (itemData.getInt(SELF) == 1) {
            machineSettingData.setCreatedBy(1);
        } else
            machineSettingData.setCreatedBy(0);
    }

    private void setTimeStamp(MachineSettingData machineSettingData, JSONObject itemData) throws JSONException {
        long timeStamp = itemData.getLong(TIMESTAMP);
        machineSettingData.setTimeStamp(timeStamp);
        // Passes a null date so that setTime formats the stored millis.
        String time = setTime(timeStamp, null);
        machineSettingData.setTimeString(time);
    }

    private void putInitialData(int i) {
        // The placeholder has no value, no time and no add click, so as a group's only and last
        // row, the adapter shows just its add button.
        MachineSettingData machineSettingData = new MachineSettingData();
        machineSettingData.setAddRowClicked(false);
        machineSettingData.setCreatedBy(1);
        List<MachineSettingData> list = new ArrayList<MachineSettingData>();
        list.add(machineSettingData);
        listDataChild.put(listDataHeader.get(i), list);
    }

    @Override
    public void onRowSubmit(MachineSettingData machineSettingData, int groupPosition, int childPosition) {
        isNewRowAdded = true;
        String titleKey = listDataHeader.get(groupPosition);
        List<MachineSettingData> machineSettingDatas = listDataChild.get(titleKey);
        machineSettingDatas.remove(childPosition);
        machineSettingDatas.add(childPosition, machineSettingData);
        listDataChild.put(titleKey, machineSettingDatas);
    }

    @Override
    public void onRowRemove(int groupPosition, int childPosition) {
        String titleKey = listDataHeader.get(groupPosition);
        List<MachineSettingData> machineSettingDatas = listDataChild.get(titleKey);
        // Later rows shift down one position, so the adapter is refreshed right away to rebind
        // listeners with the new positions.
        machineSettingDatas.remove(childPosition);
        listDataChild.put(titleKey, machineSettingDatas);
        listAdapter.notifyDataSetChanged();
        isRowRemoved = true;
    }

    /**
     * With a non-null date the millis are ignored. For 13:05, HOUR is 1, so the result is "01:05"
     * plus the pm text. For 00:07, HOUR is 0, which becomes "12:07" plus the am text.
     */
    @Override
    public String setTime(long timeInMillis, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        } else {
            calendar.setTimeInMillis(timeInMillis);
        }
        int hour = calendar.get(Calendar.HOUR);
        String finalHour = (hour < 10) ? "0" + hour : String.valueOf(hour);
        // Replaces the padded "00" for midnight and noon, since Calendar.HOUR runs from 0 to 11.
        if (hour == 0) {
            finalHour = String.valueOf(12);
        }
        int minutes = calendar.get(Calendar.MINUTE);
        String finalMinutes = (minutes < 10) ? "0" + minutes : String.valueOf(minutes);
        String AM_PM;
        if (calendar.get(Calendar.AM_PM) == 0) {
            AM_PM = getResources().getString(R.string.am_text);
        } else {
            AM_PM = getResources().getString(R.string.pm_text);
        }

        String endTime = finalHour + ":" + finalMinutes + " " + AM_PM;
        return endTime;
    }

    @Override
    public void addBlankRow(MachineSettingData machineSettingData, int groupPosition, int childPosition) {
        try {
            String titleKey = listDataHeader.get(groupPosition);
            MachineSettingData settingData = new MachineSettingData();
            List<MachineSettingData> machineSettingDatas = listDataChild.get(titleKey);
            settingData.setAddRowClicked(true);

            // A row tapped from the server, or a group whose first row is from the server, gets
            // the blank row after the tapped position, for example at index 3 for childPosition 2.
            // Otherwise the blank row goes at the tapped position: a lone placeholder at 0 moves
            // to 1 and stays last, keeping the add button.
            if (machineSettingData.isDataFromServer()) {
                machineSettingDatas.add(childPosition + 1, settingData);
            } else if (machineSettingDatas.get(0).isDataFromServer()) {
                machineSettingDatas.add(childPosition + 1, settingData);
            } else {
                machineSettingDatas.add(childPosition, settingData);
            }

            listDataChild.put(titleKey, machineSettingDatas);
            // Rebinds every row so that positions and last-child flags match the changed list.
            listAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void mcSettingsResponse(JSONObject jsonObject) {
        try {
            // Only a response with "message" shows it and closes the screen; any other response
            // leaves the screen open without feedback.
            if (jsonObject.has("message")) {
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                finish();
            }

        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setAppSessionExpireListener() {

    }

    @Override
    public void doLogout(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Clears the session through the repository before returning to the launcher.
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setPresenter(MachineSettingsContract.Presenter presenter) {
        // Throws if the presenter is null.
        mPresenter = Preconditions.checkNotNull(presenter);
    }
}
