/*
 * Shows an inspector's defect counts and defect log for a chosen date range, and opens media or
 * assembly details from log rows. initialiseValues creates the presenter, which registers itself
 * through setPresenter. It then requests inspection counts, sets a default seven-day range and
 * requests the log. The presenter answers through showInspectionResponse, showDefectLogResponse
 * and openAssemblyPage. Inspection counts fill defectHashmap and the two spinners, whose
 * selections read counts back from that map, while each log becomes a header plus "label/-value"
 * child rows that onValueClick searches by fixed index; for SAP users the switch sets
 * isWorklistShowing and repeats both requests.
 */
package place.where.tesla.ui.defectlog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.ui.assemblylist.AssemblyActivity;
import place.where.tesla.util.NetworkUtils;
import place.where.tesla.util.ScreenUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own spinner listener, presenter view and adapter click callback, so all three kinds
 * of event land on this instance and share its fields.
 */
public class DefectLogActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, DefectLogContract.View, DefectExpandableAdapter.Callback {
    private static final String DEFECT_ITEM = "defect_item";
    /**
     * Parse and format pattern for the range strings; strings written by the picker have no zero
     * padding, but parsing with this pattern still accepts single-digit day and month fields.
     */
    private static final String DATEFORMAT = "dd-MM-yyyy";
    private static final String EXCEPTION = "exception";
    private static final String JSONRESULT = "result";
    private static final String DEFECT_ID = "defect_id";
    private static final String DEFECT_TYPE = "defect_type";
    private static final String TITLE = "title";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";
    TextView individualCountTv;
    TextView totalCountTv;
    Spinner individualSpinner;
    Spinner totalSpiner;
    TextView noDefectTv;
    ExpandableListView expListView;
    DefectExpandableAdapter listAdapter;
    /**
     * Group headers in log order, each the log's title and defect id joined by "/-"; onValueClick
     * splits on that separator.
     */
    List<String> listDataHeader;
    /**
     * Child rows per header; two logs with the same title and defect id add the header twice while
     * the map keeps only the later log's rows.
     */
    Map<String, List<String>> listDataChild;

    TextView fromDateTv;
    TextView toDateTv;

    TextView rangeSubmitTv;

    /**
     * Starting dates for the picker, set only by setDate and rangeSubmit, so a date picked but not
     * yet submitted is not shown when the picker reopens.
     */
    Date fromDate;
    Date toDate;

    /**
     * Strings sent to the presenter; the picker writes these directly and rangeSubmit reparses
     * them into fromDate and toDate.
     */
    String fromDateString;
    String toDateString;
    Switch switchButton;
    View mRootView;
    /**
     * Title part of the last clicked group header, passed on as the assembly page title.
     */
    String buildName;

    DefectLogContract.Presenter mPresenter;
    TeslaRepository teslaRepository;
    /**
     * Name-to-count lookup for both spinners, filled from the "builds" and "total" arrays of one
     * inspection response; it stays null until the first non-null response arrives.
     */
    HashMap<String, Integer> defectHashmap;
    /**
     * Switch state sent with both requests; false until the user toggles the switch.
     */
    boolean isWorklistShowing;

