/*
 * Shows a form for one build that is built at run time from a JSON array of field definitions
 * fetched through the presenter. Each definition is drawn by its numeric type: two kinds of
 * free-text input (1 and 2), a dropdown (3), a checkbox group (4) or a radio group (5).
 * formResponse first sorts the definitions into one list per type, then draws them in response
 * order, passing each its index within its type list. While drawing, the views to read later go
 * into the FormSubmitData lists, and dropdown choices go into selectedHashmap. On save, each
 * type's answers become one JSON object holding build, session, type and a form_data array; types
 * with no answers are left out, and the presenter submits whatever remains.
 */
package place.where.tesla.ui.form;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;
import place.where.tesla.data.source.local.model.FormSubmitData;
import place.where.tesla.ui.builds.BuildsActivity;
import place.where.tesla.util.AppWalkThrough;
import place.where.tesla.util.NetworkUtils;

public class FormActivity extends BaseActivity implements FormContract.FormView {
    /**
     * Status code passed to the presenter's form request; set once in onCreate by
     * sapStatusHandling.
     */
    int sapStatus;
    /**
     * Intent extra keys; SAP_STATUS is read here as a String but is sent back to BuildsActivity as
     * the boolean isSapCall.
     */
    public static final String SAP_STATUS = "sapStatus";
    public static final String IS_SAP_RETURN = "isSapReturn";
    public static final String BUILD_ID = "build";
    public static final String SESSION_ID = "session";
    /**
     * JSON keys used both when reading field definitions and when writing submitted answers.
     */
    public static final String OPTIONS = "options";
    public static final String VALUE = "value";
    public static final String ORDER = "order";
    public static final String LABEL_ID = "label_id";
    public static final String FORM_DATA = "form_data";
    private static final String EXCEPTION = "exception";
    @BindView(R.id.parent_layout)
    LinearLayout parentLayout;
    TeslaRepository teslaRepository;

    @BindView(R.id.saveFormTv)
    TextView saveFormTv;
    @BindView(R.id.tutorial_tv)
    TextView tutorialTv;

    long buildId;
    String sessionId;
    /**
     * True when the screen was opened with the IS_SAP_RETURN extra; it decides whether a
     * successful submit reopens the build list.
     */
    boolean isSapCall;
    /**
     * Field definitions grouped by type, each kept in response order; the index a field gets in
     * showFormFields points into these lists.
     */
    List<JSONObject> editList = new ArrayList<>();
    List<JSONObject> textList = new ArrayList<>();
    List<JSONObject> spinnerList = new ArrayList<>();
    List<Spinner> allSpinnerList = new ArrayList<>();
    List<JSONObject> checkboxList = new ArrayList<>();
    List<JSONObject> radioList = new ArrayList<>();
    /**
     * Records made while drawing: one for every text or edit field, named or not, and one for
     * every checkbox or radio option that has an id. Submit reads the live views back through
     * them.
     */
    List<FormSubmitData> editFormDataList = new ArrayList<>();
    List<FormSubmitData> textFormDataList = new ArrayList<>();
    List<FormSubmitData> checkFormDataList = new ArrayList<>();
    List<FormSubmitData> radioFormDataList = new ArrayList<>();
    /**
     * Maps a dropdown's index in spinnerList to the adapter position chosen in it, where 0 is the
     * "Select" placeholder.
     */
    HashMap<Integer, Integer> selectedHashmap = new HashMap<>();
    /**
     * Rebuilt on every save, so answers from an earlier attempt never carry over.
     */
    JSONArray submitJsonArray = new JSONArray();

