/*
 * Shows one flowsheet as a scrolling list with one cell per row: the latest value, the unit and a
 * bar, line or point graph for the time range picked in a child day/week/month/year picker. The
 * flowsheet and optional Google Fit data arrive as arguments. Readings for the past year are
 * fetched page by page into Session, capped at five service calls, then filtered twice: once with
 * no range to cache a full copy, and once for the stored range to bind each cell. Adding readings,
 * opening row details and managing Google Fit connections all start activities whose results
 * trigger either a redraw from Session or a fresh load.
 */
package epic.mychart.trackmyhealth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.DayWeekMonthYear;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.fragments.DayWeekMonthYearFragment;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.fragments.WPDatePickerFragment;
import epic.mychart.googlefit.GoogleFitInfo;
import epic.mychart.googlefit.GoogleFitJobScheduler;
import epic.mychart.googlefit.GoogleFitLinksActivity;
import epic.mychart.graphics.BarData;
import epic.mychart.graphics.BarGraphView;
import epic.mychart.graphics.DataSet;
import epic.mychart.graphics.LineGraphView;
import epic.mychart.graphics.PointGraphView;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.GenericUtil;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.Storage;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDeviceUtil;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

/**
 * A fragment that show details of a specific flowsheet.
 */
public class FlowsheetDetailFragment extends MyChartFragment
        implements DayWeekMonthYearFragment.IOnSelectDayWeekMonthYearListener, WPDatePickerFragment.WPDatePickerListener {
    /**
     * Tag to be used for Log messages.
     */
    private static final String TAG = "FlowsheetDetailFragment";

    /**
     * Constant for Retrieving flowsheet from bundle.
     */
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_FLOWSHEET";

    /**
     * Constant for Retrieving Google Fit information from bundle.
     */
    private static final String EXTRA_GOOGLE_FIT_INFO="epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_GOOGLE_FIT_INFO";

    /**
     * Constant for Retrieving all names information from bundle.
     */
    private static final String EXTRA_ROW_NAMES = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_ROW_NAMES";

    /**
     * Constant for Retrieving all decimal information from bundle.
     */
    private static final String EXTRA_DECIMAL = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_DECIMAL";

    /**
     * Constant for Retrieving all unit information from bundle.
     */
    private static final String EXTRA_UNIT = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_UNIT";

    /**
     * Constant that indicates whether to try signing in Google Fit this time.
     */
    private static final String EXTRA_TRY_SIGN_IN_GOOGLE_FIT = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_TRY_SIGN_IN_GOOGLE_FIT";

    /**
     * Constant to indicate whether this flowsheet is a multi-flowsheet or not
     */
    private static final String EXTRA_MULTI_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#EXTRA_MULTI_FLOWSHEET";

    /**
     * A constant flag defining the request for Google Fit links.
     */
    private static final int REQUEST_CODE_GOOGLE_FIT_LINKS = 1;

    /**
     * Key of storage for prompt not-show-again.
     */
    private static final String KEY_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_NOT_SHOW_AGAIN";

    /**
     * The maximum number of loads performed to retrieve readings. At the maximum number, prompt the user with the option to not be prompted again.
     */
    private static final int MAX_NUM_OF_LOADS = 5;

    /**
     * Mark whether the readings loaded and are screened for display.
     */
    private final AtomicBoolean _readingsLoadedAndSetup = new AtomicBoolean(false);

    // UI elements.
    private View _root;
    private ScrollView _scrollView;
    private LinearLayout _linearLayout;
    private View _loader;
    private FloatingActionButton _addReadingsButton;
    private FloatingActionButton _manageConnectionsButton;

    // values passed in the arguments
    private Flowsheet _flowsheet;
    private GoogleFitInfo _googleFitInfo;
    private GoogleFitJobScheduler _googleFitJobScheduler;
    private boolean _trySignInGoogleFit;
    private boolean _isMultiFlowsheet;

    /**
     * Counts service calls in the current paging chain; loadReadings(Date, Date) resets it and
     * checkLoadsAndIncrement advances it once per page request.
     */
    private int _numOfLoads = 0;

    /**
     * These three maps are filled in onCreate only when Google Fit info is present, and are passed
     * on unchanged to the connections screen and to the new-row check.
     */
    private final HashMap<Integer, String> _rowNamesMap = new HashMap<>();
    private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();
    private final HashMap<Integer, String> _unitMap = new HashMap<>();

    /**
     * Key is each row's adjusted row id; filterReadings clears and refills these row objects on
     * every pass, and the keys match those in _rowViewMap so each row can find its cell.
     */
    private final Map<String, FlowsheetRowWithReadings> _rowWithReadingsMap = new HashMap<>();

    /**
     * Key: adjusted row id, Value: row view
     */
    private final Map<String, View> _rowViewMap = new HashMap<>();

    /**
     * Child picker for the time range; it may be reused from the child fragment manager instead of
     * created anew.
     */
    private DayWeekMonthYearFragment _dayWeekMonthYearFragment;

    /**
     * Captured in onCreate so onDatePickerDismissed can put back the locale that launchAddReadings
     * replaces while the date picker is open.
     */
    private Locale _defaultLocale;

    /**
     * @param flowsheet        {@link Flowsheet} represent this Flowsheet itself.
     * @param googleFitInfo    {@link GoogleFitInfo} contains Google Fit Link Info for this Flowsheet.
     * @param rowNamesMap      {@link HashMap} contains all names of the rows of rowGroups in this Flowsheet.
     * @param decimalMap       {@link HashMap} contains all decimal numbers for contains all of the rows of rowGroups in this Flowsheet.
     * @param unitMap          {@link HashMap} contains all unit values for contains all of the rows of rowGroups in this Flowsheet.
     * @param trySignInGoogleFit {@code true} to tell the Fragment to pop Manage Connections screen for the user.
     * @param isMultiFlowsheet {@code true} if this flowsheet is a multi-flowsheet
     * @return Fragment with arguments
     */
    public static FlowsheetDetailFragment newInstance(@NonNull Flowsheet flowsheet,
                                                      @Nullable GoogleFitInfo googleFitInfo,
                                                      @Nullable HashMap<Integer, String> rowNamesMap,
                                                      @Nullable HashMap<Integer, Integer> decimalMap,
                                                      @Nullable HashMap<Integer, String> unitMap,
                                                      boolean trySignInGoogleFit,
                                                      boolean isMultiFlowsheet) {
        // Null or empty maps are left out of the bundle, so onCreate reads null for them and
        // leaves the matching fields empty.
        FlowsheetDetailFragment flowsheetDetailFragment = new FlowsheetDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        if (googleFitInfo != null) {
            args.putParcelable(EXTRA_GOOGLE_FIT_INFO, googleFitInfo);
        }
        if (rowNamesMap != null && !rowNamesMap.isEmpty()) {
            args.putSerializable(EXTRA_ROW_NAMES, rowNamesMap);
        }
        if (decimalMap != null && !decimalMap.isEmpty()) {
            args.putSerializable(EXTRA_DECIMAL, decimalMap);
        }
        if (unitMap != null && !unitMap.isEmpty()) {
            args.putSerializable(EXTRA_UNIT, unitMap);
        }
        args.putBoolean(EXTRA_TRY_SIGN_IN_GOOGLE_FIT, trySignInGoogleFit);
        args.putBoolean(EXTRA_MULTI_FLOWSHEET, isMultiFlowsheet);
        flowsheetDetailFragment.setArguments(args);
        return flowsheetDetailFragment;
    }

    //region Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only arguments actually present are applied; with no arguments bundle _flowsheet stays
        // null, and onCreateView, which dereferences it, would fail.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            _flowsheet = arguments.getParcelable(EXTRA_FLOWSHEET);
            _googleFitInfo = arguments.getParcelable(EXTRA_GOOGLE_FIT_INFO);
            // The row maps, the sign-in flag and the job scheduler are read only when Google Fit
            // info was passed in, because isManageConnectionsAllowed treats its presence as the
            // sole switch for all Google Fit features.
            if (_googleFitInfo != null) {
                HashMap<Integer, String> rowNames = (HashMap<Integer, String>) arguments.getSerializable(EXTRA_ROW_NAMES);
                if (rowNames != null && !rowNames.isEmpty()) {
                    _rowNamesMap.clear();
                    _rowNamesMap.putAll(rowNames);
                }
                HashMap<Integer, Integer> decimals = (HashMap<Integer, Integer>) arguments.getSerializable(EXTRA_DECIMAL);
                if (decimals != null && !decimals.isEmpty()) {
                    _decimalMap.clear();
                    _decimalMap.putAll(decimals);
                }
                HashMap<Integer, String> units = (HashMap<Integer, String>) arguments.getSerializable(EXTRA_UNIT);
                if (units != null && !units.isEmpty()) {
                    _unitMap.clear();
                    _unitMap.putAll(units);
                }
                _trySignInGoogleFit = arguments.getBoolean(EXTRA_TRY_SIGN_IN_GOOGLE_FIT, false);

                // The scheduler is used only by checkForNewRows, which returns early when Google
                // Fit info is absent, so it stays null in exactly the cases where it is never
                // used.
                _googleFitJobScheduler = new GoogleFitJobScheduler(getContext());
            }

            _isMultiFlowsheet = arguments.getBoolean(EXTRA_MULTI_FLOWSHEET,false);
        }

        // Read here, before launchAddReadings can replace the default locale for the date picker.
        _defaultLocale = Locale.getDefault();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);
        // Both floating buttons get click listeners only when their feature applies, but their
        // visibility is left to showBottomButton, which runs after readings are loaded.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.White));

        _root = view.findViewById(R.id.wp_flowsheet_detail_root);
        _scrollView = view.findViewById(R.id.wp_flowsheet_detail_scroll_view);
        _linearLayout = view.findViewById(R.id.wp_flowsheet_detail_view);
        _loader = view.findViewById(R.id.wp_loading_dialog);

        _addReadingsButton = view.findViewById(R.id.wp_add_readings);
        _addReadingsButton.setContentDescription(getString(R.string.talkback_add_readings));
        if (_flowsheet.canManuallyAddReadings()) {
            _addReadingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchAddReadings();
                }
            });
        }

        _manageConnectionsButton = view.findViewById(R.id.wp_manage_connections);
        _manageConnectionsButton.setContentDescription(getString(R.string.talkback_manage_connections));

        // isManageConnectionsAllowed is true only when Google Fit info was supplied; without it
        // the button gets no listener.
        if (isManageConnectionsAllowed()) {
            _manageConnectionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchManageConnections(_trySignInGoogleFit);
                }
            });
        }

        // The range picker is attached before readings load so its stored position is already
        // visible; its selections are ignored until _readingsLoadedAndSetup is set.
        inflateDayWeekMonthYearFragment();

        // For a multi-flowsheet the back arrow replaces the drawer icon, and onDestroy turns the
        // drawer icon back on; the options menu is needed so the home item reaches
        // onOptionsItemSelected.
        if (_isMultiFlowsheet) {
            // show back arrow and not drawer icon when this flowsheet is presented via multiflowsheet flow
            ((MainActivity) requireActivity()).enableDrawerIcon(false);
            setHasOptionsMenu(true);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Row cells must exist before any readings are bound, because setupReadings looks each
        // cell up in _rowViewMap.
        setupRowGroups();

        // Session keeps readings per episode, so returning to the same flowsheet in a session
        // skips the network and redraws from memory.
        List<FlowsheetReading> flowsheetReadings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        if (flowsheetReadings == null) {
            //readings not loaded yet. Get readings for the past year.
            loadReadings(WPDate.getDateOneYearAgo(), WPDate.getEndOfDay(new Date()));
        } else {
            //already loaded readings in this Flowsheet in this session. Render them for the previously selected time period.
            onReadingsLoaded();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the drawer change made in onCreateView for the multi-flowsheet case.
        super.onDestroy();
        if (_isMultiFlowsheet) {
            ((MainActivity) requireActivity()).enableDrawerIcon(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item is the back arrow shown for multi-flowsheets; it goes back instead of
        // opening the drawer.
        if (item.getItemId() == android.R.id.home) {
            // go back to multi flowsheet presentation
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_UPDATE_READINGS is the request code for both adding readings and row details. On success, the
        // picker is set back to the stored range and the readings are rebuilt from the session
        // without reloading.
        if (requestCode == FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS) {
            // Started from Add manual readings or row details
            if (resultCode == Activity.RESULT_OK) {
                //refresh Flowsheet Readings
                if (_dayWeekMonthYearFragment != null && _dayWeekMonthYearFragment.isAdded()) {
                    // The picker is reset to the stored range before rebuilding, so the redraw and
                    // the picker show the same period.
                    final int retrieved = FlowsheetHelper.retrieveReadingsRange();
                    _dayWeekMonthYearFragment.select(retrieved);
                }
                // Redraws from the readings already in Session; the new readings are not fetched
                // here.
                setupFullReadings();
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_FIT_LINKS) {
            if (resultCode == Activity.RESULT_OK) {
                // The result carries three values: whether to reload readings, an optional list of
                // other connections, and a connection status that is positive for linked, negative
                // for unlinked and 0 when the user changed nothing.
                boolean reloadReadings = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
                ArrayList linkedDevices = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (linkedDevices != null) {
                    _googleFitInfo.setLinkedDevices(linkedDevices);
                }

                int connectionStatus = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0); //0 is default when no user actions performed.
                // A status of 0 leaves both link flags as they were; any non-zero value sets the
                // device and patient flags together, both true or both false.
                if (connectionStatus != 0) {
                    if (connectionStatus > 0) {
                        _googleFitInfo.getLinkInformation().setDeviceLinked(true);
                        _googleFitInfo.getLinkInformation().setPatientLinked(true);
                    } else {
                        _googleFitInfo.getLinkInformation().setDeviceLinked(false);
                        _googleFitInfo.getLinkInformation().setPatientLinked(false);
                    }
                }

                // Net effect: with no reload the button stays visible; with a reload it stays
                // hidden until onReadingsLoaded calls showBottomButton.
                _manageConnectionsButton.setVisibility(View.GONE);

                if (!reloadReadings) {
                    _manageConnectionsButton.setVisibility(View.VISIBLE);
                }

                // Hiding the content and the add button and showing the loader keeps the user from
                // acting on stale rows while the year of readings is fetched again.
                if (reloadReadings) {
                    // change from two buttons to loading to prevent user action during this period
                    _root.setVisibility(View.INVISIBLE);
                    _addReadingsButton.setVisibility(View.GONE);
                    _loader.setVisibility(View.VISIBLE);
                    //fire load readings event
                    loadReadings(WPDate.getDateOneYearAgo(), WPDate.getEndOfDay(new Date()));
                }
            }
        }
    }

    //endregion

    //region Callbacks

    @Override
    public boolean onDatePicked(WPDatePickerFragment dialog, int year, int month, int day) {
        // Calendar months are zero-based, so month 0 is accepted while year and day must be
        // positive; any other combination is treated as no pick and nothing is launched.
        if (year > 0 && month >= 0 && day > 0) {
            // Date was picked.
            Calendar cal = Calendar.getInstance(WPLocale.getLocale());
            //noinspection MagicConstant
            cal.set(year, month, day);
            onDateSelected(cal.getTime());
        }
        // Returns true whether or not a date was picked.
        return true;
    }

    @Override
    public void onDateDismissed() {
        onDatePickerDismissed();
    }

    @Override
    public void onSelected(DayWeekMonthYear item) {
        selectDayWeekMonthYear(item);
    }

    //endregion

    //region Actions

    /**
     * Date has been selected from the day picker.
     *
     * @param date The selected date.
     */
    public void onDateSelected(Date date) {
        // Day-entry flowsheets only need a date, so the pick goes straight to the add-readings
        // screen for that day.
        FlowsheetHelper.launchAddReadingsForDayEntry(this, _flowsheet, date);
    }

    /**
     * Callback for when the day picker has been dismissed.
     */
    public void onDatePickerDismissed() {
        // Re-allow sensor rotation.
        if (WPDeviceUtil.isPhone(getContext()))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Restore the default locale.
        Locale.setDefault(_defaultLocale);
    }

    /**
     * Stores the selected readings range and shows the readings for it.
     *
     * @param item DayWeekMonthYear selected
     */
    public void selectDayWeekMonthYear(DayWeekMonthYear item) {
        // The range is stored first so a later full redraw, which reads the stored range, shows
        // this selection even if readings are still loading now.
        FlowsheetHelper.storeReadingsRange(item.getPosition());

        // Before the first full setup there is nothing to filter; the stored range is applied once
        // setupFullReadings runs.
        if (!_readingsLoadedAndSetup.get()) {
            return;
        }

        setupReadings(item);
    }

    private void launchAddReadings() {
        Intent intent;
        if (_flowsheet.isDayEntry()) {
            // Only a date selection is necessary for day-entry flowsheets
            // Lock rotation to portrait on phones.
            if (WPDeviceUtil.isPhone(getContext()))
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Make the DatePicker use the app locale.
            Locale.setDefault(WPLocale.getLocale());

            // The three -1 values and the Past type are passed to the picker as given; its result
            // arrives in onDatePicked and its dismissal in onDateDismissed.
            WPDatePickerFragment picker = new WPDatePickerFragment(-1, -1, -1, WPDatePickerFragment.AllowedDateType.Past, null);
            picker.setTitle(_flowsheet.getName());
            picker.setMessage(getString(R.string.wp_flowsheet_select_date_instruction));
            picker.setAcceptButton(getString(android.R.string.ok));
            picker.setRejectButton(getString(android.R.string.cancel));
            // Rotation lock and locale change above are both reversed in onDatePickerDismissed, so
            // that callback must run for every picker shown here.
            picker.show(getChildFragmentManager(), "FlowsheetDetailFragment#launchAddReadings");
        } else {
            // Normal-entry flowsheets open the add screen directly; its result returns with
            // REQUEST_CODE_UPDATE_READINGS, the same code row details use.
            intent = AddFlowsheetReadingsActivity.makeIntentForAddNormalEntry(getContext(), _flowsheet);
            startActivityForResult(intent, FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
        }
    }

    private void launchManageConnections(boolean trySignInGoogleFit) {
        // The row names, decimals and units are passed along so the connections screen can label
        // rows without refetching.
        Intent intent = GoogleFitLinksActivity.makeIntent(getContext(), _googleFitInfo, _rowNamesMap, _decimalMap, _unitMap, trySignInGoogleFit);
        // Clearing the flag here makes the automatic pop-up in setupReadings happen only once,
        // even though setupReadings runs again after each redraw.
        _trySignInGoogleFit = false;
        startActivityForResult(intent, REQUEST_CODE_GOOGLE_FIT_LINKS);
    }

    private void showBottomButton() {
        // Called once readings are shown; each button appears only for the feature it serves.
        if (_flowsheet.canManuallyAddReadings()) {
            _addReadingsButton.setVisibility(View.VISIBLE);
        }
        if (isManageConnectionsAllowed()) {
            _manageConnectionsButton.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    private void inflateDayWeekMonthYearFragment() {
        // Looks up an already attached picker first, which avoids adding a second copy when the
        // view is recreated.
        _dayWeekMonthYearFragment = (DayWeekMonthYearFragment) getChildFragmentManager().findFragmentById(R.id.wp_day_week_month_year_layout);

        // A new picker starts at the stored range, so the last selection survives leaving and
        // returning to the screen.
        if (_dayWeekMonthYearFragment == null) {
            _dayWeekMonthYearFragment = DayWeekMonthYearFragment.newInstance(DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange()));
        }

        if (!_dayWeekMonthYearFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.wp_day_week_month_year_layout, _dayWeekMonthYearFragment).commit();
        }
    }

    private void setupRowGroups() {
        // A non-empty Session list means an earlier visit already registered this flowsheet's
        // rows, so the adds below are skipped to avoid duplicates.
        boolean hasAdjustedAndLoadedRows = !Session.getAdjustedRowsWithReadings(_flowsheet.getEpisodeId()).isEmpty();

        FlowsheetRowWithReadings mergedRowWithReadings;

        // Lookup from row id to row, used to resolve the ids listed in each row group.
        Map<String, FlowsheetRow> rowMap = new HashMap<>();
        for (FlowsheetRow row : _flowsheet.getRows()) {
            rowMap.put(row.getId(), row);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Only the view map is cleared; the row-with-readings map is keyed by adjusted id, so
        // putting the same rows again overwrites them.
        _rowViewMap.clear();
        for (FlowsheetRowGroup rowGroup : _flowsheet.getRowGroups()) {
            // Group headers appear only for flowsheets with groups; a naked group gets a generic
            // title, and the header is also registered in Session as a placeholder row.
            if (_flowsheet.hasGroups()) {
                String rowGroupName;
                if (rowGroup.isNaked()) {
                    rowGroupName = getString(R.string.wp_flowsheet_naked_group);
                } else {
                    rowGroupName = rowGroup.getName();
                }
                TextView textView = (TextView) inflater.inflate(R.layout.wp_section_header_view_holder, _linearLayout, false);
                textView.setText(rowGroupName);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.Black));
                _linearLayout.addView(textView);
                if (!hasAdjustedAndLoadedRows) {
                    Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), new DummyRowWithReadings(rowGroupName));
                }
            }

            // Holds the systolic and diastolic rows of the current group until both are seen; a
            // systolic or diastolic row whose partner never appears in the same group gets no
            // cell.
            FlowsheetRowWithReadings firstRowWithReadings = null, secondRowWithReadings = null;
            for (String rowId : rowGroup.getRowIds()) {
                FlowsheetRow row = rowMap.get(rowId);
                FlowsheetRowWithReadings rowWithReadings = new FlowsheetRowWithReadings(row);
                // With blood pressure present, systolic and diastolic rows are not shown on their
                // own but merged into one two-value row.
                if (_flowsheet.hasBloodPressure() && (rowWithReadings.isSystolic() || rowWithReadings.isDiastolic())) {
                    // merge to a row
                    if (rowWithReadings.isSystolic()) {
                        firstRowWithReadings = rowWithReadings;
                    } else {
                        secondRowWithReadings = rowWithReadings;
                    }
                    if (firstRowWithReadings != null && secondRowWithReadings != null) {
                        // The merged row is built with a fixed adjusted id, and filterReadings
                        // looks up that same id to route systolic and diastolic readings, so the
                        // two strings must stay equal.
                        mergedRowWithReadings = new FlowsheetTwoRowsWithReadings(firstRowWithReadings, secondRowWithReadings, "52885287", getString(R.string.wp_flowsheet_blood_pressure));
                        _rowWithReadingsMap.put(mergedRowWithReadings.getAdjustedRowId(), mergedRowWithReadings);
                        View rowView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, _linearLayout, false);
                        _rowViewMap.put(mergedRowWithReadings.getAdjustedRowId(), rowView);
                        _linearLayout.addView(rowView);
                        if (!hasAdjustedAndLoadedRows) {
                            Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), mergedRowWithReadings);
                        }
                    }
                } else {
                    // Ordinary rows get one cell each, keyed by their adjusted id in both maps.
                    _rowWithReadingsMap.put(rowWithReadings.getAdjustedRowId(), rowWithReadings);
                    View rowView = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_cell, _linearLayout, false);
                    _rowViewMap.put(rowWithReadings.getAdjustedRowId(), rowView);
                    _linearLayout.addView(rowView);
                    if (!hasAdjustedAndLoadedRows) {
                        Session.addToAdjustedRowsWithReadings(_flowsheet.getEpisodeId(), rowWithReadings);
                    }
                }
            }

        }

        // A blank view is added only when at least one floating button can show, so the last row
        // can scroll clear of it.
        if (_flowsheet.canManuallyAddReadings() || isManageConnectionsAllowed()) {
            addEmptyViewAsPadding();
        }
    }

    private void addEmptyViewAsPadding() {
        int padding;
        // With both buttons stacked, the add button's top and bottom margins are zeroed and the
        // taller two-button space is used; otherwise the one-button space.
        if (_flowsheet.canManuallyAddReadings() && isManageConnectionsAllowed()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _addReadingsButton.getLayoutParams();
            params.setMargins(params.getMarginStart(), 0, params.getMarginEnd(), 0);
            _addReadingsButton.setLayoutParams(params);
            padding = getResources().getDimensionPixelSize(R.dimen.wp_room_for_two_bottom_buttons);
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button);
        }

        // A zero-width, non-focusable view adds only height and is skipped by accessibility focus.
        TextView blankView = new TextView(getContext());
        blankView.setWidth(0);
        blankView.setHeight(padding);
        blankView.setFocusable(false);
        blankView.setFocusableInTouchMode(false);
        _linearLayout.addView(blankView);
    }

    //region Load Readings

    private void loadReadings(Date startDate, Date endDate) {
        //reset load counter
        _numOfLoads = 0;
        //prepare a Data Holder to collect the responses
        List<FlowsheetReading> loadTo = new LinkedList<>();

        // Starts a new paging chain with a fresh counter and an empty list shared by all pages.
        loadReadings(startDate, endDate, loadTo);
    }

    private void loadReadings(final Date startDate, final Date endDate, final List<FlowsheetReading> loadTo) {
        // Returns true once five requests have been made. Trace: calls one to five see counts 0 to
        // 4 and fetch, leaving the count at 5; the sixth call sees 5 and stops here.
        final boolean needPrompting = checkLoadsAndIncrement();
        if (needPrompting) {
            // On hitting the cap, whatever was collected is stored and shown, and endDate, the end
            // of the window not fetched, is shown to the user as the earliest loaded date.
            Session.addFlowsheetReadings(_flowsheet.getEpisodeId(), new ArrayList<FlowsheetReading>(loadTo));
            onReadingsLoaded();
            promptForReachingMaxLoads(endDate);
            return;
        }

        // The count logged is already incremented, so the first request logs 1/5.
        MyHealthDebugLog.getInstance().debugTrackMyHealth("loadReadings(), loading " + _numOfLoads + "/" + MAX_NUM_OF_LOADS + ", from " + startDate + " ~ " + endDate);

        // Each page keeps the original start date and narrows only the end date, so paging moves
        // backward in time toward startDate.
        FlowsheetService.loadReadings(_flowsheet.getEpisodeId(), startDate, endDate, new FlowsheetService.IOnLoadReadingsListener() {
            @Override
            public void onLoaded(GetReadingsResponse response) {
                //collect loaded readings.
                loadTo.addAll(0, response.getReadings());

                final Date nextEndInstant = response.getNextEndInstant();
                // Paging continues only when the server reports more data and gives a next end
                // instant; a missing instant ends the chain as if complete.
                if (response.hasMoreData() && nextEndInstant != null) {
                    //page through the remaining readings
                    loadReadings(startDate, nextEndInstant, loadTo);
                } else {
                    //Data Pagination has reached the end. Store the collected readings
                    Session.addFlowsheetReadings(_flowsheet.getEpisodeId(), new ArrayList<FlowsheetReading>(loadTo));
                    //data ready. Time to render
                    onReadingsLoaded();
                    // The new-row check runs only on a full load; after a capped load it runs when
                    // the prompt is dismissed, or not at all when the prompt is suppressed.
                    checkForNewRows();
                }
            }

            @Override
            public void onFailed(WPCallInformation callinfo) {
                // Any failed page discards the collected readings without storing them and, after
                // the error dialog closes, leaves the screen.
                MyHealthDebugLog.getInstance().debugTrackMyHealth("loadReadings() failed!!!");

                String title = getString(R.string.dialog_title_oops);
                String message = getString(R.string.wp_flowsheet_loadreading_partial);
                String okText = getString(android.R.string.ok);

                final SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage(message)
                        .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                        .create();
                MessageDlgButtonDescriptor buttonOk = new MessageDlgButtonDescriptor();
                buttonOk.title = okText;
                buttonOk.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;

                ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(buttonOk));
                PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), messageDialog, buttons);
                messageDialog.getButtonListView().setAdapter(adapter);
                // Dismissing the error returns to the previous screen, since nothing was stored to
                // show.
                messageDialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //for now, just let users pop out of Flowsheet Details
                        getActivity().onBackPressed();
                    }
                });
                messageDialog.showWindow(null);
            }
        });
    }

    private void onReadingsLoaded() {
        // Reverses the loading state set by a reload from the connections screen and shows the
        // buttons allowed for this flowsheet.
        _loader.setVisibility(View.GONE);
        showBottomButton();
        _root.setVisibility(View.VISIBLE);

        MyHealthDebugLog.getInstance().debugTrackMyHealth("onReadingsLoaded()");

        setupFullReadings();
    }

    private void setupFullReadings() {
        // A null range first builds and caches the full readings, then redraws for the stored
        // range; the loaded flag is set only after both passes.
        setupReadings(null);
        _readingsLoadedAndSetup.set(true); //set the state as UI loading complete
    }

    private void setupReadings(DayWeekMonthYear item) {
        // Filtering resets and refills every row object, so it must run before the cells are
        // bound.
        filterReadings(item);

        // The null case recurses once with the stored range, which filters again and then binds
        // every cell.
        if (item == null) {
            setupReadings(DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange()));
        } else {
            // Each cell is rebound from scratch; the keys in both maps come from the same adjusted
            // ids set in setupRowGroups.
            for (String rowId : _rowWithReadingsMap.keySet()) {
                bindGraphView(_rowViewMap.get(rowId), _rowWithReadingsMap.get(rowId));
            }

            // finally pop connections for the user
            if (_trySignInGoogleFit) {
                // Directly pop open connection screen
                launchManageConnections(_trySignInGoogleFit);
            }
        }
    }

    private void filterReadings(DayWeekMonthYear item) {
        //clear up cached readings data
        for (FlowsheetRowWithReadings itemRow : _rowWithReadingsMap.values()) {
            itemRow.deleteAllReadings();
            if (itemRow instanceof FlowsheetTwoRowsWithReadings) {
                ((FlowsheetTwoRowsWithReadings) itemRow).deleteAllReadings2();
            }
        }

        // The map is changed in place; each row id keeps the first time seen in the backward walk,
        // that is its newest reading in range, and a full pass clears it so it holds newest times
        // from all readings.
        Map<String, Date> lastReadingTimeMap = Session.getFlowsheetLastReadings(_flowsheet.getEpisodeId());
        if (item == null) {
            // A null range means all readings are loaded
            lastReadingTimeMap.clear();
        }

        boolean hasBloodPressure = _flowsheet.hasBloodPressure();
        List<FlowsheetReading> readings = Session.getFlowsheetReadings(_flowsheet.getEpisodeId());
        // Readings can be missing when a filter runs before the first load finishes; the rows stay
        // empty then.
        if (readings == null) {
            // not loaded yet
            return;
        }
        // loop in reverse, since data is in forward order by instant taken
        for (int i = readings.size() - 1; i >= 0; i--) {
            // Walking from the newest reading back lets the loop stop at the first reading older
            // than the range start. Example: for a week range starting on the 3rd, readings on the
            // 9th, 5th and 1st add the first two and stop at the 1st.
            FlowsheetReading reading = readings.get(i);

            // a null range means full readings, which are not filtered
            if (item != null && reading.getInstantTaken().before(item.getStartDate())) {
                break;
            }

            // Systolic readings go to the first series and diastolic to the second of the merged
            // row; all others go to the row with their own id.
            if (hasBloodPressure && reading.isSystolic()) {//if SBP reading is merged
                _rowWithReadingsMap.get("52885287").addReading(reading);
            } else if (hasBloodPressure && reading.isDiastolic()) {//if DBP reading is merged
                ((FlowsheetTwoRowsWithReadings) _rowWithReadingsMap.get("52885287")).addReading2(reading);
            } else {//add normal reading to row
                _rowWithReadingsMap.get(reading.getRowId()).addReading(reading);
            }

            //update last reading time
            if (!lastReadingTimeMap.containsKey(reading.getRowId())) {
                // Keyed by the reading's own row id, so systolic and diastolic keep separate
                // entries even though they share one merged row.
                lastReadingTimeMap.put(reading.getRowId(), reading.getInstantTaken());
            }
        }

        // Only the unfiltered pass refreshes the full cache, which hasReadingsInOneYear consults
        // to tell empty ranges from rows with no data at all.
        if (item == null) {//copy and cache current readings as full readings map
            Map<String, FlowsheetRowWithReadings> readingsFullMap = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId());
            copyFullReadings(_rowWithReadingsMap, readingsFullMap);
        }
    }

    private static void copyFullReadings(Map<String, FlowsheetRowWithReadings> source, Map<String, FlowsheetRowWithReadings> target) {
        // Replaces the cache's prior contents, storing for each key the result of
        // getInstanceCloneReadingList on the source row.
        target.clear();
        for (Map.Entry<String, FlowsheetRowWithReadings> entry : source.entrySet()) {
            target.put(entry.getKey(), entry.getValue().getInstanceCloneReadingList());
        }
    }

    private void promptForReachingMaxLoads(Date earliest) {
        // The flag is stored under a prefixed key, so "don't show again" applies per storage
        // prefix.
        if (Storage.getApplicationBoolean(getPromptKey(), false)) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        // The date shown is the end of the window that was not loaded; readings before it are
        // missing.
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, WPDate.DateToString(getContext(), earliest, WPDate.DateFormatType.DATE));
        String okText = getString(android.R.string.ok);
        String dontShowAgainText = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);

        final SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                .create();
        MessageDlgButtonDescriptor buttonOk = new MessageDlgButtonDescriptor();
        buttonOk.title = okText;
        buttonOk.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;

        MessageDlgButtonDescriptor buttonDontShowAgain = new MessageDlgButtonDescriptor();
        buttonDontShowAgain.title = dontShowAgainText;
        buttonDontShowAgain.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        // Only the secondary button records the choice; both buttons close the dialog, which then
        // checks for new rows.
        buttonDontShowAgain.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //no more prompt
                Storage.setApplicationBoolean(getPromptKey(), true);
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>(Arrays.asList(buttonOk, buttonDontShowAgain));
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), messageDialog, buttons);
        messageDialog.getButtonListView().setAdapter(adapter);
        // The new-row check waits for this dialog to close, so two prompts do not appear at once.
        messageDialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                checkForNewRows();
            }
        });
        messageDialog.showWindow(null);
    }

    private String getPromptKey() {
        return Storage.getStoragePrefix() + KEY_NOT_SHOW_AGAIN;
    }

    private boolean checkLoadsAndIncrement() {
        // Post-increment compares the count before this request; see the trace in loadReadings.
        return (_numOfLoads++ >= MAX_NUM_OF_LOADS);
    }
    //endregion

    //region Display Graphing with Views

    private void bindGraphView(View rowView, final FlowsheetRowWithReadings row) {
        TextView nameView = rowView.findViewById(R.id.wp_flowsheet_detail_name);
        View readingView = rowView.findViewById(R.id.wp_flowsheet_detail_reading);
        TextView lastRreadingView = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading);
        TextView slashView = rowView.findViewById(R.id.wp_flowsheet_detail_last_slash);
        TextView lastRreading2View = rowView.findViewById(R.id.wp_flowsheet_detail_last_reading2);
        TextView unitView = rowView.findViewById(R.id.wp_flowsheet_detail_unit);
        LineGraphView lineGraphView = rowView.findViewById(R.id.wp_flowsheet_line_graph);
        PointGraphView pointGraphView = rowView.findViewById(R.id.wp_flowsheet_point_graph);
        BarGraphView barGraphView = rowView.findViewById(R.id.wp_flowsheet_bar_graph);
        TextView emptyView = rowView.findViewById(R.id.wp_flowsheet_empty);

        // Rows with readings in the selected range show the latest value and a graph; others show
        // a message whose kind decides what a tap does.
        nameView.setText(row.getAdjustedRowName());

        final FlowsheetGraphDisplayType graphDisplayType;
        // setup views
        if (hasReadingsInRange(row)) {
            graphDisplayType = FlowsheetGraphDisplayType.DATA_DISPLAYED;

            //last reading and unit
            setupLastReadingAndUnit(row, lastRreadingView, slashView, lastRreading2View, unitView);

            //setup graph
            setupGraphView(row, barGraphView, lineGraphView, pointGraphView);

            readingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            graphDisplayType  = setupEmptyView(row, readingView, barGraphView, lineGraphView, pointGraphView, emptyView);
        }

        // The click target is fixed at bind time and replaced on the next redraw.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFlowsheetRowDetailActivity(row, graphDisplayType);
            }
        });
    }

    /**
     * True if either series of a merged row has readings in the current range; plain rows check
     * only their one series.
     */
    private boolean hasReadingsInRange(FlowsheetRowWithReadings itemRow) {
        //default false for normal case
        if (itemRow.getNumOfReadings() != 0) {
            return true;
        } else if (itemRow instanceof FlowsheetTwoRowsWithReadings) {
            if (((FlowsheetTwoRowsWithReadings) itemRow).getNumOfReadings2() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in the full cache built by the unfiltered pass, so true means the row has readings
     * among everything loaded, just not in the current range; a row missing from the cache counts
     * as empty.
     */
    private boolean hasReadingsInOneYear(FlowsheetRowWithReadings current) {
        //default false for normal case

        if (current instanceof FlowsheetTwoRowsWithReadings) {
            //check if any
            Map<String, FlowsheetRowWithReadings> readingsFullMap = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId());
            FlowsheetRowWithReadings originalMerged = readingsFullMap.get(current.getAdjustedRowId());
            if (originalMerged == null) {
                return false;
            }

            if (originalMerged.getNumOfReadings() > 0 || ((FlowsheetTwoRowsWithReadings) originalMerged).getNumOfReadings2() > 0) {
                return true;
            }
        } else {
            Map<String, FlowsheetRowWithReadings> readingsFullMap = Session.getFlowsheetReadingsFullMap(_flowsheet.getEpisodeId());
            FlowsheetRowWithReadings originalRow = readingsFullMap.get(current.getAdjustedRowId());
            if (originalRow == null) {
                return false;
            }

            if (originalRow.getNumOfReadings() > 0) {
                return true;
            }
        }

        //default
        return false;
    }

    private void setupLastReadingAndUnit(FlowsheetRowWithReadings row, TextView lastRreadingView, TextView slashView, TextView lastRreading2View, TextView unitView) {
        // Placeholder readings stand in for an empty series so both halves of a merged row can be
        // drawn the same way.
        String dummyReading = getString(R.string.wp_flowsheet_dummy_reading);

        FlowsheetReading latestReading = null;
        // Index 0 is taken as the latest; filterReadings adds readings newest first.
        if (row.getNumOfReadings() == 0) {
            latestReading = new DummyReading(dummyReading);
        } else {
            latestReading = row.getReadings().get(0);
        }

        // Merged rows show two values split by a slash; plain rows show one value and hide the
        // slash and second value.
        final boolean rowMergedTwoReadings = row instanceof FlowsheetTwoRowsWithReadings;

        if (rowMergedTwoReadings) {
            FlowsheetTwoRowsWithReadings mergedRow = (FlowsheetTwoRowsWithReadings) row;
            FlowsheetReading latest2 = null;
            if (mergedRow.getNumOfReadings2() == 0) {
                latest2 = new DummyReading(dummyReading);
            } else {
                latest2 = mergedRow.getReadings2().get(0);
            }

            // An empty series gets time -1 so any real reading wins the comparison below.
            long time1 = !(latestReading instanceof DummyReading) ? latestReading.getInstantTaken().getTime() : -1;
            long time2 = !(latest2 instanceof DummyReading) ? latest2.getInstantTaken().getTime() : -1;
            int defaultColor = FlowsheetHelper.getDefaultColor(getContext());

            // Only the newer value is shown; the other shows the placeholder. Example: systolic at
            // 8:00 and diastolic at 9:00 shows a placeholder then the diastolic value; equal times
            // show both values.
            if (time1 >= time2) {//draw time 1
                lastRreadingView.setText(latestReading.getReadingValue(true, row.getDecimals()));
                lastRreadingView.setTextColor(FlowsheetHelper.getTitleTextColor(getContext(), latestReading.isAbnormal()));
            } else {//just draw default color if not
                lastRreadingView.setText(R.string.wp_flowsheet_dummy_reading);
                lastRreadingView.setTextColor(defaultColor);
            }

            // With both series empty the times tie at -1 and both sides show the placeholder
            // reading's own value.
            if (time1 <= time2) {//draw time 2
                lastRreading2View.setText(latest2.getReadingValue(true, mergedRow.getDecimals2()));
                lastRreading2View.setTextColor(FlowsheetHelper.getTitleTextColor(getContext(), latest2.isAbnormal()));
            } else {//just draw default color if not
                lastRreading2View.setText(R.string.wp_flowsheet_dummy_reading);
                lastRreading2View.setTextColor(defaultColor);
            }

            slashView.setTextColor(defaultColor);
            lastRreadingView.setVisibility(View.VISIBLE);
            slashView.setVisibility(View.VISIBLE);
            lastRreading2View.setVisibility(View.VISIBLE);
        } else {
            //use numeric formatted reading
            lastRreadingView.setText(getLastReading(row));
            lastRreadingView.setTextColor(FlowsheetHelper.getTitleTextColor(getContext(), latestReading.isAbnormal()));
            lastRreadingView.setVisibility(View.VISIBLE);
            slashView.setVisibility(View.GONE);
            lastRreading2View.setVisibility(View.GONE);
        }

        // Merged rows fall back to the second series' unit; with no unit at all the unit view is
        // hidden.
        String unitString = row.getUnit();
        //If no unit for first, use second
        if (WPString.isNullOrEmpty(unitString) && rowMergedTwoReadings) {
            unitString = ((FlowsheetTwoRowsWithReadings) row).getUnit2();
        }

        if (!WPString.isNullOrEmpty(unitString)) {
            unitView.setText(unitString);
            unitView.setVisibility(View.VISIBLE);
        } else {
            unitView.setVisibility(View.GONE);
        }
    }

    private void setupGraphView(FlowsheetRowWithReadings row, BarGraphView barGraphView, LineGraphView lineGraphView, PointGraphView pointGraphView) {
        //redraw
        //setup discrete graph
        DayWeekMonthYear readingsRange = DayWeekMonthYear.get(FlowsheetHelper.retrieveReadingsRange());
        // Bar graphs are used only for bar-graph rows and never for the year range; a bar-graph
        // row in year range falls through to a line or point graph.
        if (readingsRange != DayWeekMonthYear.YEAR && row.isBarGraph()) {
            BarData barData = FlowsheetDataSetBuilder.buildBarData(row, readingsRange.getStartDate());
            FlowsheetHelper.setupBarGraph(getContext(), barGraphView, barData, readingsRange);
            lineGraphView.setVisibility(View.GONE);
            pointGraphView.setVisibility(View.GONE);
            barGraphView.setVisibility(View.VISIBLE);
            barGraphView.invalidate();
        } else if (row.isNumericValue()) {
            // Numeric rows get a line graph built from all readings in the row, which
            // filterReadings has already limited to the range.
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSets(row);
            FlowsheetHelper.setupLineGraph(getContext(), lineGraphView, dataSets, readingsRange);
            pointGraphView.setVisibility(View.GONE);
            barGraphView.setVisibility(View.GONE);
            lineGraphView.setVisibility(View.VISIBLE);
            lineGraphView.invalidate();
        } else {//use point graph
            // Non-numeric rows are plotted as points.
            DataSet[] dataSets = FlowsheetDataSetBuilder.buildDataSets(row);
            FlowsheetHelper.setupPointGraph(getContext(), pointGraphView, dataSets, readingsRange);
            lineGraphView.setVisibility(View.GONE);
            barGraphView.setVisibility(View.GONE);
            pointGraphView.setVisibility(View.VISIBLE);
            pointGraphView.invalidate();
        }
    }

    private FlowsheetGraphDisplayType setupEmptyView(FlowsheetRowWithReadings row, View readingView, BarGraphView barGraphView, LineGraphView lineGraphView, PointGraphView pointGraphView, TextView emptyView) {
        //setup empty view case
        readingView.setVisibility(View.GONE);
        // All graph views and the value view are hidden so only the message remains.
        lineGraphView.setVisibility(View.GONE);
        pointGraphView.setVisibility(View.GONE);
        barGraphView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // The message and tap action depend on why the row is empty: data outside the range, no
        // data but manual entry allowed, or no data and nothing to do.
        FlowsheetGraphDisplayType graphDisplayType;
        int resourceId;
        if (hasReadingsInOneYear(row)) {// handle the displaying of empty view
            graphDisplayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA_IN_RANGE;
            resourceId = R.string.wp_flowsheet_empty_reading;//readings exist, but not in the selected time range.
        } else if (_flowsheet.canManuallyAddReadings()) {
            graphDisplayType = FlowsheetGraphDisplayType.EMPTY_TAP_TO_ADD_READINGS;
            resourceId = R.string.wp_flowsheet_empty_reading_tap_to_add;
        } else {
            graphDisplayType = FlowsheetGraphDisplayType.EMPTY_NO_DATA;
            resourceId = R.string.wp_flowsheet_empty_reading_nontappable;
        }

        emptyView.setText(resourceId);
        return graphDisplayType;
    }

    // Get last reading or last sum of reading if bar graph and
    // reading in the same range.
    private String getLastReading(FlowsheetRowWithReadings row) {
        // For bar-graph rows the value is a day total: readings are summed from the newest until
        // the day changes. Example: 300 and 200 today and 500 yesterday gives 500.
        if (row.isBarGraph()) {
            double sum = 0.0;
            Date lastReadingTime = null;
            for (FlowsheetReading reading : row.getReadings()) {
                Date readingTime = reading.getInstantTaken();
                if (lastReadingTime != null && !WPDate.isSameDay(lastReadingTime, readingTime)) {
                    break;
                }
                sum += reading.getNumericValue();
                lastReadingTime = readingTime;
            }
            // The total is formatted with the row's decimals.
            return GenericUtil.formatDouble(sum, row.getDecimals());
        }
        // Other rows show the newest reading formatted with the row's decimals; this branch needs
        // at least one reading, which bindGraphView ensures before calling.
        return row.getReadings().get(0).getReadingValue(true, row.getDecimals());
    }

    //endregion

    //region Navigation

    private void startFlowsheetRowDetailActivity(FlowsheetRowWithReadings row, FlowsheetGraphDisplayType graphDisplayType) {
        Intent intent;
        // Rows with data anywhere in the loaded readings open row details, whose result shares the
        // add-readings request code; an empty row that allows manual entry opens add readings; a
        // row with no data does nothing.
        switch (graphDisplayType) {
            case DATA_DISPLAYED:
            case EMPTY_NO_DATA_IN_RANGE:
                intent = FlowsheetRowDetailActivity.makeIntent(getContext(), _flowsheet, row.getAdjustedRowId());
                startActivityForResult(intent, FlowsheetHelper.REQUEST_CODE_UPDATE_READINGS);
                break;
            case EMPTY_TAP_TO_ADD_READINGS:
                launchAddReadings();
                break;
            case EMPTY_NO_DATA:
            default:
                break; //no op
        }
    }
    //endregion

    private void checkForNewRows() {
        // Skipped when the flowsheet has no Google Fit info, which is also when the scheduler and
        // row names were never set.
        if (!isManageConnectionsAllowed()) {
            return;
        }

        // The helper decides whether new rows exist and asks the user; only agreeing to sync opens
        // the connections screen, with sign-in requested.
        FlowsheetHelper.checkForNewRows(getContext(), _googleFitJobScheduler, _googleFitInfo, _rowNamesMap, new IOnHasNewGoogleFitRows() {

            @Override
            public void onAllowSyncing() {
                launchManageConnections(true);
            }

            @Override
            public void onNotAllowSyncing() {
                //no-op
            }
        });
    }

    /**
     * The single switch for all Google Fit features on this screen.
     */
    private boolean isManageConnectionsAllowed() {
        return _googleFitInfo != null;
    }
}