    /**
     * initialiseValues must run before the SAP check because it sets teslaRepository through
     * initialisePresenter. A positive getSapPluging value picks the SAP toolbar title and shows
     * the worklist switch; zero or less hides it, so isWorklistShowing stays false for those
     * users.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defect_log_activity);
        ButterKnife.bind(this);
        initialiseValues();
        RelativeLayout switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
        if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
            setupToolbar(R.string.sap_defect_log_text);
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            setupToolbar(R.string.inspector_defect_log_text);
            switchLayout.setVisibility(View.GONE);
        }

        new ScreenUtils().setListener(expListView);
        // The showcase sequence is single-use here, while tapping the tutorial text replays it on
        // request.
        showTutorial();
        TextView tutorialTv = (TextView) findViewById(R.id.tutorial_tv);
        tutorialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTutorial(true);
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is set before both calls so the requests carry the new state; the
                // current date range is reused.
                isWorklistShowing = isChecked;
                callInspectionApi();
                callDefectLogApi();

            }
        });
    }


    /**
     * Posting to the root view defers the sequence until after onCreate returns, so the spinner
     * and submit targets are laid out when the showcase measures them.
     */
    private void showTutorial() {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                addTutorial(false);
            }
        });
    }

    /**
     * With isTutorial false the sequence gets a single-use id and the library shows it only until
     * it has been seen; with true it has no id and plays every time. Steps run total spinner,
     * individual spinner, then range submit, half a second apart.
     */
    private void addTutorial(boolean isTutorial) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        if (!isTutorial) {
            sequence.singleUse(getResources().getString(R.string.inspector_defect_log_text));
        }
        sequence.setConfig(config);

        sequence.addSequenceItem(totalSpiner,
                getResources().getString(R.string.total_inspection_text), getResources().getString(R.string.got_it));

        sequence.addSequenceItem(individualSpinner,
                getResources().getString(R.string.individual_inspection_text), getResources().getString(R.string.got_it));

        sequence.addSequenceItem(rangeSubmitTv,
                getResources().getString(R.string.range_text), getResources().getString(R.string.got_it));

        sequence.start();
    }

    private void initialiseValues() {
        mRootView = findViewById(R.id.root_view);
        individualCountTv = (TextView) findViewById(R.id.individual_count_tv);
        totalCountTv = (TextView) findViewById(R.id.total_count_tv);
        totalSpiner = (Spinner) findViewById(R.id.total_spinner);
        individualSpinner = (Spinner) findViewById(R.id.individual_spinner);
        expListView = (ExpandableListView) findViewById(R.id.reportEv);
        switchButton = (Switch) findViewById(R.id.switch_button);
        RelativeLayout fromLayout = (RelativeLayout) findViewById(R.id.form_layout);
        RelativeLayout toLayout = (RelativeLayout) findViewById(R.id.to_layout);
        fromDateTv = (TextView) findViewById(R.id.from_date);
        toDateTv = (TextView) findViewById(R.id.to_date);
        noDefectTv = (TextView) findViewById(R.id.no_defect_tv);
        rangeSubmitTv = (TextView) findViewById(R.id.range_submit);


        // create the presenter
        initialisePresenter();
        // The presenter must exist before these calls. setDate has to precede callDefectLogApi,
        // which sends fromDateString and toDateString; the inspection call does not use the dates,
        // so running it before setDate changes nothing.
        callInspectionApi();
        setDate();
        callDefectLogApi();
        // Spinner listeners are attached now, but the spinners have no items until
        // showInspectionResponse sets their adapters.
        totalSpiner.setOnItemSelectedListener(this);
        individualSpinner.setOnItemSelectedListener(this);

        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at the last submitted or default from date; the picked day updates only
                // the from string and label.
                openCalender(true, fromDate);

            }
        });
        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalender(false, toDate);
            }
        });
        rangeSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rangeSubmit();
            }
        });

    }

    /**
     * Requests the log for the current strings without the order check that rangeSubmit applies;
     * with no network only a toast is shown and the list stays as it was.
     */
    private void callDefectLogApi() {
        if (NetworkUtils.isNetworkConnected(this)) {
            mPresenter.getDefectLogData(fromDateString, toDateString, isWorklistShowing);

        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Default range runs from seven calendar days back up to today, e.g. day 10 of a month gives
     * day 3, and Calendar.add crosses month and year boundaries. Locale.ENGLISH keeps the digits
     * Latin regardless of device language.
     */
    private void setDate() {
        toDate = new Date();
        toDateString = new SimpleDateFormat(DATEFORMAT, Locale.ENGLISH).format(toDate);
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(toDate);
        calFrom.add(Calendar.DAY_OF_YEAR, -7);
        fromDate = calFrom.getTime();
        fromDateString = new SimpleDateFormat(DATEFORMAT, Locale.ENGLISH).format(fromDate);
        fromDateTv.setText(fromDateString);
        toDateTv.setText(toDateString);
    }

    /**
     * Inspection counts depend only on isWorklistShowing, not on the date range.
     */
    private void callInspectionApi() {
        if (NetworkUtils.isNetworkConnected(this)) {
            mPresenter.getInspectionData(isWorklistShowing);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mPresenter is assigned only inside setPresenter, so the start() call relies on the
     * DefectLogPresenter constructor having made that call and otherwise fails with a
     * NullPointerException. teslaRepository from Injection is also asked for the current user
     * while rows are built.
     */
    private void initialisePresenter() {
        teslaRepository = Injection.provideTasksRepository(this);
        // the presenter registers itself through setPresenter
        new DefectLogPresenter(teslaRepository, this);
        mPresenter.start();
    }

    /**
     * Reparses both strings and requests only when the to date is on or after the from date. For
     * example, from day 12 to day 10 of the same month shows the range error, while both on day 10
     * passes. A parse failure is only logged and sends nothing, and the parsed Dates become the
     * picker's starting dates even when the range is rejected.
     */
    private void rangeSubmit() {
        if (NetworkUtils.isNetworkConnected(this)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT);
            try {
                fromDate = dateFormat.parse(fromDateString);
                toDate = dateFormat.parse(toDateString);
                if (toDate.after(fromDate) || toDate.equals(fromDate)) {
                    mPresenter.getDefectLogData(fromDateString, toDateString, isWorklistShowing);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.valid_date_range_error), Toast.LENGTH_SHORT).show();
                }
            } catch (ParseException e) {
                Log.e(EXCEPTION, e.getMessage());
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the picked day as unpadded day-month-year, adding one because DatePicker months start
     * at zero: March arrives as 2 and is written as 3. Only the strings and labels change; nothing
     * is requested until the range is submitted.
     */
    private void openCalender(final boolean isFromClick, Date inputDate) {
        Calendar date = Calendar.getInstance();
        date.setTime(inputDate);

        int day = date.get(Calendar.DAY_OF_MONTH);
        int month = date.get(Calendar.MONTH);
        int year = date.get(Calendar.YEAR);


        DatePickerDialog dueDatePicker = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month,
                                  int day) {
                if (isFromClick) {
                    String fromDate = day
                            + "-" + (month + 1) + "-" + year;
                    fromDateTv.setText(fromDate);
                    fromDateString = fromDate;
                } else {
                    String toDate = day
                            + "-" + (month + 1) + "-" + year;
                    toDateTv.setText(toDate);
                    toDateString = toDate;
                }


            }
        }, year, month, day);

        DatePicker datePicker = dueDatePicker.getDatePicker();
        // Together with the minimum below, the picker allows dates from one year ago up to now.
        datePicker.setMaxDate(System.currentTimeMillis());
        // Max date is current date i.e. today's date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        // Minimum date before which user can't go back
        datePicker.setMinDate(c.getTimeInMillis());


        dueDatePicker.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Both spinners show names from defectHashmap, so the selected text is the lookup key; a
        // name whose entry had no count leaves the previous number on screen.
        Spinner spinner = (Spinner) adapterView;
        String selectedData = adapterView.getItemAtPosition(position).toString();
        if (spinner.getId() == R.id.total_spinner) {
            if (!defectHashmap.isEmpty()&&defectHashmap.containsKey(selectedData)) {
                int count = defectHashmap.get(selectedData);
                totalCountTv.setText(String.valueOf(count));
            }
        } else if (spinner.getId() == R.id.individual_spinner) {
            if (!defectHashmap.isEmpty() && defectHashmap.containsKey(selectedData)) {
                int count = defectHashmap.get(selectedData);
                individualCountTv.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Keeps the last shown counts.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    /**
     * A fresh map drops counts from an earlier response, and a null result keeps the old map and
     * spinners. Builds are read before totals, so a name found in both arrays ends with the
     * total's value.
     */
    @Override
    public void showInspectionResponse(JSONObject result) {
        if (result != null) {
            defectHashmap = new HashMap<>();
            manageBuildAdapterData(result);
            manageTimeAdapterData(result);
        }
    }


    /**
     * A response without "logs" changes nothing on screen, and an empty array swaps the list for
     * the no-defect text. Otherwise responseParsing rebuilds both collections and a new adapter
     * replaces the old one. A JSONException inside responseParsing is only logged, so the screen
     * keeps the previous adapter and its data.
     */
    @Override
    public void showDefectLogResponse(JSONObject defectResponse) {
        if (defectResponse.has("logs")) {
            try {
                JSONArray logsArray = defectResponse.getJSONArray("logs");
                if (logsArray.length() > 0) {
                    responseParsing(logsArray);
                    listAdapter = new DefectExpandableAdapter(this, this, listDataHeader, listDataChild);
                    expListView.setAdapter(listAdapter);
                } else {
                    noDefectTv.setVisibility(View.VISIBLE);
                    expListView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        }
    }

    /**
     * Header example: title "Door" with defect_id 42 gives "Door/-42". A log lacking either key
     * still has its rows built, but they are stored nowhere, so it does not appear.
     */
    private void responseParsing(JSONArray logsArray) throws JSONException {
        noDefectTv.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int j = 0; j < logsArray.length(); j++) {
            List<String> responseList = new ArrayList<>();
            JSONObject logsObject = logsArray.getJSONObject(j);
            String header = null;
            if (logsObject.has(TITLE) && logsObject.has(DEFECT_ID)) {
                header = logsObject.getString(TITLE) + "/-" + logsObject.getString(DEFECT_ID);
                listDataHeader.add(header);
            }
            storeResponseData(logsObject, responseList);
            if (header != null) {
                listDataChild.put(header, responseList);
            }
        }
    }

    /**
     * The call order fixes each row's index, which onValueClick depends on. A JSONException in one
     * step, such as a build_area that cannot be read as a number, skips the rest, so that log ends
     * up without its NOTE and MEDIA rows.
     */
    private void storeResponseData(JSONObject logsObject, List<String> responseList) {
        try {
            // Adding child data
            addTitleOnList(logsObject, responseList);
            addDefectDataOnList(logsObject, responseList);
            addStatusOnList(logsObject, responseList);
            storeMediaValueData(logsObject, responseList);
        } catch (JSONException e) {
            Log.e(EXCEPTION, e.getMessage());
        }
    }

    /**
     * For a SAP user build_id is never read, even when transactionid is missing, because the
     * else-if belongs to the SAP test.
     */
    private void addTitleOnList(JSONObject logsObject, List<String> responseList) throws JSONException {
        if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
            if (logsObject.has("transactionid")) {
                responseList.add("Transaction Id/-" + logsObject.getString("transactionid"));
            }
        } else if (logsObject.has("build_id")) {
            responseList.add("Build Id/-" + logsObject.getString("build_id"));
        }
        if (logsObject.has(TITLE)) {
            responseList.add("Title/-" + logsObject.getString(TITLE));
        }
        if (logsObject.has("barcode")) {
            responseList.add("Build Barcode/-" + logsObject.getString("barcode"));
        }

    }

    /**
     * The same three keys are labelled QI for SAP users and Defect otherwise; the inspection
     * decision, when present, follows the type row.
     */
    private void addDefectDataOnList(JSONObject logsObject, List<String> responseList) throws JSONException {
        if (logsObject.has(DEFECT_ID)) {
            if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
                responseList.add("QI ID/-" + logsObject.getString(DEFECT_ID));
            } else {
                responseList.add("Defect Id/-" + logsObject.getString(DEFECT_ID));
            }
        }
        if (logsObject.has(DEFECT_ITEM)) {
            if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
                responseList.add("QI Item/-" + logsObject.getString(DEFECT_ITEM));
            } else {
                responseList.add("Defect Item/-" + logsObject.getString(DEFECT_ITEM));
            }
        }
        if (logsObject.has(DEFECT_TYPE)) {
            if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
                responseList.add("QI Type/-" + logsObject.getString(DEFECT_TYPE));
            } else {
                responseList.add("Defect Type/-" + logsObject.getString(DEFECT_TYPE));
            }
        }
        //Inspection decision
        inspectionStatusList(logsObject, responseList);
    }

    /**
     * Only SAP users get this row. Codes A, R and C become words, and any other value is shown as
     * received. With every field present a SAP log puts this row at 6, in place of the Build Area
     * row it lacks, so MEDIA still falls at 11.
     */
    private void inspectionStatusList(JSONObject logsObject, List<String> responseList) throws JSONException {
        if (teslaRepository.getCurrentUser().getSapPluging() > 0) {
            if (logsObject.has("inspection_decision")) {
                String status = logsObject.getString("inspection_decision");
                if (status.equals("A")) {
                    status = "Accept";
                } else if (status.equals("R")) {
                    status = "Reject";
                } else if (status.equals("C")) {
                    status = "Cancel";
                }
                responseList.add("Inspection Decision/-" + status);
            }
        }
    }

    /**
     * Only non-SAP users get Build Area: 0 shows "N/A" and any other number shows "View", and
     * handleAssemblyClick opens the assembly list only for "View".
     */
    private void addStatusOnList(JSONObject logsObject, List<String> responseList) throws JSONException {
        if (logsObject.has("status")) {
            responseList.add("Status/-" + logsObject.getString("status"));
        }
        if (logsObject.has("reported_by")) {
            responseList.add("Reported By/-" + logsObject.getString("reported_by"));
        }
        if (logsObject.has("reported_on")) {
            responseList.add("Reported On/-" + logsObject.getString("reported_on"));
        }
        if (teslaRepository.getCurrentUser().getSapPluging() <= 0) {
            if (logsObject.has("build_area")) {
                int value = logsObject.getInt("build_area");
                String areaValue = "N/A";
                if (value != 0) {
                    areaValue = "View";
                }
                responseList.add("Build Area/-" + areaValue);
            }
        }
    }

    private void storeMediaValueData(JSONObject logsObject, List<String> responseList) throws JSONException {
        // Notes longer than three characters lose two characters at each end, e.g. a
        // seven-character note keeps its middle three. Every "[]" is then removed, so a note of
        // exactly "[]" becomes empty.
        if (logsObject.has("note")) {
            String noteData = logsObject.getString("note");
            if (noteData.length() > 3) {
                noteData = noteData.substring(2, noteData.length() - 2);
            }
            noteData = noteData.replace("[]", "");
            responseList.add("NOTE/-" + noteData);
        }

        // a missing leading part ends up as "null", which handleMediaClick skips
        String mediaLinks = null;
        // Media parts are joined with "--" plus a type digit, 1 for audio and 2 for image, e.g.
        // video "v" and image "i" give "v--2i". Parts whose text is "null" are left out.
        if (logsObject.has(VIDEO)) {
            if (!logsObject.getString(VIDEO).equals("null")) {
                mediaLinks = logsObject.getString(VIDEO);
            }
        }
        if (logsObject.has(AUDIO)) {
            if (!logsObject.getString(AUDIO).equals("null")) {
                mediaLinks = mediaLinks + "--1" + logsObject.getString(AUDIO);
            }
        }

        if (logsObject.has(IMAGE)) {
            if (!logsObject.getString(IMAGE).equals("null")) {
                mediaLinks = mediaLinks + "--2" + logsObject.getString(IMAGE);
            }
        }

        // The MEDIA row is always added and always last; with no media at all it reads
        // "MEDIA/-null", which handleMediaClick ignores.
        responseList.add("MEDIA/-" + mediaLinks);

    }

    /**
     * Fills the total spinner from "total" entries; a name without "value" is listed but has no
     * count, and an empty array keeps the previous spinner items.
     */
    private void manageTimeAdapterData(JSONObject result) {
        try {
            List<String> timeList = new ArrayList<>();
            if (result.has("total")) {
                JSONArray timeArray = result.getJSONArray("total");
                for (int i = 0; i < timeArray.length(); i++) {
                    JSONObject totalObj = (JSONObject) timeArray.get(i);
                    if (totalObj.has("name")) {
                        String totalTimeData = totalObj.getString("name");
                        timeList.add(totalTimeData);
                        if (totalObj.has("value")) {
                            Integer totalTimeValue = totalObj.getInt("value");
                            defectHashmap.put(totalTimeData, totalTimeValue);
                        }

                    }
                }
                if (!timeList.isEmpty()) {
                    setAdapterForTime(timeList);
                }
            }
        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Same as the total spinner, but reads "builds" names and "count" values for the individual
     * spinner.
     */
    private void manageBuildAdapterData(JSONObject result) {
        try {
            List<String> buildList = new ArrayList<>();
            if (result.has("builds")) {
                JSONArray buildArray = result.getJSONArray("builds");
                for (int i = 0; i < buildArray.length(); i++) {
                    JSONObject buildObj = (JSONObject) buildArray.get(i);
                    if (buildObj.has("name")) {
                        String buildData = buildObj.getString("name");
                        buildList.add(buildData);
                        if (buildObj.has("count")) {
                            Integer count = buildObj.getInt("count");
                            defectHashmap.put(buildData, count);
                        }
                    }
                }
                if (!buildList.isEmpty()) {
                    setAdapterForBuild(buildList);
                }
            }
        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Build names go to the individual spinner and totals to the other; both use the same item
     * layouts.
     */
    private void setAdapterForBuild(List<String> list) {
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner,
                list);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        individualSpinner.setAdapter(arrayAdapter);
    }

    private void setAdapterForTime(List<String> list) {
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner,
                list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        totalSpiner.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Clears the stored session through the repository before leaving for the launcher.
     */
    @Override
    public void doLogout(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    /**
     * A null presenter throws NullPointerException here, so mPresenter is non-null once this
     * returns.
     */
    @Override
    public void setPresenter(DefectLogContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setAppSessionExpireListener() {

    }

    /**
     * Child rows are found by fixed position, so these indices hold only when every optional field
     * was present in the log. For a non-SAP user that layout puts Build Id at 0, Build Area at 9
     * and MEDIA at 11. A SAP user's log has no Build Area row, so index 9 opens nothing there.
     * Adding, removing or reordering a row in storeResponseData shifts them.
     */
    @Override
    public void onValueClick(int groupPosition, int childPosition) {
        final String header = listDataHeader.get(groupPosition);
        List<String> childValueList = listDataChild.get(header);
        // Header "Door/-42" gives "Door"; it is kept for openAssemblyPage, which arrives later.
        buildName = listDataHeader.get(groupPosition).split("/-")[0];
        // Row 11 is MEDIA for both user types; row 9 leads to the assembly list only for non-SAP
        // users, where it is Build Area.
        if (childPosition == 11 && childValueList.get(11) != null) {
            handleMediaClick(childValueList);
        } else if (childPosition == 9 && childValueList.get(0) != null
                && teslaRepository.getCurrentUser().getSapPluging() <= 0) {
            handleAssemblyClick(childValueList);
        }
    }

    /**
     * "MEDIA/-v--2i" splits into "MEDIA" and "v--2i", then into "v" and "2i"; two or more parts
     * open the combined dialog. "MEDIA/-null--2i" drops the leading "null", leaving the single
     * part "2i" with type "2". A lone video "v" keeps one part and takes its first character as
     * the type. A value that itself contains "/-" gives more than two pieces, and nothing opens.
     */
    private void handleMediaClick(List<String> childValueList) {
        String[] videoParts = childValueList.get(11).split("/-");
        if (videoParts.length == 2) {
            if (videoParts[1] != null && !videoParts[1].equals("null")) {
                String[] splitValue = videoParts[1].split("--");
                String typeValue;
                if (splitValue[0].equals("") || splitValue[0].equals("null")) {
                    List<String> stringList = new ArrayList<>(Arrays.asList(splitValue));
                    stringList.remove(0);
                    splitValue = stringList.toArray(new String[0]);
                    typeValue = String.valueOf(splitValue[0].charAt(0));
                } else {
                    typeValue = String.valueOf(videoParts[1].charAt(0));
                }
                if (splitValue.length > 1) {
                    openMultipleMediaDialog(videoParts);
                } else {
                    openSingleMediaDialog(splitValue, typeValue, videoParts);
                }
            }
        }
    }

    /**
     * MediaDialog gets the whole joined string, including any leading "null" part.
     */
    private void openMultipleMediaDialog(String[] videoParts) {
        MediaDialog mediaDialog = new MediaDialog(DefectLogActivity.this, videoParts[1]);
        mediaDialog.show();
    }

    /**
     * substring(1) removes the type digit, so "2i" opens image "i". Any type other than 1 or 2 is
     * taken as a lone video, and the whole value is passed.
     */
    private void openSingleMediaDialog(String[] splitValue, String defectType, String[] videoParts) {
        if (defectType.equals("2")) {
            String imageUrl = splitValue[0].substring(1);
            DefectImageDialog defectImageDialog = new DefectImageDialog(DefectLogActivity.this, imageUrl);
            defectImageDialog.show();
        } else if (defectType.equals("1")) {
            String audioUrl = splitValue[0].substring(1);
            DefectAudioDialog defectAudioDialog = new DefectAudioDialog(DefectLogActivity.this, audioUrl);
            defectAudioDialog.show();
        } else {
            String videoUrl = videoParts[1];
            DefectVideoDialog defectVideoDialog = new DefectVideoDialog(DefectLogActivity.this, videoUrl);
            defectVideoDialog.show();
        }
    }

    /**
     * Row 0 "Build Id/-123" gives 123, and row 9 gives "View" or "N/A". Only "View" asks the
     * presenter for assemblies, and the answer comes back through openAssemblyPage.
     */
    private void handleAssemblyClick(List<String> childValueList) {
        String buildId = childValueList.get(0).split("/-")[1];
        String openStatus = childValueList.get(9).split("/-")[1];
        if (!openStatus.equals("N/A")) {
            if (NetworkUtils.isNetworkConnected(this)) {
                mPresenter.getAssemblyList(Long.parseLong(buildId));

            } else {
                Toast.makeText(this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Opens AssemblyActivity only for a non-empty "result" array, passing the whole response as a
     * string and the title saved by the last click; a missing or empty array shows the not-found
     * toast.
     */
    @Override
    public void openAssemblyPage(JSONObject result) {
        try {
            if (result.has(JSONRESULT) && result.getJSONArray(JSONRESULT).length() > 0) {

                Intent intent = new Intent(this, AssemblyActivity.class);
                intent.putExtra("buildTitle", buildName);
                intent.putExtra("response", result.toString());
                startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.assembley_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d(EXCEPTION, e.getMessage());
        }

    }
}
