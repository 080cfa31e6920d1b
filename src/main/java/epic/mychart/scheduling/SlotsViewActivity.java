/*
 * Shows a column of consecutive days starting at the start date and, beside it, the slots for the
 * selected day. Picking a day resets the autoload counters, cancels the pending request and loads
 * that day. Each result comes back through OnTaskCompleted to displayData, which shows the
 * selected day and then keeps loading the following days until enough days with slots have been
 * found or enough days have been checked. On the first load, days marked Unavailable are skipped
 * forward. The list of days, with any slots already loaded, is kept across configuration changes;
 * the selection and scroll position go into the saved Bundle.
 */
package epic.mychart.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.custominterfaces.TaskReturnedCall;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * A list of all available time slots.
 */
public class SlotsViewActivity extends TitledMyChartActivity {
    private ScheduleStartActivity.Origin origin;
    private ListView datesView;
    private SlotsRequest slotRequest;
    private Date startDate;
    private long dateRange;
    private TextView txtSlotsHeader;
    private SlotDateAdapter dateAdapter;
    /**
     * One SlotDate per day, so an index is both a row in the dates view and a day offset from
     * startDate.
     */
    private final ArrayList<SlotDate> dateList = new ArrayList<SlotDate>();
    private SlotAdapter slotAdapter;
    private final ArrayList<Slot> slotList = new ArrayList<Slot>();
    private HashMap<String, ArrayList<String>> serIDs;
    private long reasonIndex;
    private AlertDialog monthAlert;
    /**
     * True from onCreate until the user taps a day or a day that is not Unavailable is shown;
     * while true, Unavailable days are skipped.
     */
    private boolean firstLoad = false;
    /**
     * Counts results handled since the last selection and is also the offset from selectedDate of
     * the next day to autoload.
     */
    private int autoloadedDates = 0;
    private int datesWithSlots = 0;
    private static final int MAX_DATE_RANGE = 180;
    /**
     * Autoloading stops once this many days had slots or MAX_CHECKED_DATES days have been checked.
     */
    private static final int MAX_AUTOLOADED_DATES = 7;
    private static final int MAX_CHECKED_DATES = 21;

    public final static String END_DATE = "epic.mychart.scheduling.SlotsViewActivity.intent_extra_end_date";
    private static final String EXTRA_ORIGIN = "epic.mychart.scheduling.SlotsViewActivity.EXTRA_ORIGIN";
    public final static String START_DATE = "epic.mychart.scheduling.SlotsViewActivity.intent_extra_start_date";
    private static final String SELECTED_DATE = "bundle.selected_date";
    public final static String PROVIDER_IDS = "epic.mychart.scheduling.SlotsViewActivity.intent_extra_provider_ids";
    public final static String REASON_INDEX = "epic.mychart.scheduling.SlotsViewActivity.intent_extra_reason_index";
    private static final String TOP = "bundle.top";
    private static final String FIRST_VISIBLE = "bundle.first_visible";

    /**
     * Index into dateList of the highlighted day.
     */
    protected int selectedDate = 0;
    /**
     * A value of -1 means no scroll position is waiting to be restored.
     */
    private int top = -1;
    private int firstVisible = -1;


    public static Intent makeIntent(Context context, HashMap<String, ArrayList<String>> serIDs, Date startDate, Date endDate, long reasonIndex, ScheduleStartActivity.Origin origin) {
        Intent intent = new Intent(context, SlotsViewActivity.class);
        intent.putExtra(SlotsViewActivity.PROVIDER_IDS, serIDs);
        intent.putExtra(SlotsViewActivity.START_DATE, startDate);
        intent.putExtra(SlotsViewActivity.END_DATE, endDate);
        intent.putExtra(SlotsViewActivity.REASON_INDEX, reasonIndex);
        intent.putExtra(SlotsViewActivity.EXTRA_ORIGIN, origin);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        serIDs = (HashMap<String, ArrayList<String>>) intent.getSerializableExtra(PROVIDER_IDS);
        startDate = (Date) intent.getSerializableExtra(START_DATE);
        Date endDate = (Date) intent.getSerializableExtra(END_DATE);
        // The reason index is -1 when the extra is missing.
        reasonIndex = intent.getLongExtra(REASON_INDEX, -1);
        origin = (ScheduleStartActivity.Origin) intent.getSerializableExtra(EXTRA_ORIGIN);

        // Created without a date; loadDateAtPosition or unpackNonConfigurationInstance sets one
        // before any request is sent.
        slotRequest = new SlotsRequest(reasonIndex, null, false, serIDs);
        dateRange = WPDate.daysInRange(startDate, endDate, MAX_DATE_RANGE);
        firstLoad = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Force display of month
        displayMonth(datesView.getFirstVisiblePosition(), datesView.getLastVisiblePosition());
    }

