/*
 * Shows one flowsheet row, or a pair of rows read together, as a line or bar graph over a chosen
 * day, week, month or year range, above a list of its readings grouped under month headers.
 * onCreate looks up the row in the Session map, onCreateView binds the views and listeners, and
 * onViewCreated builds the reading list, the graph and the list in that order. A tap on the graph
 * becomes a date, then the nearest reading, then a list scroll position. Phone landscape hides the
 * list and shows a full-size graph with a last-reading panel. Adding readings reloads the row from
 * Session and rebuilds everything.
 */
package epic.mychart.trackmyhealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.DayWeekMonthYear;
import epic.mychart.fragments.DayWeekMonthYearFragment;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.graphics.BarData;
import epic.mychart.graphics.BarGraphView;
import epic.mychart.graphics.DataSet;
import epic.mychart.graphics.GraphView;
import epic.mychart.graphics.LineGraphView;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FlowsheetRowDetailFragment extends MyChartFragment {

    /**
     * Bundle key for the parcelable Flowsheet that newInstance stores and onCreate reads back.
     */
    private static final String EXTRA_FLOWSHEET =
            "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET";
    /**
     * Bundle key for the row id used to find the row in the Session readings map for the
     * flowsheet's episode.
     */
    private static final String EXTRA_FLOWSHEET_ROW_ID =
            "epic.mychart.android.library.trackmyhealth.FlowsheetRowDetailFragment#EXTRA_FLOWSHEET_ROW_ID";

    /**
     * Only results that carry this code and RESULT_OK make onActivityResult reload the readings.
     */
    private static final int REQUEST_CODE_ADD_READINGS = 12345;

    /**
     * Set in onCreate and again in onConfigurationChanged. It is combined with the phone check, so
     * tablets never switch to the full-size landscape graph.
     */
    private boolean _landscape;

    private Flowsheet _flowsheet;
    private String _rowId;
    /**
     * The row and its readings as held in Session; when it is a FlowsheetTwoRowsWithReadings, a
     * second row's readings are paired with the first. onCreateView and later code use it with no
     * null check, so the row id must be present in the map.
     */
    private FlowsheetRowWithReadings _rowWithReadingsFull;
    private List<FlowsheetReading> _fullReadings;
    /**
     * Only assigned when the row has a second row; setupReadings reads it only when _twoReadings
     * is true.
     */
    private List<FlowsheetReading> _fullReadings2;
    private FlowsheetRowDetailAdapter _flowsheetRowDetailAdapter;

    /**
     * Set by initReadings and never cleared, which is safe because the row's type stays the same
     * for the fragment's lifetime.
     */
    private boolean _twoReadings = false;

    /**
     * Readings shown in the list, without month headers, newest first. Graph taps index into this
     * list, and getOffset converts an index here into an adapter position. For paired rows each
     * entry is a FlowsheetTwoReadings.
     */
    private final List<FlowsheetReading> _readings = new ArrayList<>();

    private RecyclerView _recyclerView;
    private LinearLayoutManager _linearLayoutManager;

    private View _rowDetailRoot;
    private FrameLayout _dayWeekMonthYearFrameLayout;
    private LineGraphView _lineGraph;
    private BarGraphView _barGraph;
    private DataSet[] _lineGraphDataSets;
    private BarData _barGraphData;

    private View _leftEmptyView;
    private View _rightEmptyView;
    private LinearLayout _lastReadingRoot;
    private TextView _lastReadingView;
    private TextView _lastReadingView2;
    private TextView _lastReadingUnit;
    private TextView _slashView;
    private TextView _lastReadingDate;

    private TextView _emtpyView;
    private FloatingActionButton _bottomButton;

    private Locale _defaultLocale;

    /**
     * Replaced in onCreate by the stored range, and by selectDayWeekMonthYear when the user picks
     * another range.
     */
    private DayWeekMonthYear _currentDayWeekMonthYear = DayWeekMonthYear.DAY;
    private DayWeekMonthYearFragment _dayWeekMonthYearFragment;

    /**
     * End of the current day, fixed when the fragment is created; getIndexRough uses it as the far
     * end of the graph's date span.
     */
    private Date _today;

    /**
     * Arguments go in a Bundle so the system can rebuild the fragment with the same flowsheet and
     * row after recreation.
     */
    public static FlowsheetRowDetailFragment newInstance(Flowsheet flowsheet, String rowId) {
        FlowsheetRowDetailFragment fragment = new FlowsheetRowDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        arguments.putString(EXTRA_FLOWSHEET_ROW_ID, rowId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the range last saved by selectDayWeekMonthYear through
        // FlowsheetHelper.storeReadingsRange, so the graph reopens on the same span.
        _currentDayWeekMonthYear = DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange());
        _landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (getArguments() != null) {
            _flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            _rowId = getArguments().getString(EXTRA_FLOWSHEET_ROW_ID);
            // Reads the row from the Session map keyed by episode id, so the fragment shares the
            // same object that filterReadings later rebuilds.
            _rowWithReadingsFull = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(_rowId);
        }

        _today = WPDate.getEndOfDay(new Date());
        // Saved so that onDatePickerDismissed can restore the default locale, which
        // launchAddReadings replaces while the date picker is open.
        _defaultLocale = Locale.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_fragment, container, false);
        fragmentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));

        _rowDetailRoot = fragmentView.findViewById(R.id.wp_flowsheet_row_detail_root);
        _dayWeekMonthYearFrameLayout = fragmentView.findViewById(R.id.wp_day_week_month_year_layout);

        //this is for landscape mode view on phone
        _lastReadingRoot = fragmentView.findViewById(R.id.wp_tmh_last_reading_root);
        _leftEmptyView = fragmentView.findViewById(R.id.wp_tmh_left_empty);
        _rightEmptyView = fragmentView.findViewById(R.id.wp_tmh_right_empty);
        _lastReadingView = fragmentView.findViewById(R.id.wp_tmh_last_reading);
        _lastReadingView2 = fragmentView.findViewById(R.id.wp_tmh_last_reading2);
        _slashView = fragmentView.findViewById(R.id.wp_tmh_slash);

        _lastReadingDate = fragmentView.findViewById(R.id.wp_tmh_last_reading_date);
        _lastReadingUnit = fragmentView.findViewById(R.id.wp_tmh_last_reading_unit);

        _lineGraph = fragmentView.findViewById(R.id.wp_flowsheet_line_graph);
        // Taps on the line graph scroll the list to the matching reading. This is skipped in phone
        // landscape, where the list is hidden.
        _lineGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isLandscapeInPhone() && event.getAction() == MotionEvent.ACTION_DOWN) {
                    int index = getIndex(_lineGraph, event.getX(), event.getY(), _rowWithReadingsFull.isAccumulationPeriodDay());
                    if (index >= 0) {
                        // The adapter list has month headers between readings, so the reading
                        // index is shifted by the number of headers above it, and the item is
                        // scrolled to the top.
                        _linearLayoutManager.scrollToPositionWithOffset(index + getOffset(_readings, index), 0);
                    }
                }

                return v.performClick();
            }
        });
        _barGraph = fragmentView.findViewById(R.id.wp_flowsheet_bar_graph);
        _barGraph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the line graph, this has no landscape check, so it still scrolls the
                // hidden list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int index = getIndex(_barGraph, event.getX(), event.getY(), true);
                    if (index >= 0) {
                        _linearLayoutManager.scrollToPositionWithOffset(index + getOffset(_readings, index), 0);
                    }
                }

                return v.performClick();
            }
        });

        // Gives the landscape last-reading panel the same background as the graph canvas it sits
        // over.
        _lastReadingRoot.setBackgroundColor(_lineGraph.getCanvasBackgroundColor());

        _emtpyView = fragmentView.findViewById(R.id.wp_flowsheet_empty);
        _recyclerView = fragmentView.findViewById(R.id.wp_flowsheet_rows_view);
        _linearLayoutManager = new LinearLayoutManager(getActivity());
        _recyclerView.setLayoutManager(_linearLayoutManager);
        _bottomButton = fragmentView.findViewById(R.id.wp_add_readings);
        if (_flowsheet.canManuallyAddReadings()) {
            // Extra bottom padding keeps the last list rows from being covered by the floating add
            // button.
            _recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.wp_general_padding), 0, getResources()
                    .getDimensionPixelSize(R.dimen.wp_general_padding), getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
            _bottomButton.setVisibility(View.VISIBLE);
            _bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAddReadings();
                }
            });
        }

        // The range selector is only added for numeric rows, the same rows that get a graph from
        // setupGraph.
        if (_rowWithReadingsFull.isNumericValue()) {
            inflateDayWeekMonthYearFragment();
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
        // initReadings must run before setupRecyclerView and handleOrientation, which read
        // _readings. handleOrientation redraws the graph with the stored range, replacing the DAY
        // graph drawn just before.
        initReadings();
        setupGraph(DayWeekMonthYear.DAY);
        setupRecyclerView();
        handleOrientation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After readings are added, the row is rebuilt from the Session reading list and fetched
        // again. Then the readings, graph and list are rebuilt with the current range, and the
        // caller is told the data changed.
        if (requestCode == REQUEST_CODE_ADD_READINGS
                && resultCode == Activity.RESULT_OK) {
            filterReadings();
            _rowWithReadingsFull = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId()).get(_rowId);
            initReadings();
            setupGraph(_currentDayWeekMonthYear);
            setupRecyclerView();
            getActivity().setResult(Activity.RESULT_OK);

            // If no readings remain for this row, the host activity is closed because there is
            // nothing left to show.
            if (_readings.isEmpty()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates the orientation flag from the new configuration and lays out again without
        // rebuilding the fragment.
        _landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        handleOrientation();
    }

    /**
     * Chooses between two layouts. Phone landscape with a numeric row gets the graph filling the
     * screen plus the last-reading panel. Every other case gets the list, the range selector, the
     * add button when allowed, and a graph of fixed height. Both paths redraw the graph.
     */
    private void handleOrientation() {
        if (isLandscapeInPhone() && _rowWithReadingsFull.isNumericValue()) {
            _recyclerView.setVisibility(View.GONE);
            _dayWeekMonthYearFrameLayout.setVisibility(View.GONE);
            _bottomButton.setVisibility(View.GONE);

            _lastReadingRoot.setVisibility(View.VISIBLE);

            // The root and all three graph-area views fill their parent so the graph takes the
            // whole screen.
            setGraphViewMatchParent(_rowDetailRoot);
            setGraphViewMatchParent(_lineGraph);
            setGraphViewMatchParent(_barGraph);
            setGraphViewMatchParent(_emtpyView);

            setupLastReadingRoot();
        } else {
            _lastReadingRoot.setVisibility(View.GONE);
            _recyclerView.setVisibility(View.VISIBLE);
            _dayWeekMonthYearFrameLayout.setVisibility(View.VISIBLE);
            if (_flowsheet.canManuallyAddReadings()) {
                _bottomButton.setVisibility(View.VISIBLE);
            }

            // The root goes back to wrapping its content, so it does not push the list off screen.
            _rowDetailRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setGraphViewNormalSize(_lineGraph);
            setGraphViewNormalSize(_barGraph);
            setGraphViewNormalSize(_emtpyView);
        }

        // The graph is always redrawn because setupLineGraph adds the last-reading dashed line
        // only in phone landscape.
        setupGraph(_currentDayWeekMonthYear);
    }

    private void setGraphViewMatchParent(View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Width fills the parent and height comes from the numeric-graph dimension, the portrait size
     * of the graph area.
     */
    private void setGraphViewNormalSize(View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.height = getResources().getDimensionPixelSize(R.dimen.wp_tmh_graph_numeric_height);
        v.setLayoutParams(lp);
    }

    private boolean isLandscapeInPhone() {
        return WPDeviceUtil.isPhone(getContext()) && _landscape;
    }

    /**
     * Fills the landscape panel with the last reading's date, unit and value, and places the panel
     * using the two empty spacer views. Their weights are the milliseconds from range start to the
     * reading and from the reading to range end. For a 7-day range with the reading on day 5, the
     * weights split about 5 to 2, so the panel lines up with the dashed line.
     */
    private void setupLastReadingRoot() {
        // Hides the panel when the current range would draw an empty graph, so it never floats
        // over the empty-state view.
        if (noDataInRange()) {
            _lastReadingRoot.setVisibility(View.GONE);
            return;
        }

        //date
        String rowId = _rowWithReadingsFull.getId();
        Date lastReadingDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId);

        // A paired row may have readings only in its second row, so its last reading date is used
        // instead.
        if (lastReadingDate == null && _rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            rowId = ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getId2();
            lastReadingDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId);
        }

        if (lastReadingDate != null) {
            long leftWidth = lastReadingDate.getTime() - _currentDayWeekMonthYear.getStartDate().getTime();
            long rightWidth = _currentDayWeekMonthYear.getEndDate().getTime() - lastReadingDate.getTime();

            _leftEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, leftWidth));
            _rightEmptyView.setLayoutParams(new LinearLayout.LayoutParams(0, 0, rightWidth));

            String date = WPDate.DateToString(getContext(), lastReadingDate, WPDate.DateFormatType.LONG);
            _lastReadingDate.setText(date);

            // _readings is newest first, so entry 0 is the value shown. Unit and value are skipped
            // when the list is empty, but the date still shows.
            if (!_readings.isEmpty()) {
                //unit
                String unit = _rowWithReadingsFull.getUnit();
                // Falls back to the second row's unit when the first row has none. The unit view
                // stays hidden if neither row has a unit.
                if (WPString.isNullOrWhiteSpace(unit) && _rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
                    unit = ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getUnit2();
                }
                if (!WPString.isNullOrWhiteSpace(unit)) {
                    _lastReadingUnit.setText(unit);
                    _lastReadingUnit.setVisibility(View.VISIBLE);
                }

                //value
                FlowsheetReading reading = _readings.get(0);

                _lastReadingView.setTextColor(FlowsheetHelper.getTitleTextColor(getContext(), reading.isAbnormal()));
                _lastReadingView.setText(reading.getReadingValue(true, _rowWithReadingsFull.getDecimals()));

                // Paired readings show a second value after the slash, colored by the second
                // value's own abnormal flag.
                if (reading instanceof FlowsheetTwoReadings) {
                    FlowsheetTwoReadings reading2 = (FlowsheetTwoReadings) reading;

                    int textColor = FlowsheetHelper.getTitleTextColor(getContext(), reading2.isAbnormal2());
                    _slashView.setVisibility(View.VISIBLE);
                    _slashView.setTextColor(textColor);
                    _lastReadingView2.setTextColor(textColor);
                    _lastReadingView2.setText(reading2.getReadingValue2(true, _rowWithReadingsFull.getDecimals()));
                    _lastReadingView2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Makes the same bar-or-line choice as setupGraph, building the data only to check whether the
     * current range would draw an empty graph.
     */
    private boolean noDataInRange() {
        if (_currentDayWeekMonthYear != DayWeekMonthYear.YEAR && _rowWithReadingsFull.isBarGraph()) {
            BarData barData = FlowsheetDataSetBuilder.buildBarData(_rowWithReadingsFull, _currentDayWeekMonthYear.getStartDate());
            return barData.isEmpty();
        } else {
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSet(_rowWithReadingsFull, _currentDayWeekMonthYear.getStartDate());
            return DataSet.isDataSetsEmpty(dataSets);
        }
    }

    /**
     * Callback for a date picked in the day-entry picker. It releases the portrait lock set by
     * launchAddReadings on phones, then starts adding readings for that day.
     */
    public void onDateSelected(Date date) {
        //let the sensor decide the orientation again on phone
        if (WPDeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        FlowsheetHelper.launchAddReadingsForDayEntry(this, _flowsheet, date);
    }

    /**
     * Releases the phone portrait lock and puts back the default locale saved in onCreate, undoing
     * both changes made by launchAddReadings.
     */
    public void onDatePickerDismissed() {
        //back to sensor orientation
        if (WPDeviceUtil.isPhone(getContext())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        Locale.setDefault(_defaultLocale);
    }

    /**
     * Takes the full reading lists from the row, including the second row's list for paired rows,
     * and rebuilds _readings from them.
     */
    private void initReadings() {
        _fullReadings = _rowWithReadingsFull.getReadings();
        if (_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            _twoReadings = true;
            _fullReadings2 = ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getReadings2();
        }

        // A null date sets no cutoff, so every reading is kept.
        setupReadings(null);
    }

    private void launchAddReadings() {
        // Day-entry flowsheets ask for a date first. Phones are locked to portrait and the app
        // locale is made the default while the picker is open, and the picker callbacks undo both.
        // Other flowsheets open the add screen directly for a result.
        if (_flowsheet.isDayEntry()) {
            //lock phones to portrait while the date picker is shown
            if (WPDeviceUtil.isPhone(getContext())) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            //use the app locale while the date picker is shown
            Locale.setDefault(WPLocale.getLocale());

            // AllowedDateType.Past limits the picker to past dates.
            WPDatePickerFragment datePickerFragment = new WPDatePickerFragment(-1, -1, -1,
                    WPDatePickerFragment.AllowedDateType.Past, null);
            datePickerFragment.setTitle(_flowsheet.getName());
            datePickerFragment.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            datePickerFragment.setAcceptButton(getString(android.R.string.ok));
            datePickerFragment.setRejectButton(getString(android.R.string.cancel));
            datePickerFragment.show(getChildFragmentManager(), "FlowsheetRowDetailFragment#launchAddReadings");
        } else {
            Intent intent = AddFlowsheetReadingsActivity.makeIntentForAddNormalEntry(getContext(), _flowsheet);
            startActivityForResult(intent, REQUEST_CODE_ADD_READINGS);
        }
    }

    /**
     * Reuses a selector fragment already in the container, for example one restored by the child
     * fragment manager, and adds a new one only if none is attached, so the container never holds
     * two.
     */
    private void inflateDayWeekMonthYearFragment() {
        _dayWeekMonthYearFragment =
                (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);

        if (_dayWeekMonthYearFragment == null) {
            _dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange()));
        }

        if (!_dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_day_week_month_year_layout, _dayWeekMonthYearFragment).commit();
        }
    }

    /**
     * Clears both reading lists of the row and fills them again from the full Session list for the
     * episode. Each reading goes to the row whose id matches, and readings for other rows are
     * dropped. The list is walked from its end, so each row receives readings in the reverse of
     * Session order.
     */
    private void filterReadings() {
        _rowWithReadingsFull.deleteAllReadings();
        if (_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
            ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).deleteAllReadings2();
        }

        List<FlowsheetReading> fullReadings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        for (int i = fullReadings.size() - 1; i >= 0; i--) {
            FlowsheetReading reading = fullReadings.get(i);
            if (reading.getRowId().equals(_rowWithReadingsFull.getId())) {
                _rowWithReadingsFull.addReading(reading);
            } else if (_rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings &&
                    reading.getRowId().equals(((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getId2())) {
                ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).addReading2(reading);
            }
        }
    }

    /**
     * Only numeric rows get a graph. Bar rows use a bar graph except on the YEAR range, which
     * always uses a line graph.
     */
    private void setupGraph(DayWeekMonthYear currentDayWeekMonthYear) {
        if (_rowWithReadingsFull.isNumericValue()) {
            if (currentDayWeekMonthYear != DayWeekMonthYear.YEAR && _rowWithReadingsFull.isBarGraph()) {
                setupBarGraph(currentDayWeekMonthYear);
            } else {
                setupLineGraph(currentDayWeekMonthYear);
            }
        }
    }

    /**
     * Rebuilds _readings from the full lists, which are treated as newest first. A non-null date
     * ends the list at the first reading older than it. Paired rows are merged by time. Readings
     * with the exact same timestamp share one FlowsheetTwoReadings, and unmatched readings are
     * paired with a placeholder. Example: row 1 at times 10 and 5, row 2 at 10, 7 and 3 gives
     * (10,10), (-,7), (5,-), (-,3).
     */
    private void setupReadings(Date date) {
        _readings.clear();

        FlowsheetReading dummy = new DummyReading(getString(R.string.wp_flowsheet_dummy_reading));

        if (_twoReadings) {
            //merges the readings of both rows by time
            int end1 = _fullReadings.size();
            int end2 = _fullReadings2.size();
            // An empty list is marked done at the start, so get is never called on it.
            boolean hasDone1 = end1 == 0;
            boolean hasDone2 = end2 == 0;
            int i = 0;
            int j = 0;
            while (true) {
                if (hasDone1 && hasDone2) {
                    break;
                }

                // Once the first row is used up, the rest of the second row is added alone, each
                // paired with the placeholder.
                if (hasDone1) {
                    FlowsheetReading reading2 = _fullReadings2.get(j);

                    //all spans have been included
                    if (date != null && reading2.getInstantTaken().before(date)) {
                        break;
                    }

                    _readings.add(new FlowsheetTwoReadings(dummy, reading2));

                    j++;

                    //all items from second row have been added to readings
                    if (j == end2) {
                        break;
                    }

                    continue;
                }

                if (hasDone2) {
                    FlowsheetReading reading1 = _fullReadings.get(i);

                    //all spans have been included
                    if (date != null && reading1.getInstantTaken().before(date)) {
                        break;
                    }

                    _readings.add(new FlowsheetTwoReadings(reading1, dummy));

                    i++;

                    //all items from first row have been added to readings
                    if (i == end1) {
                        break;
                    }

                    continue;
                }

                FlowsheetReading reading1 = _fullReadings.get(i);
                FlowsheetReading reading2 = _fullReadings2.get(j);
                long time1 = reading1.getInstantTaken().getTime();
                long time2 = reading2.getInstantTaken().getTime();
                // The newer of the two heads goes first, keeping the merged list newest first.
                if (time1 > time2) {
                    //all spans have been included
                    if (date != null && reading1.getInstantTaken().before(date)) {
                        // Setting both flags ends the loop on its next pass, as a break would.
                        hasDone1 = true;
                        hasDone2 = true;
                        continue;
                    }

                    _readings.add(new FlowsheetTwoReadings(reading1, dummy));
                    i++;
                    hasDone1 = i == end1;
                } else if (time1 < time2) {
                    //all spans have been included
                    if (date != null && reading2.getInstantTaken().before(date)) {
                        hasDone1 = true;
                        hasDone2 = true;
                        continue;
                    }
                    _readings.add(new FlowsheetTwoReadings(dummy, reading2));
                    j++;
                    hasDone2 = j == end2;
                } else {
                    //all spans have been included
                    if (date != null && reading1.getInstantTaken().before(date)) {
                        hasDone1 = true;
                        hasDone2 = true;
                        continue;
                    }
                    _readings.add(new FlowsheetTwoReadings(reading1, reading2));
                    i++;
                    hasDone1 = i == end1;
                    j++;
                    hasDone2 = j == end2;
                }
            }
        } else {
            for (int i = 0, end = _fullReadings.size(); i < end; i++) {
                FlowsheetReading reading = _fullReadings.get(i);

                //all spans have been included
                if (date != null && reading.getInstantTaken().before(date)) {
                    break;
                }

                _readings.add(reading);
            }
        }
    }

    /**
     * Builds line data from the range start. It draws the graph, or shows the empty view when
     * every data set is empty.
     */
    private void setupLineGraph(DayWeekMonthYear currentDayWeekMonthYear) {
        _lineGraphDataSets = FlowsheetDataSetBuilder.buildDataSet(_rowWithReadingsFull, currentDayWeekMonthYear.getStartDate());

        if (!DataSet.isDataSetsEmpty(_lineGraphDataSets)) {
            FlowsheetHelper.setupLineGraph(getContext(), _lineGraph, _lineGraphDataSets, currentDayWeekMonthYear);

            //add a dash line for showing the last reading
            _lineGraph.clearDashedLineValues();
            if (WPDeviceUtil.isPhone(getContext()) && _landscape) {
                String rowId = _rowWithReadingsFull.getId();
                Date lastReadingDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId);

                if (lastReadingDate == null && _rowWithReadingsFull instanceof FlowsheetTwoRowsWithReadings) {
                    rowId = ((FlowsheetTwoRowsWithReadings) _rowWithReadingsFull).getId2();
                    lastReadingDate = FlowsheetHelper.getLastReadingsDate(_flowsheet, rowId);
                }

                if (lastReadingDate != null) {
                    _lineGraph.addDashedLineValue(lastReadingDate.getTime());
                }
            }

            // Exactly one of the line graph, bar graph and empty view is left visible.
            _barGraph.setVisibility(View.GONE);
            _emtpyView.setVisibility(View.GONE);
            _lineGraph.setVisibility(View.VISIBLE);
            _lineGraph.invalidate();
        } else {
            _lineGraph.setVisibility(View.GONE);
            _barGraph.setVisibility(View.GONE);
            _emtpyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setupLineGraph but with bar data, and it draws no dashed last-reading line.
     */
    private void setupBarGraph(DayWeekMonthYear currentDayWeekMonthYear) {
        _barGraphData = FlowsheetDataSetBuilder.buildBarData(_rowWithReadingsFull, currentDayWeekMonthYear.getStartDate());

        if (!_barGraphData.isEmpty()) {
            FlowsheetHelper.setupBarGraph(getContext(), _barGraph, _barGraphData, currentDayWeekMonthYear);

            _lineGraph.setVisibility(View.GONE);
            _emtpyView.setVisibility(View.GONE);
            _barGraph.setVisibility(View.VISIBLE);
            _barGraph.invalidate();
        } else {
            _lineGraph.setVisibility(View.GONE);
            _barGraph.setVisibility(View.GONE);
            _emtpyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter list by adding a month header before the first reading of each month.
     * Readings Mar, Mar, Feb give [Mar header, r0, r1, Feb header, r2]. getOffset must count
     * headers the same way for graph taps to land on the right row.
     */
    private void setupRecyclerView() {
        List<FlowsheetReading> flowsheetReadingsWithHeaders = new ArrayList<>();
        Date date = null;
        for (FlowsheetReading reading : _readings) {
            Date newDate = reading.getInstantTaken();
            // A placeholder first half has no time of its own, so the second reading's time
            // decides the month.
            if (newDate == null && reading instanceof FlowsheetTwoReadings) {
                newDate = ((FlowsheetTwoReadings) reading).getInstantTaken2();
            }

            if (date == null || !WPDate.isSameMonth(date, newDate)) {
                flowsheetReadingsWithHeaders.add(new FlowsheetReadingSectionHeader(newDate));
                date = newDate;
            }

            flowsheetReadingsWithHeaders.add(reading);
        }
        _flowsheetRowDetailAdapter = new FlowsheetRowDetailAdapter(this, _flowsheet, _rowWithReadingsFull, flowsheetReadingsWithHeaders);
        _recyclerView.setAdapter(_flowsheetRowDetailAdapter);
    }

    /**
     * Switches the graph range, saves it for the next onCreate, and lays out again, which redraws
     * the graph and the landscape panel. In phone landscape it also moves the selector to the new
     * range, and it tells the caller that something changed.
     */
    public void selectDayWeekMonthYear(DayWeekMonthYear currentDayWeekMonthYear) {
        _currentDayWeekMonthYear = currentDayWeekMonthYear;
        FlowsheetHelper.storeReadingsRange(_currentDayWeekMonthYear.getPosition());

        handleOrientation();

        if (WPDeviceUtil.isPhone(getContext()) && _landscape
                && _dayWeekMonthYearFragment != null && _dayWeekMonthYearFragment.isAdded()) {
            _dayWeekMonthYearFragment.select(_currentDayWeekMonthYear.getPosition());
        }

        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Returns -1 when there are no readings to scroll to; otherwise the answer comes from
     * getIndexRough.
     */
    private int getIndex(GraphView graphView, float eventX, float eventY, boolean isAccumulationPeriodDay) {
        if (_readings.isEmpty()) {
            return -1;
        }

        return getIndexRough(graphView, eventX, eventY);
    }

    /**
     * Turns a tap into a reading index. The x position becomes a fraction of the graph width,
     * which becomes a day between range start and today, pinned to 23:59:59. For example, a 30-day
     * span tapped at 0.5 gives start plus 15 days. A search by day finds a reading on or near that
     * date, then the result moves back to the first, newest, reading of that day.
     */
    private int getIndexRough(GraphView graphView, float eventX, float eventY) {
        double ratioOfPosition;
        if (graphView instanceof LineGraphView) {
            ratioOfPosition = ((LineGraphView) graphView).getRatioOfPosition(eventX);
        } else if (graphView instanceof BarGraphView) {
            ratioOfPosition = ((BarGraphView) graphView).getRatioOfPosition(eventX);
        } else {
            return -1;
        }

        //if the touch is out of bound
        if (ratioOfPosition <= 0.0 || ratioOfPosition >= 1.0) {
            return -1;
        }

        Date startDate = _currentDayWeekMonthYear.getStartDate();

        int diff = WPDate.daysInRange(startDate, _today);
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        c.add(Calendar.DATE, (int) Math.round(diff * ratioOfPosition));
        c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getActualMaximum(Calendar.SECOND));

        int nearestIndex;
        // The list is newest first, so stepping to lower indexes while the day stays the same
        // lands on the latest reading of that day.
        for (nearestIndex = getNearestIndex(_readings, 0, _readings.size(), c.getTimeInMillis(), true); nearestIndex > 0; nearestIndex--) {
            //make sure corresponding reading item in the recyclerView is for the last
            //reading of the current date
            if (!WPDate.isSameDay(_readings.get(nearestIndex).getInstantTaken(), _readings.get(nearestIndex - 1).getInstantTaken())) {
                return nearestIndex;
            }
        }

        return nearestIndex;
    }

    /**
     * Recursive binary search over [from, to) of a newest-first list. It returns the mid index
     * when mid falls on the same day as the target (checkDate) or the same date and time.
     * Otherwise it goes left, to newer items, when the target is later than mid, and right
     * otherwise. When only one item is left, the closer of it and the item at to is returned,
     * checking both times of paired readings.
     */
    private int getNearestIndex(List<FlowsheetReading> readings, int from, int to, long time, boolean checkDate) {
        int midIndex = (from + to) / 2;
        // Only an empty range gives mid == to. For from = to = 3 it returns 2, the last item
        // before the range.
        if (midIndex == to) {
            return midIndex - 1;
        }

        FlowsheetReading reading = readings.get(midIndex);
        Date instantTaken = reading.getInstantTaken();
        if (midIndex == from) {
            // The last item in the list has no next item to compare with, so it is returned as is.
            if (to >= readings.size()) {
                return midIndex;
            }

            // A reading with no time starts at the largest distance, so any timed neighbor wins.
            long difference = Long.MAX_VALUE;
            //compare with from
            if (instantTaken != null) {
                difference = Math.abs(instantTaken.getTime() - time);
            }

            if (reading instanceof FlowsheetTwoReadings) {
                Date instantTaken2 = ((FlowsheetTwoReadings) reading).getInstantTaken2();
                if (instantTaken2 != null) {
                    long difference2 = Math.abs(instantTaken2.getTime() - time);
                    if (difference2 < difference) {
                        difference = difference2;
                    }
                }
            }

            //compare with to
            FlowsheetReading reading2 = readings.get(to);
            Date instantTaken2 = reading2.getInstantTaken();
            if (instantTaken2 != null) {
                long difference2 = Math.abs(instantTaken2.getTime() - time);
                if (difference2 < difference) {
                    midIndex = to;
                    difference = difference2;
                }
            }

            if (reading2 instanceof FlowsheetTwoReadings) {
                instantTaken2 = ((FlowsheetTwoReadings) reading2).getInstantTaken2();
                if (instantTaken2 != null) {
                    long difference2 = Math.abs(instantTaken2.getTime() - time);
                    if (difference2 < difference) {
                        return to;
                    }
                }
            }

            return midIndex;
        }

        Date date = new Date(time);

        //a reading without a time counts as newer than the target
        boolean toCall = true;
        if (instantTaken != null) {
            if (checkDate) {
                if (WPDate.isSameDay(instantTaken, date)) {
                    return midIndex;
                }
            } else if (WPDate.isSameDateAndTime(instantTaken, date)) {
                return midIndex;
            }

            toCall = time > instantTaken.getTime();
        }

        Date instantTaken2 = null;
        if (reading instanceof FlowsheetTwoReadings) {
            instantTaken2 = ((FlowsheetTwoReadings) reading).getInstantTaken2();
        }

        // For a paired reading with a second time, the second time alone decides the direction and
        // the first time's result is ignored.
        if (instantTaken2 != null) {
            if (checkDate) {
                if (WPDate.isSameDay(instantTaken2, date)) {
                    return midIndex;
                }
            } else if (WPDate.isSameDateAndTime(instantTaken2, date)) {
                return midIndex;
            }

            if (time > instantTaken2.getTime()) {
                return getNearestIndex(readings, from, midIndex, time, checkDate);
            }
        } else if (toCall) {
            return getNearestIndex(readings, from, midIndex, time, checkDate);
        }

        return getNearestIndex(readings, midIndex + 1, to, time, checkDate);
    }

    /**
     * Counts the month headers that setupRecyclerView puts at or above the reading at current. It
     * starts at 1 for the top header and adds one at each month change walking back to index 0.
     * For Mar, Mar, Feb, Feb and current 3, one change gives 2, so adapter position 5 is the
     * reading.
     */
    private int getOffset(List<FlowsheetReading> readings, int current) {
        // An empty or null list needs no shift, so 0 is returned.
        if (readings == null || readings.size() == 0) {
            return 0;
        }

        Date date = null;
        int offset = 1;
        for (int i = current; i >= 0; i--) {
            FlowsheetReading reading = readings.get(i);
            Date newDate = reading.getInstantTaken();
            if (date != null && !WPDate.isSameMonth(date, newDate)) {
                offset++;
            }

            date = newDate;
        }

        return offset;
    }
}
