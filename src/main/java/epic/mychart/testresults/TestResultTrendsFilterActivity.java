/*
 * Lets the user narrow a test-result trend view by component and by date range. It edits a
 * TestComponentsFilter that arrives under the "ComponentFilterData" extra and returns it under the
 * same key with RESULT_OK. onCreate reads the filter, and setupBasicLayout then fills the three
 * fields from it and wires their listeners. Tapping the component field opens a selection screen,
 * and the names it returns replace the filter's selected set. Tapping either date field opens a
 * picker whose choice comes back through the shared calendar and the click flags. Apply parses
 * both fields into the filter's start and end dates and closes the screen.
 */
package epic.mychart.testresults;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TestResultTrendsFilterActivity extends TitledMyChartActivity {

    EditText selectedComponentsEditText;
    EditText fromDateEditText;
    EditText toDateEditText;
    Button applyButton;
    TestComponentsFilter testComponentsFilter;
    /**
     * Shared by both date pickers. Each tap seeds it from the filter's original date, the picker
     * callback overwrites its year, month and day, and updateInputField formats it into whichever
     * field was tapped.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Set and cleared inside a single click handler. DatePickerDialog.show() returns without
     * waiting for a choice, so this only spans the handler's own run, not the time the dialog is
     * open.
     */
    boolean dateSelectionInProgress = false;
    /**
     * These two flags record which field opened the picker, so the shared listener knows where to
     * write. Each tap sets exactly one of them, and updateInputField clears it once the text is
     * written.
     */
    boolean fromDateClicked = false;
    boolean toDateClicked = false;



    @Override
    protected int layoutID() {
        return R.layout.testresult_trends_filter_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.testresult_trends_filter);
        // The key must match the one used when returning the result and when launching the
        // selection screen, because the same filter object is passed along each time.
        testComponentsFilter = (TestComponentsFilter) getIntent().getSerializableExtra("ComponentFilterData");
    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstance) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        selectedComponentsEditText = (EditText) findViewById(R.id.selected_components);
        fromDateEditText = (EditText) findViewById(R.id.from_date_input_view);
        toDateEditText = (EditText) findViewById(R.id.to_date_input_view);
        applyButton = (Button) findViewById(R.id.apply_button);

        if(testComponentsFilter != null){
            // Comparing sizes chooses the label. For example, 5 of 5 selected shows the "All"
            // string, while 3 of 5 shows the chosen-components string with 3.
            if(testComponentsFilter.selectedComponentsNames.size() == testComponentsFilter.allComponentsNames.size()) {
                selectedComponentsEditText.setText(getString(R.string.all_title));
            }
            else{
                selectedComponentsEditText.setText(
                        getString(R.string.testresult_trends_chosen_components, testComponentsFilter.selectedComponentsNames.size()));
            }
        }

        selectedComponentsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchComponentSelectionActivity();
            }
        });

        // The pattern matches the one used to parse on apply, so the text written here reads back
        // to the same day.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
        final Date originalStartDate = testComponentsFilter.originalStartDate;
        final Date originalEndDate = testComponentsFilter.originalEndDate;
        fromDateEditText.setText(df.format(originalStartDate));
        toDateEditText.setText(df.format(originalEndDate));

        // Create an OnDateSetListener
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, as Calendar.MONTH is, so the value is stored
                // unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateInputField();
            }
        };
        fromDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dateSelectionInProgress) {
                    dateSelectionInProgress = true;
                    fromDateClicked = true;
                    toDateClicked = false;
                    // The picker always opens at the filter's original start date, not at the date
                    // now shown in the field. Reopening after a change therefore starts from the
                    // original date again.
                    myCalendar.setTime(testComponentsFilter.originalStartDate);
                    new DatePickerDialog(TestResultTrendsFilterActivity.this, dateListener,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    dateSelectionInProgress = false;
                }
            }
        });
        toDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dateSelectionInProgress) {
                    dateSelectionInProgress = true;
                    toDateClicked = true;
                    fromDateClicked = false;
                    // Mirrors the start-date handler, but seeds from the original end date and
                    // flags the end field.
                    myCalendar.setTime(testComponentsFilter.originalEndDate);
                    new DatePickerDialog(TestResultTrendsFilterActivity.this, dateListener,
                            myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    dateSelectionInProgress = false;
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               String fromDateString = fromDateEditText.getText().toString();
               String toDateString = toDateEditText.getText().toString();

                // A two-digit year is resolved by SimpleDateFormat into the century window around
                // the time the formatter is created.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
                Date fromDate = null;
                Date toDate = null;
                // Both strings are parsed before either field is assigned. A ParseException in
                // either one therefore leaves both filter dates as they were, and the result is
                // still returned below.
                try {
                    fromDate = dateFormat.parse(fromDateString);
                    toDate = dateFormat.parse(toDateString);
                    testComponentsFilter.filterStartDate = fromDate;
                    testComponentsFilter.filterEndDate = toDate;
                } catch (ParseException e) {

                }
                // The same filter instance, now possibly holding a new selection and new dates,
                // goes back to the caller with RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("ComponentFilterData", testComponentsFilter);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void updateInputField() {
        String myFormat = "MM/dd/yy";
        SimpleDateFormat df = new SimpleDateFormat(myFormat);
        // Only one flag is true per picker use. Clearing it keeps a later callback from writing
        // into the wrong field.
        if (fromDateClicked) {
            fromDateEditText.setText(df.format(myCalendar.getTime()));
            fromDateClicked = false;
        }

        if (toDateClicked) {
            toDateEditText.setText(df.format(myCalendar.getTime()));
            toDateClicked = false;
        }
    }

    /**
     * Created as a field, so registration happens when the activity is constructed. androidx
     * requires result launchers to be registered before the activity reaches the started state.
     */
    private final ActivityResultLauncher<Intent> mComponentsSelectActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();
            // There is no data when the selection screen finishes without setting a result, for
            // example on back, so the current selection is kept.
            if(data == null)
                return;

            ArrayList<String> selectedNames = data.getStringArrayListExtra("SelectedComponents");
            boolean missingFound = false;

            // With equal sizes, a change is detected only if some current name is missing from the
            // returned list. For example, current [A, B] and returned [B, A] count as unchanged
            // and return early, leaving the label untouched.
            if(testComponentsFilter.selectedComponentsNames.size() == selectedNames.size()) {
                for (String name : testComponentsFilter.selectedComponentsNames) {
                    if (!selectedNames.contains(name)) {
                        missingFound = true;
                    }
                }
                if (!missingFound) {
                    return;
                }
            }
            // Replaces the contents in place, so the list object held by the filter is what apply
            // returns later.
            testComponentsFilter.selectedComponentsNames.clear();
            testComponentsFilter.selectedComponentsNames.addAll(selectedNames);
            // After a change the count form of the label is used, even when every component is
            // selected.
            selectedComponentsEditText.setText(
                    String.format(getString(R.string.testresult_trends_chosen_components),testComponentsFilter.selectedComponentsNames.size()));
        }
    });

    private void launchComponentSelectionActivity() {
        // Sends the current filter so the selection screen starts from the existing choice.
        Intent intent = new Intent(this, TestResultTrendsComponentSelectActivity.class);
        intent.putExtra("ComponentFilterData", testComponentsFilter);
        mComponentsSelectActivityResultLauncher.launch(intent);
    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_appt_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Cancel clicked; close the screen.
        if (item.getItemId() == R.id.schedule_cancel) {
            // Closing without setResult means the caller receives the default RESULT_CANCELED, and
            // no filter changes are returned.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