    /**
     * The argument is not used: displayData reads the date most recently set on slotRequest.
     */
    public void parseSlotsResponse(SlotDate date) {
        displayData();
    }

    @Override
    protected void doLoad() {
        // Forced so the initial or restored selection loads even though it already equals
        // selectedDate.
        selectDateAtPosition(selectedDate, true);
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        outState.putInt(SELECTED_DATE, selectedDate);

        // Store the top position so that, if desired, we can re-load the dates view at the correct scroll position
        outState.putInt(TOP, datesView.getChildAt(0).getTop());
        // Together with TOP this lets setUpDatesView restore the exact scroll offset.
        outState.putInt(FIRST_VISIBLE, datesView.getFirstVisiblePosition());
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        selectedDate = savedInstanceState.getInt(SELECTED_DATE);
        top = savedInstanceState.getInt(TOP);
        firstVisible = savedInstanceState.getInt(FIRST_VISIBLE);
    }

    @Override
    protected Object packNonConfigurationInstance() {
        // Keeping the days with their statuses and slots means a configuration change does not
        // request them again.
        return dateList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean unpackNonConfigurationInstance(Object storedObject) {
        if (storedObject != null) {
            Collection<SlotDate> temp = (Collection<SlotDate>) storedObject;
            if (!temp.isEmpty()) {
                dateList.clear();
                dateList.addAll(temp);
                // Point the request at the restored selected day so displayData reads the right
                // date.
                slotRequest.setSlotDate(dateList.get(selectedDate));
            }
        }
        return !dateList.isEmpty();
    }

    @Override
    protected int layoutID() {
        return R.layout.slotsview;
    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(R.string.slotsview_title);
        // The loading indicator stays up until the first result for the selected day is shown.
        findViewById(R.id.SlotsView_Loading).setVisibility(View.VISIBLE);
        txtSlotsHeader = (TextView) findViewById(R.id.SlotsView_Date);
        setUpDatesView();
        setUpSlotsView();
    }

    private void setUpSlotsView() {
        slotAdapter = new SlotAdapter(this, slotList);
        ListView lvSlots = (ListView) findViewById(R.id.SlotsView_SlotList);
        lvSlots.setAdapter(slotAdapter);
        lvSlots.setVisibility(View.GONE);
        lvSlots.setEmptyView(findViewById(R.id.SlotsView_Empty));
        lvSlots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                Slot slot = slotAdapter.getItem(position);
                Intent intent = SlotReviewActivity.makeIntent(SlotsViewActivity.this, slot, reasonIndex, serIDs, origin);
                // FLAG_ACTIVITY_FORWARD_RESULT passes the review screen's result to whoever
                // started this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
    }

    private void setUpDatesView() {
        // The days are built only when none were restored from the retained instance.
        if (dateList.isEmpty()) {
            for (int i = 0; i < dateRange; i++) {
                SlotDate slotDate = new SlotDate(WPDate.addDays(startDate, i));
                dateList.add(slotDate);
            }
        }

        dateAdapter = new SlotDateAdapter(this, dateList);
        dateAdapter.setSelected(selectedDate);
        datesView = (ListView) findViewById(R.id.SlotsView_Dates);
        datesView.setAdapter(dateAdapter);
        datesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // A tap by the user ends skipping of Unavailable days.
                firstLoad = false;
                selectDateAtPosition(position, false);
            }
        });
        datesView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // We just need a blank implementation here
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0) {
                    // The last visible index is first plus count minus one; with 10 and 7 it is
                    // 16.
                    displayMonth(firstVisibleItem, (firstVisibleItem + visibleItemCount) - 1);
                }
            }
        });

        // Check to see if we should automatically jump to a certain location in the ListView
        // when we load the data
        if (top >= 0 && firstVisible >= 0) {
            // Restore once, then clear so later layouts do not jump back.
            datesView.setSelectionFromTop(firstVisible, top);
            top = -1;
            firstVisible = -1;
        }
    }

    @Override
    protected void displayData() {
        final SlotDate date = slotRequest.getSlotDate();

        // If we are still autoloading, we might still be on the first date. Let's not mess
        // with that!
        if (autoloadedDates == 0) {
            txtSlotsHeader.setText(WPDate.DateToString(null, date.getDate(), WPDate.DateFormatType.FULL));
            findViewById(R.id.SlotsView_SlotList).setVisibility(View.VISIBLE);
            findViewById(R.id.SlotsView_Loading).setVisibility(View.GONE);
            slotList.clear();
            slotList.addAll(date.getSlots());
            slotAdapter.notifyDataSetChanged();
        }

        // Count this date toward the autoload limits
        autoloadedDates++;
        if (!date.getSlots().isEmpty()) {
            datesWithSlots++;
        }

        // Let's see if we should auto-skip this date
        if (date.getStatus() == SlotDate.SlotStatus.Unavailable && firstLoad) {
            // This is unavailable, so go to the next date. (This only happens on the first load)
            selectDateAtPosition(selectedDate + 1, false);
        } else {
            // ... or if we still have to do some autoloading due to lack of results.
            firstLoad = false;
            // Example: with selectedDate 2, after three results autoloadedDates is 3, so position
            // 5 loads next.
            if (datesWithSlots < MAX_AUTOLOADED_DATES && autoloadedDates < MAX_CHECKED_DATES) {
                // Passing null makes loadDateAtPosition look up the day itself; past the last day
                // it returns and the chain stops.
                loadDateAtPosition(selectedDate + autoloadedDates, null);
            }
        }
        dateAdapter.notifyDataSetChanged();
    }

    private void selectDateAtPosition(final int position, boolean force) {
        // Positions outside the list are ignored, so skipping forward stops at the last day.
        if (position >= dateAdapter.getCount() || position < 0) {
            return;
        }
        final SlotDate date = dateAdapter.getItem(position);
        // Tapping the already-selected day does nothing unless forced.
        if (selectedDate == position && !force) {
            return;
        }
        // Counters restart so the autoload limits apply from the newly selected day.
        autoloadedDates = 0;
        datesWithSlots = 0;

        selectedDate = position;
        // Cancelling resets a pending day to Unknown so it can be requested again later.
        slotRequest.cancelRequest();
        dateAdapter.setSelected(position);

        txtSlotsHeader.setText(WPDate.DateToString(null, date.getDate(), WPDate.DateFormatType.FULL));

        findViewById(R.id.SlotsView_SlotList).setVisibility(View.GONE);
        findViewById(R.id.SlotsView_Empty).setVisibility(View.GONE);
        findViewById(R.id.SlotsView_Loading).setVisibility(View.VISIBLE);

        loadDateAtPosition(position, date);
        dateAdapter.notifyDataSetChanged();
    }

    private void loadDateAtPosition(final int position, SlotDate date) {
        // We might need to autoload something. Is this position in a valid date range?
        if (position >= dateAdapter.getCount() || position < 0) {
            return;
        }

        // Look up the date if none was given
        if (date == null) {
           date = dateAdapter.getItem(position);
        }
        slotRequest.setSlotDate(date);
        // Only Unknown days are requested; Loading means a response is still pending, and any
        // other status already has data.
        if (date.getStatus() == SlotDate.SlotStatus.Unknown) {
            date.setStatus(SlotDate.SlotStatus.Loading);
            slotRequest.sendRequest(SlotsViewActivity.this, new OnTaskCompleted());
        }
        else if(date.getStatus() != SlotDate.SlotStatus.Loading) {
            // If we don't have to load it, then we can just display it.
            displayData();
        }
    }

    private void displayMonth(int firstVisible, int lastVisible) {
        Calendar date = Calendar.getInstance();
        // The label always starts with the month of the first visible day.
        date.setTime(dateList.get(firstVisible).getDate());
        int firstMonth = date.get(Calendar.MONTH);
        String month = WPDate.getMediumMonth(date);

        // A negative last index, as when the list has no visible rows yet, shows just the first
        // month.
        if (lastVisible < 0) {
            ((TextView) findViewById(R.id.SlotsView_Month)).setText(month);
            return;
        }

        date.setTime(dateList.get(lastVisible).getDate());
        if (firstMonth != date.get(Calendar.MONTH)) {
            // When the visible days span two months, both names are joined with a slash.
            month = month + "/" + WPDate.getMediumMonth(date);
        }
        ((TextView) findViewById(R.id.SlotsView_Month)).setText(month);
    }

    public void selectMonth(View view) {
        // The dialog is built once and reused on later calls.
        if (monthAlert == null) {
            AlertDialog.Builder monthBuilder = new AlertDialog.Builder(this);
            GridView grid = new GridView(this);
            // Adding .5f before the int cast rounds the dimension to the nearest pixel.
            final int padding = (int) (getResources().getDimension(R.dimen.wp_general_touchablepadding) + .5f);
            grid.setHorizontalSpacing(padding);
            grid.setVerticalSpacing(padding);
            grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
            grid.setNumColumns(3);
            grid.setColumnWidth(datesView.getWidth());
            grid.setPadding(padding, padding, padding, padding);

            ArrayList<Integer> months = setUpListOfMonths();
            grid.setAdapter(new ListItemAdapter<Integer>(this, R.layout.monthbutton, months) {
                @Override
                protected void setView(final int position, final Integer monthStart, final View view) {
                    // Use this model month to set up the string
                    // But it's easier to use a Calendar object and shove this integer into a month field
                    TextView month = (TextView) view;
                    Calendar ca = Calendar.getInstance(WPLocale.getLocale());
                    // The day is set to 1 first so that setting the month cannot roll over on days
                    // such as the 31st.
                    ca.set(Calendar.DAY_OF_MONTH, 1);
                    ca.set(Calendar.MONTH, monthStart);
                    String monthName = WPDate.getMediumMonth(ca);
                    month.setText(monthName);
                    month.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The grid position of the month is used as the section index for the
                            // dates adapter.
                            scrollToMonthPosition(position);
                            monthAlert.dismiss();
                        }
                    });
                }
            });

            monthBuilder.setView(grid, padding, padding, padding, padding);
            monthAlert = monthBuilder.create();
        }
        monthAlert.show();
    }

    private ArrayList<Integer> setUpListOfMonths() {
        // Let's find the range of months we might be dealing with
        Calendar start = Calendar.getInstance();
        start.setTime(dateList.get(0).getDate());
        final int firstMonth = start.get(Calendar.MONTH);
        start.setTime(dateList.get(dateList.size() - 1).getDate());
        final int lastMonth = start.get(Calendar.MONTH);

        // Example: first month November (10) and last month February (1) gives -8, so the size
        // becomes 12 - 10 + 2 = 4.
        int size = lastMonth - firstMonth + 1;
        if (size <= 0) {
            size = 12 - firstMonth + (lastMonth + 1);
        }

        ArrayList<Integer> months = new ArrayList<Integer>(size);
        int curMonth = firstMonth;
        // The month index wraps through % 12, and lastMonth is added after the loop, so a single
        // month yields one entry.
        while (curMonth != lastMonth) {
            months.add(curMonth);
            curMonth++;
            curMonth %= 12;
        }
        months.add(lastMonth);

        return months;
    }

    private void scrollToMonthPosition(Integer month) {
        // The adapter maps the section to a row, which is then scrolled to the top with no offset.
        int position = dateAdapter.getPositionForSection(month);
        datesView.setSelectionFromTop(position, 0);
    }

    /**
     * Sends each completed request's SlotDate back into parseSlotsResponse.
     */
    private class OnTaskCompleted implements TaskReturnedCall {
        @Override
        public void onReturn(Object newData) {
            parseSlotsResponse((SlotDate) newData);
        }

    }
}
