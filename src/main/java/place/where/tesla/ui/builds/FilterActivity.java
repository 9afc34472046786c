/*
 * Lets the user toggle three worklist filters (mm, pp, sd) and pick a from/to date range, then
 * returns these choices to the screen that opened it. onCreate binds the views, restores earlier
 * choices from the launching intent through setData, and wires each tap. The filter views and
 * clear-all go through workListSelection, and the two date rows open a picker through
 * openCalender. Save and back both go through onClickHandling, which checks the range and then
 * calls openScreen. The selection flags, tap counters and date strings are fields these methods
 * share: openScreen writes them as extras and finishes with RESULT_OK once anything is chosen.
 */
package place.where.tesla.ui.builds;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import place.where.tesla.Injection;
import place.where.tesla.R;
import place.where.tesla.base.BaseActivity;
import place.where.tesla.data.source.TeslaRepository;

public class FilterActivity extends BaseActivity implements BaseActivity.AppSessionExpireListener{

    /**
     * Parsing accepts the day-month-year text that openCalender writes. That text has no zero
     * padding, which still parses because SimpleDateFormat's numeric fields accept fewer digits
     * than the pattern when parsing.
     */
    private static final String DATEFORMAT = "dd-MM-yyyy";

    @BindView(R.id.mm_rectangle)TextView mmFilter;
    @BindView(R.id.pp_rectangle)TextView ppFilter;
    @BindView(R.id.sd_rectangle)TextView sdFilter;
    @BindView(R.id.save_txt)TextView saveTextView;
    @BindView(R.id.clear_all)TextView clearAllTv;

    @BindView(R.id.form_layout)RelativeLayout fromLayout;
    @BindView(R.id.to_layout)RelativeLayout toLayout;

    @BindView(R.id.from_date)TextView fromDateTv;
    @BindView(R.id.to_date)TextView toDateTv;

    private static final String EXCEPTION = "Exception";

    TeslaRepository teslaRepository;

    /**
     * These are the values sent back to the caller; true means that filter is on.
     */
    boolean isMmSelected;
    boolean isPpSelected;
    boolean isSdSelected;

    /**
     * Tap counters drive the toggle by parity: an even count means the next tap selects. Only
     * clear-all resets them to zero.
     */
    int mmSelectedCount;
    int ppSelectedCount;
    int sdSelectedCount;
    /**
     * A null string means that date was not picked. A range exists only when both are non-null.
     */
    String fromDateString;
    String toDateString;

    @Override
    public void setAppSessionExpireListener() {
        // Registering this activity lets BaseActivity deliver session expiry to
        // onAppSessionExpired below.
        appSessionExpireListener=this;
    }

    @Override
    public void showExpiredDialog() {
        super.showExpireDialog();
    }

    @Override
    public void onAppSessionExpired() {
        // The repository logout runs before the jump to the launcher.
        teslaRepository.doLogout();
        super.gotoLauncherActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_worklist_filter);
        ButterKnife.bind(this);
        setupToolbar(R.string.filters_title);

        // setData must run after ButterKnife.bind, because it writes text and backgrounds into the
        // bound views, which are still null before binding.
        setData();

        teslaRepository= Injection.provideTasksRepository(FilterActivity.this);

