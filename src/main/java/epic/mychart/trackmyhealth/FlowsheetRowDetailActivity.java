/*
 * Shows the detail screen for one flowsheet row by hosting a FlowsheetRowDetailFragment in the
 * nav_host_fragment container. Callers build the launch intent with makeIntent. onCreate reads the
 * flowsheet and row id back from it and looks up the row with its readings in the Session map for
 * the flowsheet's episode. setupBasicLayout uses that row for the title and then attaches a new
 * fragment or reuses an existing one. After that the activity relays day/week/month/year
 * selections, picked dates and picker dismissals to the fragment, but only while the fragment
 * exists and is added.
 */
package epic.mychart.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.DayWeekMonthYear;
import epic.mychart.fragments.DayWeekMonthYearFragment;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity corresponding to FlowsheetRowDetailFragment.
 */
public class FlowsheetRowDetailActivity extends TitledMyChartActivity
        implements DayWeekMonthYearFragment.IOnSelectDayWeekMonthYearListener, WPDatePickerFragment.WPDatePickerListener {

    /**
     * Extra keys shared by makeIntent, which writes both values, and onCreate, which reads them
     * back; the two sides must use the same key for each value.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET";
    private static final String EXTRA_FLOWSHEET_ROW_ID = "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailActivity#EXTRA_FLOWSHEET_ROW_ID";

    private Flowsheet _flowsheet;
    private String _flowsheetRowId;
    /**
     * Row and readings found in the session map during onCreate; setupBasicLayout reads its
     * adjusted name and unit to build the title.
     */
    private FlowsheetRowWithReadings _rowWithReadings;
    private boolean _landscape;

    /**
     * The hosted fragment, either found in the fragment manager or newly created; every forwarding
     * callback checks that it is non-null and added before calling into it.
     */
    private FlowsheetRowDetailFragment _flowsheetRowDetailFragment;
    //For the 4 different DayWeekMonthYear buttons
    private Button[] _dayWeekMonthYearButtons = new Button[4];


    /**
     * Makes the intent to view the Detail view of a Flowsheet Row.
     */
    static Intent makeIntent(Context context,
                             Flowsheet flowsheet,
                             String flowsheetRowId
    ) {
        // The row id must be a key of the session readings map for the flowsheet's episode,
        // because onCreate looks the row up by this id.
        Intent intent = new Intent(context, FlowsheetRowDetailActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        intent.putExtra(EXTRA_FLOWSHEET_ROW_ID, flowsheetRowId);
        return intent;
    }

    @Override
    protected int layoutID() {
        return R.layout.nav_drawer_host_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        _flowsheet = getIntent().getParcelableExtra(EXTRA_FLOWSHEET);
        _flowsheetRowId = getIntent().getStringExtra(EXTRA_FLOWSHEET_ROW_ID);

        // The lookup goes first by episode id and then by row id; a row id missing from the map
        // leaves _rowWithReadings null.
        Map<String, FlowsheetRowWithReadings> rowMap = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId());
        _rowWithReadings = rowMap.get(_flowsheetRowId);
    }

    @Override
    public void onPause() {
        super.onPause();

        //Remove the fragment
        if (isFinishing() && _flowsheetRowDetailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(_flowsheetRowDetailFragment).commit();
        }
    }

    @Override
    protected void setupBasicLayout() {
        //Title is set based on Flowsheet Row name and unit (if available)
        String flowsheetRowName = _rowWithReadings.getAdjustedRowName();
        String flowsheetRowUnit = _rowWithReadings.getUnit();
        // With a name "Weight" and unit "kg", the title comes from the with-unit string resource
        // formatted with both values; if the unit is null or whitespace, the title is just
        // "Weight".
        String title = (!WPString.isNullOrWhiteSpace(flowsheetRowUnit))
                ? getString(R.string.wp_flowsheet_row_detail_title_with_unit, flowsheetRowName, flowsheetRowUnit)
                : flowsheetRowName;
        setTitle(title);

        //Header buttons
        shc_enableHome();

        //Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        _flowsheetRowDetailFragment = null;
        // After the activity is recreated, the fragment manager already holds the fragment in
        // nav_host_fragment, so that instance is reused instead of stacking a second copy;
        // otherwise a new fragment is built from the intent's flowsheet and row id.
        if (fragmentManager.findFragmentById(R.id.nav_host_fragment) instanceof FlowsheetRowDetailFragment) {
            _flowsheetRowDetailFragment = (FlowsheetRowDetailFragment) fragmentManager.findFragmentById(R.id.nav_host_fragment);
        } else {
            _flowsheetRowDetailFragment = FlowsheetRowDetailFragment.newInstance(_flowsheet, _flowsheetRowId);
        }
        // The isAdded check keeps a reused fragment from being added a second time.
        if (!_flowsheetRowDetailFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.nav_host_fragment, _flowsheetRowDetailFragment).commit();
        }
    }

    /**
     * Nothing is carried across configuration changes or kept in saved state; the false/null
     * returns and the empty pack/unpack hooks leave it to the fragment manager to restore the
     * fragment.
     */
    @Override
    protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle instanceState) {
    }

    @Override
    protected void packInstanceState(Bundle instanceState) {
    }

    /**
     * The activity loads and displays no data of its own, so these readiness checks report false
     * and the load and display hooks do nothing.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected void doLoad() {
    }

    @Override
    public void onSelected(DayWeekMonthYear selection) {
        // A selection made while the fragment is missing or not added is dropped.
        if (_flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded()) {
            _flowsheetRowDetailFragment.selectDayWeekMonthYear(selection);
        }
    }

    @Override
    public boolean onDatePicked(WPDatePickerFragment datePicker, int year, int month, int day) {
        boolean fragmentIsAdded = (_flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded());
        // Only a positive year and a non-negative month and day are turned into a date; month is
        // zero-based as Calendar expects, so 0 means January.
        if (year > 0 && month >= 0 && day >= 0 && fragmentIsAdded) {
            //Get a time representation
            Calendar specifiedCalendar = Calendar.getInstance(WPLocale.getLocale());
            // set(year, month, day) changes only the date fields, so the resulting Date keeps the
            // current hour, minute, second and millisecond from getInstance.
            specifiedCalendar.set(year, month, day);
            Date dateSelected = specifiedCalendar.getTime();

            //Notify the detailed fragment which will handle the ui change
            _flowsheetRowDetailFragment.onDateSelected(dateSelected);
        }

        //Notify datepicker fragment was dismissed
        if (fragmentIsAdded) {
            // The fragment is told the picker closed whenever it is added, even when the picked
            // values were rejected; the method then reports the pick as handled.
            _flowsheetRowDetailFragment.onDatePickerDismissed();
        }
        return true;
    }

    @Override
    public void onDateDismissed() {
        if (_flowsheetRowDetailFragment != null && _flowsheetRowDetailFragment.isAdded()) {
            //Notify the detailed fragment which will handle the display change
            _flowsheetRowDetailFragment.onDatePickerDismissed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button finishes the activity, but the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