    private FormContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        ButterKnife.bind(this);
        setupToolbar(R.string.form_text);
        teslaRepository = Injection.provideTasksRepository(this);
        // The session id is read once here and sent with every answer group.
        sessionId = teslaRepository.getCurrentSession().getId();
        // Without the extra, the build id is 0.
        buildId = getIntent().getLongExtra("buildId", 0);
        isSapCall = getIntent().getBooleanExtra(IS_SAP_RETURN, false);
        sapStatusHandling();
        // The new presenter is not kept here. mPresenter is only assigned in setPresenter, so the
        // next line depends on that having been called by this point.
        new FormPresenter(teslaRepository, this, buildId);
        mPresenter.getFormApi(buildId, sapStatus);
        // Passes false here; the tutorial link below passes true.
        showTutorial(false);
        tutorialTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTutorial(true);
            }
        });
        saveFormTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFormApi();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always reopens the build list, marked as a return, then lets the default handling
        // close this screen.
        Intent intent = new Intent(FormActivity.this, BuildsActivity.class);
        intent.putExtra("isMcSettingCall", false);
        intent.putExtra(IS_SAP_RETURN, true);
        intent.putExtra(SAP_STATUS, isSapCall);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Maps the SAP_STATUS string extra to a code: no extra gives 0, "A" gives 1 and "R" gives 2.
     * Any other string leaves the field at its default of 0.
     */
    private void sapStatusHandling() {
        String sapSt = getIntent().getStringExtra(SAP_STATUS);
        if (null == sapSt) {
            sapStatus = 0;
        } else if (sapSt.equals("A")) {
            sapStatus = 1;
        } else if (sapSt.equals("R")) {
            sapStatus = 2;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //Keyboard hiding
        if (getCurrentFocus() != null) {

            // Any touch while a view has focus closes the soft keyboard. The event is still passed
            // on, so taps on fields and buttons work as usual.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showTutorial(boolean isForcefully) {
        new AppWalkThrough().appWalkThrough(this, saveFormTv, getResources().getString(R.string.form_tutorial_submit), getResources().getString(R.string.form_text), isForcefully);
    }

    @Override
    public void showLoadingDialog(int stringId) {
        // The string id is ignored; the base loading dialog is shown as it is.
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so it also runs after returning to this screen from another one.
        mPresenter.start();
    }

    @Override
    public void setAppSessionExpireListener() {
    }

    private void submitFormApi() {
        submitJsonArray = new JSONArray();
        // Types 1 and 2 share one collector, which tags the group with the type code it is given.
        // Each collector returns null when none of its fields has an answer, and those groups are
        // skipped below.
        JSONObject textObject = addTextSubmitData(textFormDataList, 1);
        JSONObject editObject = addTextSubmitData(editFormDataList, 2);
        JSONObject checkObject = addCheckboxSubmitData(checkFormDataList);
        JSONObject radioObject = addRadiobuttonSubmitData(radioFormDataList);
        JSONObject spinnerObject = addSpinnerbuttonSubmitData();

        if (editObject != null) {
            submitJsonArray.put(editObject);
        }
        if (textObject != null) {
            submitJsonArray.put(textObject);
        }
        if (checkObject != null) {
            submitJsonArray.put(checkObject);
        }
        if (radioObject != null) {
            submitJsonArray.put(radioObject);
        }
        if (spinnerObject != null) {
            submitJsonArray.put(spinnerObject);
        }
        callApi();
    }

    private void callApi() {
        // An empty array means nothing was answered at all. The request is sent only when there is
        // at least one group and a network connection.
        if (submitJsonArray.length() > 0) {
            if (NetworkUtils.isNetworkConnected(this)) {
                mPresenter.submitFormApi(buildId, submitJsonArray);
            } else {
                Toast.makeText(this, getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.form_blank_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the type 3 group. For each dropdown whose stored position is not the placeholder, it
     * finds the chosen option in the definition and records the option's id as label_id and its
     * name as value, next to the dropdown's own id, name and order. Any exception drops the whole
     * group.
     */
    private JSONObject addSpinnerbuttonSubmitData() {
        JSONObject submitDataObject = new JSONObject();
        try {
            JSONArray formDataArray = new JSONArray();
            submitDataObject.put(BUILD_ID, buildId);
            submitDataObject.put("type", 3);
            submitDataObject.put(SESSION_ID, sessionId);
            for (int i = 0; i < spinnerList.size(); i++) {
                // showSpinnerLayout puts every dropdown in the map at 0; the listener set in
                // setOnClick updates it.
                int selectedPos = selectedHashmap.get(i);
                // Dropdowns without a name never get an adapter or a listener, so they stay at 0
                // and are skipped. This also keeps the getString("name") below from running on
                // them.
                if (selectedPos != 0) {
                    JSONObject dataObject = new JSONObject();
                    if (spinnerList.get(i).has(OPTIONS)) {
                        JSONArray optionsArray = spinnerList.get(i).getJSONArray(OPTIONS);
                        // Adapter position n, after the placeholder, is the nth option with a name,
                        // as setDropdownList skips options without one.
                        JSONObject obj = null;
                        // Example: options [{name A, id 7}, {id 8}, {name B, id 9}] show as
                        // Select, A, B. Choosing B stores 2. The loop passes k 0 (named 1), k 1
                        // (still 1) and k 2 (named 2), then stops with obj = {name B, id 9}, so
                        // label_id is 9 and value is B.
                        for (int k = 0, named = 0; named < selectedPos; k++) {
                            obj = (JSONObject) optionsArray.get(k);
                            named += obj.has("name") ? 1 : 0;
                        }
                        dataObject.put(LABEL_ID, obj.getInt("id"));
                        dataObject.put(VALUE, obj.getString("name"));
                    }
                    // These come from the dropdown's own definition, not from the chosen option.
                    dataObject.put("id", spinnerList.get(i).getInt("id"));
                    dataObject.put("name", spinnerList.get(i).getString("name"));
                    dataObject.put(ORDER, spinnerList.get(i).getInt(ORDER));
                    formDataArray.put(dataObject);
                }
            }
            if (formDataArray.length() > 0) {
                submitDataObject.put(FORM_DATA, formDataArray);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
            return null;
        }
        return submitDataObject;
    }

    /**
     * Builds the type 5 group from the tracked radio options. Each checked button adds one entry
     * with the question's id, name and order, the option id as label_id and the button's trimmed
     * text as value. For radio records the stored child view is the RadioButton itself, so it is
     * cast directly.
     */
    private JSONObject addRadiobuttonSubmitData(List<FormSubmitData> radioDataList) {
        JSONObject submitDataObject = new JSONObject();
        try {
            JSONArray formDataArray = new JSONArray();
            submitDataObject.put(BUILD_ID, buildId);
            submitDataObject.put("type", 5);
            submitDataObject.put(SESSION_ID, sessionId);
            for (int i = 0; i < radioDataList.size(); i++) {
                RadioButton radioButton = (RadioButton) radioDataList.get(i).getChildView();
                boolean isSelected = radioButton.isChecked();
                if (isSelected) {
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("id", radioDataList.get(i).getId());
                    dataObject.put("name", radioDataList.get(i).getName());
                    dataObject.put(ORDER, radioDataList.get(i).getOrder());
                    dataObject.put(LABEL_ID, radioDataList.get(i).getLabelId());
                    dataObject.put(VALUE, radioButton.getText().toString().trim());
                    formDataArray.put(dataObject);
                }
            }
            if (formDataArray.length() > 0) {
                submitDataObject.put(FORM_DATA, formDataArray);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
        return submitDataObject;
    }

    /**
     * Builds the type 4 group. Each tracked option row is searched for its CheckBox, and every
     * checked box becomes its own entry. So one question with three ticked options gives three
     * entries that share id, name and order but differ in label_id and value.
     */
    private JSONObject addCheckboxSubmitData(List<FormSubmitData> checkDataList) {
        JSONObject submitDataObject = new JSONObject();
        try {
            JSONArray formDataArray = new JSONArray();
            submitDataObject.put(BUILD_ID, buildId);
            submitDataObject.put("type", 4);
            submitDataObject.put(SESSION_ID, sessionId);
            for (int i = 0; i < checkDataList.size(); i++) {
                CheckBox checkBox = (CheckBox) checkDataList.get(i).getChildView().findViewById(R.id.checkbox_c);
                boolean isSelected = checkBox.isChecked();
                if (isSelected) {
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("id", checkDataList.get(i).getId());
                    dataObject.put("name", checkDataList.get(i).getName());
                    dataObject.put(ORDER, checkDataList.get(i).getOrder());
                    dataObject.put(LABEL_ID, checkDataList.get(i).getLabelId());
                    dataObject.put(VALUE, checkBox.getText().toString().trim());
                    formDataArray.put(dataObject);
                }
            }
            if (formDataArray.length() > 0) {
                submitDataObject.put(FORM_DATA, formDataArray);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
        return submitDataObject;
    }

    /**
     * Collects free-text answers for type 1 or 2 and tags the group with editCode. Both input
     * layouts are read through the input_text_et view inside the stored field view. Input is
     * trimmed, so blank or whitespace-only fields add nothing. label_id is fixed at 0, as there is
     * no option to point to.
     */
    private JSONObject addTextSubmitData(List<FormSubmitData> editDataList, int editCode) {
        JSONObject submitDataObject = new JSONObject();
        try {
            JSONArray formDataArray = new JSONArray();
            submitDataObject.put(BUILD_ID, buildId);
            submitDataObject.put("type", editCode);
            submitDataObject.put(SESSION_ID, sessionId);
            for (int i = 0; i < editDataList.size(); i++) {
                View editChildView = editDataList.get(i).getView();
                EditText editText = (EditText) editChildView.findViewById(R.id.input_text_et);
                String editTxt = editText.getText().toString().trim();
                if (!editTxt.equals("")) {
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("id", editDataList.get(i).getId());
                    dataObject.put("name", editDataList.get(i).getName());
                    dataObject.put(ORDER, editDataList.get(i).getOrder());
                    dataObject.put(LABEL_ID, 0);
                    dataObject.put(VALUE, editTxt);
                    formDataArray.put(dataObject);
                }
            }
            if (formDataArray.length() > 0) {
                submitDataObject.put(FORM_DATA, formDataArray);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
        return submitDataObject;
    }

    @Override
    public void formResponse(JSONArray formResponse) {
        try {
            addDatasInLists(formResponse);
            showFormFields(formResponse);
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Appends each definition to the list for its type, keeping response order. Entries without a
     * type, or with a type outside 1 to 5, are not stored anywhere.
     */
    private void addDatasInLists(JSONArray formResponse) throws JSONException {
        for (int i = 0; i < formResponse.length(); i++) {
            JSONObject formObject = formResponse.getJSONObject(i);
            if (formObject != null && formObject.has("type")) {
                int type = formObject.getInt("type");
                switch (type) {
                    case 1:
                        textList.add(formObject);
                        break;
                    case 2:
                        editList.add(formObject);
                        break;
                    case 3:
                        spinnerList.add(formObject);
                        break;
                    case 4:
                        checkboxList.add(formObject);
                        break;
                    case 5:
                        radioList.add(formObject);
                        break;
                }
            }
        }
    }

    private void showFormFields(JSONArray formResponse) {
        // Each counter starts at -1 and is raised before use, so the n-th field of a type gets
        // index n-1 in that type's list, matching addDatasInLists. Example: types [2, 1, 2] give
        // edit index 0, then text index 0, then edit index 1.
        int editTextPos = -1;
        int textPos = -1;
        int spinnerPos = -1;
        int checkboxPos = -1;
        int radioPos = -1;

        for (int i = 0; i < formResponse.length(); i++) {
            try {
                JSONObject formObject = formResponse.getJSONObject(i);
                // Every field gets its own vertical container, even one of an unknown type or one
                // whose view is not attached later; such fields leave the container empty.
                LinearLayout childParentView = new LinearLayout(this);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childParentView.setLayoutParams(linearParams);
                childParentView.setOrientation(LinearLayout.VERTICAL);
                // A missing type throws here, before the container is added. The catch skips only
                // that item, and the counters stay aligned because addDatasInLists skipped it too.
                int typePosition = formObject.getInt("type");
                parentLayout.addView(childParentView);
                if (typePosition == 1) {
                    textPos = textPos + 1;
                    showTextLayout(childParentView, textPos);

                } else if (typePosition == 2) {
                    editTextPos = editTextPos + 1;
                    showEditTextLayout(childParentView, editTextPos);

                } else if (typePosition == 3) {
                    spinnerPos = spinnerPos + 1;
                    showSpinnerLayout(childParentView, spinnerPos);

                } else if (typePosition == 4) {
                    checkboxPos = checkboxPos + 1;
                    showCheckboxLayout(childParentView, checkboxPos);

                } else if (typePosition == 5) {
                    radioPos = radioPos + 1;
                    showRadioLayout(childParentView, radioPos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws a single-line input. The record is added even when the field has no name and its view
     * is not attached, so every field in editList still has exactly one record.
     */
    private void showEditTextLayout(LinearLayout childParentView, int editPosition) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View editText = inflater.inflate(R.layout.input_text_item, childParentView, false);
        TextView textLabel = (TextView) editText.findViewById(R.id.input_text_tv);
        FormSubmitData submitData = setFormSubmitData(editList, editPosition, editText, null, 0);
        try {
            if (editList.get(editPosition).has("name")) {
                textLabel.setText(editList.get(editPosition).getString("name"));
                childParentView.addView(editText);
            }
            editFormDataList.add(submitData);
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
    }

    /**
     * Works like the single-line input but inflates text_area_item. A field without a name still
     * gets a record but no visible view.
     */
    private void showTextLayout(LinearLayout childParentView, int textPosition) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textAreaText = inflater.inflate(R.layout.text_area_item, childParentView, false);
        TextView textLabel = (TextView) textAreaText.findViewById(R.id.input_text_tv);
        FormSubmitData submitData = setFormSubmitData(textList, textPosition, textAreaText, null, 0);
        if (textList.get(textPosition).has("name")) {

            try {
                textLabel.setText(textList.get(textPosition).getString("name"));
            } catch (Exception e) {
                Log.d(EXCEPTION, e.getMessage());
            }
            childParentView.addView(textAreaText);
        }
        textFormDataList.add(submitData);
    }

    /**
     * Draws a radio question only when it has a name; an unnamed question gets neither buttons nor
     * records. Each option goes through childRadioButtonHandling, and the question view is
     * attached after all its buttons are in.
     */
    private void showRadioLayout(LinearLayout childParentView, int radioPosition) {
        JSONArray optionsArray;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View radioText = inflater.inflate(R.layout.radio_item, childParentView, false);
        TextView textLabel = (TextView) radioText.findViewById(R.id.input_text_tv);
        if (radioList.get(radioPosition).has("name")) {
            try {
                textLabel.setText(radioList.get(radioPosition).getString("name"));
                if (radioList.get(radioPosition).has("options")) {
                    optionsArray = radioList.get(radioPosition).getJSONArray(OPTIONS);
                    for (int k = 0; k < optionsArray.length(); k++) {
                        JSONObject checkObject = (JSONObject) optionsArray.get(k);
                        childRadioButtonHandling(checkObject, radioText, radioPosition);
                    }
                }
                childParentView.addView(radioText);
            } catch (JSONException e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        }
    }

    /**
     * Adds one RadioButton to the question's RadioGroup for each named option; unnamed options get
     * no button. Only options that also have an id get a record, with the button as its child
     * view. A named option without an id can be picked but is never submitted.
     */
    private void childRadioButtonHandling(JSONObject checkObject, View rowView, int radioPosition
    ) throws JSONException {
        if (checkObject.has("name")) {
            RadioGroup group = (RadioGroup) rowView.findViewById(R.id.radio_group);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RadioButton radioButton = new RadioButton(this);
            radioButton.setTextColor(ContextCompat.getColor(this, R.color.color_212121));
            radioButton.setTextSize(12);
            radioButton.setLayoutParams(params);
            if (checkObject.has("name")) {
                radioButton.setText(checkObject.getString("name"));
            }
            group.addView(radioButton);
            if (checkObject.has("id")) {
                int labelId = checkObject.getInt("id");
                FormSubmitData submitData = setFormSubmitData(radioList, radioPosition, rowView, radioButton, labelId);
                radioFormDataList.add(submitData);
            }
        }
    }

    /**
     * Draws a checkbox question only when it has a name, with one row per option added by
     * setOptionsData.
     */
    private void showCheckboxLayout(LinearLayout childParentView, int checkboxPosition) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View checkBoxText = inflater.inflate(R.layout.checkbox_item, childParentView, false);
        TextView textLabel = (TextView) checkBoxText.findViewById(R.id.input_text_tv);
        if (checkboxList.get(checkboxPosition).has("name")) {
            try {
                textLabel.setText(checkboxList.get(checkboxPosition).getString("name"));
                setOptionsData(checkboxPosition, checkBoxText);
                childParentView.addView(checkBoxText);
            } catch (Exception e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        }
    }

    /**
     * Inflates one checkbox row per option into the question's checkbox_selection_layout. Unlike
     * radio options, an option without a name still gets a row, just with no label. Options with
     * an id get a record whose view is the whole question and whose child view is the row;
     * addCheckboxSubmitData later searches that row for its CheckBox.
     */
    private void setOptionsData(int checkboxPosition, View checkBoxText) throws JSONException {
        JSONArray optionsArray;
        if (checkboxList.get(checkboxPosition).has(OPTIONS)) {
            optionsArray = checkboxList.get(checkboxPosition).getJSONArray(OPTIONS);
            for (int k = 0; k < optionsArray.length(); k++) {
                JSONObject checkObject = (JSONObject) optionsArray.get(k);
                // This local parentLayout is the option container inside one question, not the
                // form's field of the same name.
                LinearLayout parentLayout = (LinearLayout) checkBoxText.findViewById(R.id.checkbox_selection_layout);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View checkboxChildText = inflater.inflate(R.layout.checkbox_selection_item, parentLayout, false);
                CheckBox checkBox = (CheckBox) checkboxChildText.findViewById(R.id.checkbox_c);
                if (checkObject.has("name")) {
                    checkBox.setText(checkObject.getString("name"));
                }
                parentLayout.addView(checkboxChildText);
                if (checkObject.has("id")) {
                    int labelId = checkObject.getInt("id");
                    FormSubmitData submitData = setFormSubmitData(checkboxList, checkboxPosition, checkBoxText, checkboxChildText, labelId);
                    checkFormDataList.add(submitData);
                }
            }
        }
    }

    private void showSpinnerLayout(LinearLayout childParentView, int spinnerPosition) {
        List<String> dropdownList = new ArrayList<>();
        // Position 0 of every dropdown is this placeholder, so real options start at adapter
        // position 1.
        dropdownList.add(0, "Select");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropdownComponentView = inflater.inflate(R.layout.dropdown_item, childParentView, false);
        TextView textLabel = (TextView) dropdownComponentView.findViewById(R.id.input_text_tv);
        Spinner spinner = (Spinner) dropdownComponentView.findViewById(R.id.spinner);
        // Every dropdown is tracked here, including ones not shown because they have no name, and
        // starts at the "Select" placeholder.
        allSpinnerList.add(spinner);
        selectedHashmap.put(spinnerPosition, 0);
        // Adapter, listener and attaching the view all depend on the name. If a step throws, the
        // labelled view is still attached, possibly without options.
        if (spinnerList.get(spinnerPosition).has("name")) {
            try {
                textLabel.setText(spinnerList.get(spinnerPosition).getString("name"));
                setDropdownList(spinnerPosition, dropdownList);
                setAdapter(dropdownList, spinner);
                setOnClick(spinnerPosition, spinner);
            } catch (Exception e) {
                Log.d(EXCEPTION, e.getMessage());
            }
            childParentView.addView(dropdownComponentView);
        }
    }

    /**
     * Adds only named options, in definition order, after the placeholder; the option lookup on
     * submit has to skip unnamed options the same way.
     */
    private void setDropdownList(int itemPosition, List<String> dropdownList) throws
            JSONException {
        JSONArray optionsArray;

        if (spinnerList.get(itemPosition).has(OPTIONS)) {
            optionsArray = spinnerList.get(itemPosition).getJSONArray(OPTIONS);
            for (int k = 0; k < optionsArray.length(); k++) {
                JSONObject checkObject = (JSONObject) optionsArray.get(k);
                if (checkObject.has("name")) {
                    dropdownList.add(checkObject.getString("name"));
                }
            }
        }
    }

    private void setAdapter(List<String> dropdownList, Spinner spinner) {
        // custom_spinner styles the closed dropdown, and custom_spinner_item styles the rows of
        // the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, dropdownList);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spinner.setAdapter(adapter);
    }

    private void setOnClick(final int spinnerPosition, Spinner spinner) {
        // Picking the placeholder again stores 0, which submit treats as no answer.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int option, long id) {
                // spinnerPosition is the dropdown's index in spinnerList, which matches the loop index
                // used on submit.
                selectedHashmap.put(spinnerPosition, option);
            }

            // Leaves the last stored position unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }

    @Override
    public void formSubmitResponse(JSONObject formResponse) {
        Toast.makeText(this, getResources().getString(R.string.form_submission_sucess), Toast.LENGTH_SHORT).show();
        if (isSapCall) {
            Intent intent = new Intent(FormActivity.this, BuildsActivity.class);
            intent.putExtra("isMcSettingCall", false);
            intent.putExtra(IS_SAP_RETURN, true);
            intent.putExtra(SAP_STATUS, isSapCall);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void showMessage(String res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void doLogout(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    public void setPresenter(FormContract.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException on a null presenter, so mPresenter is
        // never set to null here.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Copies the question's name, id and order, each only when present, and stores the given
     * option id, the whole-field view and, when one is given, the option's own view. A JSON error
     * is logged, and the partly filled record is still returned and used.
     */
    private FormSubmitData setFormSubmitData(List<JSONObject> formObjectList, int objectPosition, View entireView, View smallView, int labelId) {
        FormSubmitData submitData = new FormSubmitData();
        try {
            if (formObjectList.get(objectPosition).has("name")) {
                submitData.setName(formObjectList.get(objectPosition).getString("name"));
            }
            if (formObjectList.get(objectPosition).has("id")) {
                submitData.setId(formObjectList.get(objectPosition).getInt("id"));
            }
            if (formObjectList.get(objectPosition).has(ORDER)) {
                submitData.setOrder(formObjectList.get(objectPosition).getInt(ORDER));
            }
            submitData.setLabelId(labelId);
            submitData.setView(entireView);
            if (smallView != null) {
                submitData.setChildView(smallView);
            }
        } catch (Exception e) {
            Log.d(EXCEPTION, e.getMessage());
        }
        return submitData;
    }
}