        // Codes 1, 2 and 3 toggle mm, pp and sd; clear-all passes 0 to reset everything.
        mmFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workListSelection(1);
            }
        });

        ppFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workListSelection(2);
            }
        });

        sdFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workListSelection(3);
            }
        });

        clearAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workListSelection(0);
            }
        });

        // False marks a save tap, so an empty selection shows an error toast and keeps the screen
        // open.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickHandling(false);
            }
        });

        // True sends the picked date to the from fields; the to row passes false.
        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalender(true);
            }
        });

        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCalender(false);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // True lets an empty selection simply close the screen instead of showing the validation
        // toast.
        onClickHandling(true);

    }

    /**
     * isBackPressed is true for a back press. A range counts only when both dates are set, so one date alone
     * is ignored. Equal dates are a valid one-day range. A reversed range shows an error and keeps
     * the screen open, even on back. If parsing fails, the range is treated as unselected.
     */
    private void onClickHandling(boolean isBackPressed) {
        boolean isDateRangeSelected = false;
        if(fromDateString!=null && toDateString!=null){
            // The format matches both picker output and the text restored in setData, so both
            // sources compare alike.
            SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
            try {
                Date fromDate = sdf.parse(fromDateString);
                Date toDate = sdf.parse(toDateString);

                if (toDate.after(fromDate) || toDate.equals(fromDate)){
                    isDateRangeSelected = true;
                }else{
                    Toast.makeText(this, getResources().getString(R.string.valid_date_range_error),Toast.LENGTH_SHORT).show();
                    return;
                }

            } catch (Exception e) {
                Log.d(EXCEPTION, e.getMessage());
            }
        }

        openScreen(isDateRangeSelected, isBackPressed);
    }

    /**
     * Finishes with a result only when a valid range or at least one filter is set. The result
     * intent is the launching intent with extras added: all three flags are always written, and
     * "dateSelection" only for a range, joined as from + "//" + to, e.g. "a//b". With nothing set,
     * a back press finishes without setResult, so the caller gets Android's default cancelled
     * result. A save tap shows a toast and stays open.
     */
    private void openScreen(boolean isDateRangeSelected, boolean isBackPressed) {
        if(isDateRangeSelected || isMmSelected || isPpSelected || isSdSelected){
            Intent returnIntent = getIntent();

            returnIntent.putExtra("isMmSelected", isMmSelected);
            returnIntent.putExtra("isPpSelected", isPpSelected);
            returnIntent.putExtra("isSdSelected", isSdSelected);

            if(isDateRangeSelected){
                String dateResult = fromDateString + "//" + toDateString;
                returnIntent.putExtra("dateSelection", dateResult);
            }

            setResult(RESULT_OK, returnIntent);
            finish();
        }else{
            if(isBackPressed) {
                finish();
            }else {
                Toast.makeText(this, getResources().getString(R.string.filter_validation_error),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggling uses the counter's parity. On the first tap the count is 0, so the filter is
     * selected and drawn with filter_shape; on the second tap the count is 1, so it goes back to
     * rectangle_shape. Two taps on mm thus leave isMmSelected false and mmSelectedCount at 2. Any
     * code other than 1, 2 or 3 resets everything.
     */
    private void workListSelection(int i) {

        if(i == 1){
            if(mmSelectedCount % 2 == 0){
                isMmSelected = true;
                mmFilter.setBackgroundResource(R.drawable.filter_shape);
            }else{
                isMmSelected = false;
                mmFilter.setBackgroundResource(R.drawable.rectangle_shape);
            }
            mmSelectedCount++;
        }else if(i == 2){
            if(ppSelectedCount % 2 == 0) {
                isPpSelected = true;
                ppFilter.setBackgroundResource(R.drawable.filter_shape);
            }else{
                isPpSelected = false;
                ppFilter.setBackgroundResource(R.drawable.rectangle_shape);
            }
            ppSelectedCount++;
        }else if(i == 3){
            if(sdSelectedCount % 2 == 0){
                isSdSelected = true;
                sdFilter.setBackgroundResource(R.drawable.filter_shape);
            }else{
                isSdSelected = false;
                sdFilter.setBackgroundResource(R.drawable.rectangle_shape);
            }
            sdSelectedCount++;
        }else{
            // Clearing zeroes the counters so the next tap selects again. It also restores the
            // placeholder texts and nulls both date strings, so onClickHandling sees no range.
            isMmSelected = false;
            isPpSelected = false;
            isSdSelected = false;

            ppSelectedCount = 0;
            mmSelectedCount = 0;
            sdSelectedCount = 0;

            mmFilter.setBackgroundResource(R.drawable.rectangle_shape);
            ppFilter.setBackgroundResource(R.drawable.rectangle_shape);
            sdFilter.setBackgroundResource(R.drawable.rectangle_shape);

            fromDateTv.setText(getResources().getString(R.string.select_form_title));
            toDateTv.setText(getResources().getString(R.string.select_to_title));

            fromDateString = null;
            toDateString = null;
        }

    }

    /**
     * Restores choices from the launching intent's "isMmSelected", "isPpSelected", "isSdSelected"
     * and "dateRange" extras.
     */
    private void setData(){
        boolean mmSelection = getIntent().getBooleanExtra("isMmSelected", false);
        boolean ppSelection = getIntent().getBooleanExtra("isPpSelected", false);
        boolean sdSelection = getIntent().getBooleanExtra("isSdSelected", false);

        String dateSelection = getIntent().getStringExtra("dateRange");

        if(dateSelection!=null){
            // The value must contain "//" so that the split yields two parts; for example "a//b"
            // gives from a and to b.
            String dateArray[] = dateSelection.split("//");
            fromDateString = dateArray[0];
            toDateString = dateArray[1];
            fromDateTv.setText(fromDateString);
            toDateTv.setText(toDateString);
        }else{
            fromDateTv.setText(getResources().getString(R.string.select_form_title));
            toDateTv.setText(getResources().getString(R.string.select_to_title));
        }

        // Going through workListSelection sets each flag, background and counter together; a
        // restored filter ends at count 1, so the user's next tap deselects it.
        if(mmSelection){
            workListSelection(1);
        }
        if(ppSelection){
            workListSelection(2);
        }
        if(sdSelection){
            workListSelection(3);
        }

    }

    /**
     * The picker opens on today's date. The date the user picks is written unpadded as
     * day-month-year, with 1 added because DatePicker months run from 0. For example, day 5, month
     * index 2 and year y give "5-3-y". isFromClick decides whether the from fields or the to
     * fields receive it.
     */
    private void openCalender(final boolean isFromClick) {
        final Calendar mcurrentDate = Calendar.getInstance();
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mYear = mcurrentDate.get(Calendar.YEAR);
        DatePickerDialog mDatePicker = new DatePickerDialog(FilterActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

                if(isFromClick){
                    String selectedDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                    fromDateTv.setText(selectedDate);
                    fromDateString = selectedDate;
                }else{
                    String selectedDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                    toDateTv.setText(selectedDate);
                    toDateString = selectedDate;
                }

            }
        }, mYear, mMonth, mDay);

        DatePicker datePicker = mDatePicker.getDatePicker();
        // Picks are limited to the span from one year ago up to the present moment, so no future
        // date can be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        Calendar oneYearAgo = Calendar.getInstance();
        oneYearAgo.add(Calendar.YEAR, -1);

        datePicker.setMinDate(oneYearAgo.getTimeInMillis());
        mDatePicker.show();



    }
}
