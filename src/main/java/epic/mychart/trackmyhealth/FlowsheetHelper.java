package epic.mychart.trackmyhealth;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.DayWeekMonthYear;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.general.CustomStrings;
import epic.mychart.googlefit.GoogleFitInfo;
import epic.mychart.googlefit.GoogleFitJobScheduler;
import epic.mychart.googlefit.GoogleFitLinksFragment;
import epic.mychart.graphics.BarData;
import epic.mychart.graphics.BarGraphView;
import epic.mychart.graphics.DataSet;
import epic.mychart.graphics.GraphText;
import epic.mychart.graphics.LineGraphView;
import epic.mychart.graphics.PointGraphView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Class used to encapsulate some commonly used logic and operations in the flowsheet views.
 */
public class FlowsheetHelper
{
    /**
     * Storage key for the last chosen graph range. Lookups use this exact string, so changing it
     * makes any earlier stored selection unreachable and falls back to the default.
     */
    private static final String KEY_RANGE_POSITION = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION";
    /**
     * Request code passed to startActivityForResult when opening the add-readings screen. The
     * result comes back tagged with this value.
     */
    static final int REQUEST_CODE_UPDATE_READINGS = 12345;
    /**
     * Gets an integer value from a string to reading.
     * @param stringValue The string value of the reading.
     * @return An integer value of the reading.
     */
    static int getFlowsheetIntValue(String stringValue)
    {
        // Any string that Integer.valueOf cannot parse returns -1. For example, "abc", "12.5" and
        // null all give -1, so a real reading of -1 cannot be told apart from a parse failure.
        int reading = -1;
        try
        {
            reading = Integer.valueOf(stringValue);
        }
        catch(NumberFormatException nfe)
        {
            //Default reading of -1 already set
        }
        return reading;
    }

    /**
     * Gets a double value from a string to reading.
     * @param stringValue The string value of the reading.
     * @return A double value of the reading.
     */
    static double getFlowsheetDoubleValue(String stringValue)
    {
        // Unparseable text returns -1, as in the int version. stringValue must not be null: only
        // NumberFormatException is caught, and Double.valueOf throws NullPointerException for
        // null.
        double reading = -1;
        try
        {
            // Double.valueOf accepts forms such as "1e3" (1000.0) and "NaN". Comparisons against
            // NaN are always false, so isAbnormal reports NaN as not abnormal.
            reading = Double.valueOf(stringValue);
        }
        catch(NumberFormatException nfe)
        {
            //Default reading of -1 already set
        }
        return reading;
    }
    /**
     * Stores the given graph range position for future use with Storage.setApplicationInteger().
     */
    static void storeReadingsRange(int rangePosition){
        Storage.setApplicationInteger(KEY_RANGE_POSITION, rangePosition);
    }

    /**
     * Retrieves the last range position selected by the user if any, else return the default of Month selected.
     */
    static int retrieveReadingsRange(){
        // When nothing has been stored yet, the Month position is returned.
        return Storage.getApplicationInteger(KEY_RANGE_POSITION, DayWeekMonthYear.MONTH.getPosition());
    }

    /**
     * Title text is green for normal readings, while body text from getTextColor is black.
     * Abnormal readings are brick-colored in both.
     */
    static int getTitleTextColor(Context context, boolean isAbnormal)
    {
        if (isAbnormal)
        {
            return FlowsheetHelper.getAbnormalColor(context);
        }
        else
        {
            return FlowsheetHelper.getDefaultColor(context);
        }
    }

    static int getTextColor(Context context, boolean isAbnormal)
    {
        if (isAbnormal)
        {
            return FlowsheetHelper.getAbnormalColor(context);
        }
        else
        {
            return FlowsheetHelper.getNormalColor(context);
        }
    }

    static int getNormalColor(Context context)
    {
        return context.getColor(R.color.shcBlack);
    }

    static int getAbnormalColor(Context context)
    {
        return context.getColor(R.color.shcBrick);
    }

    static int getDefaultColor(Context context)
    {
        return context.getColor(R.color.shcGreen);
    }

    /**
     * Check if reading is abnormal based on value of warning range
     *
     * @param readingValue value of reading
     * @param fsRow the row containing the reading
     * @return true if reading is abnormal, else false
     */
    static boolean isAbnormal(double readingValue, FlowsheetRow fsRow)
    {
        // Both bounds are exclusive, and each applies only when its validity flag is set. With a
        // warning max of 140, a reading of 140 is normal and 140.1 is abnormal.
        if (fsRow.isValidWarningMaxValue() && readingValue > fsRow.getWarningMaxValue())
        {
            return true;
        }
        else if (fsRow.isValidWarningMinValue() && readingValue < fsRow.getWarningMinValue())
        {
            return true;
        }
        return false;
    }

    /**
     * Check if the flowsheet data type is blood pressure
     *
     * @param dataType data type of the flowsheet row
     * @return return true if data type is blood pressure
     */
    public static boolean isBloodPressure(int dataType)
    {
        // The raw int is mapped through FlowsheetDataType.toDataType, and the enum overload makes
        // the decision.
        return isBloodPressure(FlowsheetDataType.toDataType(dataType));
    }

    /**
     * Check if the flowsheet data type is blood pressure
     *
     * @param dataType data type of the flowsheet row
     * @return return true if data type is blood pressure
     */
    public static boolean isBloodPressure(FlowsheetDataType dataType)
    {
        return (dataType == FlowsheetDataType.SYSTOLIC ||dataType == FlowsheetDataType.DIASTOLIC);
    }

    /**
     * Returns a readable string depending on what format for Date is given
     * @param date the Date we want to print
     * @return the string representation of that Date
     */
    static String getDateForGraph(Context context, Date date, Date... dates)
    {
        // The format depends only on the varargs dates, never on date itself, so every label on
        // one axis shares a format. All dates today gives TIME. Any date not today, but all in
        // this year, gives MEDIUM_WITHOUT_YEAR. Any date outside this year gives MEDIUM. Empty
        // varargs gives TIME.
        WPDate.DateFormatType dateType;
        //If all dates are today, show times of the readings
        dateType = WPDate.DateFormatType.TIME;
        for (Date d : dates)
        {
            if (!WPDate.isToday(d))
            {
                dateType = WPDate.DateFormatType.MEDIUM_WITHOUT_YEAR;
                for (Date d2 : dates)
                {
                    if (!WPDate.isThisYear(d2))
                    {
                        dateType = WPDate.DateFormatType.MEDIUM;
                        break;
                    }
                }
                // Stop at the first date that is not today, because the inner loop has already
                // checked every date for the year.
                break;
            }
        }
        return WPDate.DateToString(context, date, dateType);
    }

    /**
     * Returns a map of the readings related to the given instant (taken on the same day for day entries,
     * or at the same date and time otherwise), mapping row ID to reading.
     * @param fs The current flowsheet.
     * @param readingInstant The Date of the reading that is being edited.
     * @return A map of related readings mapping row ID to FsReading.
     */
    static HashMap<String,FlowsheetReading> getRelatedReadings(Flowsheet fs, Date readingInstant)
    {
        boolean isDayEntry = fs.isDayEntry();
        HashMap<String,FlowsheetReading> relatedReadingsMap = new HashMap<>();
        // A null or empty list from Session yields an empty map.
        List<FlowsheetReading> allReadings = Session.getFlowsheetReadings(fs.getEpisodeId());
        if (allReadings != null && !allReadings.isEmpty())
        {
            // The break below assumes that related readings sit next to each other in the list.
            // Scanning stops at the first unrelated reading after a match, so a related reading
            // further back is never reached.
            int startingListIndex = allReadings.size() - 1;
            boolean foundRelatedReading = false;
            //Goes backwards to get the latest reading related to the reading being edited.
            for (int idx = startingListIndex; idx >= 0; idx--)
            {
                FlowsheetReading curReadingTemp = allReadings.get(idx);
                if (isRelatedReading(readingInstant, curReadingTemp.getInstantTaken(), isDayEntry))
                {
                    relatedReadingsMap.put(curReadingTemp.getRowId(), curReadingTemp);
                    if (!foundRelatedReading)
                    {
                        foundRelatedReading = true;
                    }
                }
                else if (foundRelatedReading)
                {
                    //Stop once past the related readings.
                    break;
                }
            }
        }
        return relatedReadingsMap;
    }

    /**
     * Opens the UI to add a reading for a particular Date for a day entry flowsheet.
     * @param fragment the Fragment Launching the dlg
     * @param relatedFlowsheet Flowsheet we need to get ReadingDates from.
     * @param newReadingDate Date of when the new reading will be taken.
     */
    static void launchAddReadingsForDayEntry(Fragment fragment, Flowsheet relatedFlowsheet,
                                                    Date newReadingDate){
        // Readings whose day or minute appears in the non-editable set open read-only. The dialog
        // still receives all related readings.
        boolean isReadOnly = !isReadingEditable(relatedFlowsheet, newReadingDate);
        fragment.startActivityForResult(
                AddFlowsheetReadingsActivity.makeIntent(fragment.getContext(),
                        relatedFlowsheet,
                        newReadingDate,
                        getRelatedReadings(relatedFlowsheet, newReadingDate),
                        isReadOnly), REQUEST_CODE_UPDATE_READINGS);
    }
    /**
     * Helper method to check to see if paramaters of readings ar relatd.
     * @param readingDateTime Time and date of the first reading.
     * @param laterReadingDateTime Time and date of the second reading.
     * @param isDayEntry Boolean value for if this check is for a day entry.
     * @return True if the readings are of related entries (i.e. Both on the same day for day entries etc) False Otherwise.
     */
    private static boolean isRelatedReading(Date readingDateTime, Date laterReadingDateTime, boolean isDayEntry)
    {
        // Day entries relate by calendar day. Other flowsheets need the same date and time.
        if(isDayEntry){
           return WPDate.isSameDay(readingDateTime, laterReadingDateTime);
        }
        else
        {
            return WPDate.isSameDateAndTime(readingDateTime, laterReadingDateTime);
        }
    }

    /**
     * Returns whether the reading can be edited or not.
     * @param relatedFlowsheet the current flowsheet
     * @param readingDate The date the entry was taken on.
     * @return boolean whether or not the reading can be editted
     */
    static boolean isReadingEditable(Flowsheet relatedFlowsheet, Date readingDate)
    {
        // Calendar.getInstance(Locale) uses the default time zone, so the day and minute keys
        // follow device time. Calendar.MONTH is zero-based and is passed unchanged, exactly as
        // getNonEditableReadings builds its keys, so both sides match.
        Calendar cal = Calendar.getInstance(WPLocale.getLocale());
        cal.setTime(readingDate);

        int readingYear = cal.get(Calendar.YEAR);
        int readingMonth = cal.get(Calendar.MONTH);
        int readingDay = cal.get(Calendar.DAY_OF_MONTH);

        // A null set means Session has no readings list for this episode. In that case the reading
        // is treated as not editable.
        Set<Long> uneditableReadingDates = getNonEditableReadings(relatedFlowsheet);
        if (uneditableReadingDates == null)
        {
            return false;
        }
        // The key granularity must match getNonEditableReadings: a day key for day entries, a
        // minute key otherwise. Seconds are dropped, so readings taken in the same minute share a
        // key.
        if(relatedFlowsheet.isDayEntry()){
            long readingYYYYMMDD = WPDate.getYyyyMmDd(readingYear, readingMonth, readingDay);
            return !uneditableReadingDates.contains(readingYYYYMMDD);
        }
        else
        {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            long readingYYYYMMDDHHMM = WPDate.getYyyyMmDdHhMm(readingYear, readingMonth, readingDay, hour, min);
            return !uneditableReadingDates.contains(readingYYYYMMDDHHMM);
        }
    }

    /**
     * Get a set of YyyyMmDd or YyyyMmDdHhMm that cannot be edited for the given Flowsheet.
     */
    private static Set<Long> getNonEditableReadings(Flowsheet relatedFlowsheet) {
        List<FlowsheetReading> allReadings = Session.getFlowsheetReadings(relatedFlowsheet.getEpisodeId());
        if(allReadings == null){
            return null;
        }
        boolean isDayEntry = relatedFlowsheet.isDayEntry();
        Set<Long> uneditableReadingDates = new HashSet<>();
        // Only readings whose isEditable() is false add a key. One locked reading makes its whole
        // day (day entries) or minute uneditable.
        for (FlowsheetReading curReading: allReadings){
            if(!curReading.isEditable()){
                Date readingDate = curReading.getInstantTaken();
                Calendar cal = Calendar.getInstance(WPLocale.getLocale());
                cal.setTime(readingDate);

                int readingYear = cal.get(Calendar.YEAR);
                int readingMonth = cal.get(Calendar.MONTH);
                int readingDay = cal.get(Calendar.DAY_OF_MONTH);

                if (isDayEntry) {
                    long readingYYYYMMDD = WPDate.getYyyyMmDd(readingYear, readingMonth, readingDay);
                    uneditableReadingDates.add(readingYYYYMMDD);
                } else {
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);
                    long readingYYYYMMDDHHMM = WPDate.getYyyyMmDdHhMm(readingYear, readingMonth, readingDay, hour, min);
                    uneditableReadingDates.add(readingYYYYMMDDHHMM);
                }
            }
        }
        return uneditableReadingDates;
    }

    /**
     * Returns null when Session has no last-readings map for the episode, or when rowId has no
     * entry.
     */
    static Date getLastReadingsDate(Flowsheet fs, String rowId){
        Map<String,Date> lastReadings = Session.getFlowsheetLastReadings(fs.getEpisodeId());
        if(lastReadings == null){
            return null;
        }
        return lastReadings.get(rowId);
    }

    static void setupLineGraph(Context context, LineGraphView lineGraphView, DataSet[] dataSets, DayWeekMonthYear rangeToPlot)
    {
        // Logical graph dimensions come from integer resources and are widened to double for
        // setLogicalValues.
        double graphWidth = context.getResources().getInteger(R.integer.wp_graph_view_width);
        double graphHeight = context.getResources().getInteger(R.integer.wp_graph_view_height);
        double paddingLeft = context.getResources().getInteger(R.integer.wp_graph_view_padding_left);
        double paddingRight = context.getResources().getInteger(R.integer.wp_graph_view_padding_right);
        double paddingTop = context.getResources().getInteger(R.integer.wp_graph_view_padding_top);
        double paddingBottom = context.getResources().getInteger(R.integer.wp_graph_view_padding_bottom);
        //Show chart data up to the end of the day
        Date today = WPDate.getEndOfDay(new Date());

        lineGraphView.setupDataSet(dataSets);
        lineGraphView.clearXTexts();
        Date startDate = rangeToPlot.getStartDate();
        Date endDate = rangeToPlot.getEndDate();
        // The midpoint is taken in epoch milliseconds. For a range from 0 to 86,400,000 (one day),
        // the midpoint is 43,200,000, or noon. The sum of two epoch times stays far inside the
        // long range.
        Date averageDate = new Date((startDate.getTime() + endDate.getTime()) / 2l);
        // The format is chosen from start and end only. The bar and point graphs also pass the
        // midpoint, which lies between them and cannot change the outcome.
        String startDateText = getDateForGraph(context, startDate, startDate, endDate);
        lineGraphView.addXText(new GraphText(startDate.getTime(), startDateText));
        String endDateText = getDateForGraph(context, endDate, startDate, endDate);
        lineGraphView.addXText(new GraphText(endDate.getTime(), endDateText));
        String middleDateText = getDateForGraph(context, averageDate, startDate, endDate);
        lineGraphView.addXText(new GraphText(averageDate.getTime(), middleDateText));

        //Add multiple text entries to graph's x axis on tablets for Month or Year
        if((WPDeviceUtil.isTablet(context) && (rangeToPlot == DayWeekMonthYear.MONTH || rangeToPlot == DayWeekMonthYear.YEAR))){
            // Quarter points of the range. For a 0 to 400 ms range, firstMidDate is 100 and
            // lastMidDate is 300.
            Date firstMidDate = new Date((averageDate.getTime() + startDate.getTime()) / 2l);
            Date lastMidDate = new Date((averageDate.getTime() + endDate.getTime()) / 2l);
            String firstMidDateText = getDateForGraph(context, firstMidDate, startDate, endDate);
            lineGraphView.addXText(new GraphText(firstMidDate.getTime(), firstMidDateText));
            String lastDateText = getDateForGraph(context, lastMidDate, startDate, endDate);
            lineGraphView.addXText(new GraphText(lastMidDate.getTime(), lastDateText));
        }

        lineGraphView.setLogicalValues(graphWidth, graphHeight, paddingLeft, paddingRight, paddingTop, paddingBottom);
        // The X range runs to the end of today rather than the range's end date, so the visible
        // span can differ from the labelled start-to-end span. The point graph instead uses
        // getEndDate.
        lineGraphView.setXRange(rangeToPlot.getStartDate().getTime(), today.getTime());
        lineGraphView.setDrawWarningRect(true);
    }

    static void setupBarGraph(Context context, BarGraphView barGraphView, BarData barData, DayWeekMonthYear rangeToPlot)
    {
        double graphWidth = context.getResources().getInteger(R.integer.wp_graph_view_width);
        double graphHeight = context.getResources().getInteger(R.integer.wp_graph_view_height);
        double paddingLeft = context.getResources().getInteger(R.integer.wp_graph_view_padding_left);
        double paddingRight = context.getResources().getInteger(R.integer.wp_graph_view_padding_right);
        double paddingTop = context.getResources().getInteger(R.integer.wp_graph_view_padding_top);
        double paddingBottom = context.getResources().getInteger(R.integer.wp_graph_view_padding_bottom);

        //If there is only one value to display, display "TODAY"
        int barDataSize = barData.size();
        // With a single bar, the only label is the localized "today" string, uppercased in the
        // WPLocale locale. No date labels are set.
        if(barDataSize == 1){
            String todayText = context.getString(R.string.wpdate_today).toUpperCase(WPLocale.getLocale());
            barData.setDisplayText(0, todayText);
        }
        else {
            //Set dates for bottom axis
            Date startDate = rangeToPlot.getStartDate();
            Date endDate = rangeToPlot.getEndDate();
            Date averageDate = new Date((startDate.getTime() + endDate.getTime()) / 2l);
            String startDateText = getDateForGraph(context, startDate, startDate, averageDate, endDate);
            String lastDateText = getDateForGraph(context, endDate, startDate, averageDate, endDate);
            String middleDateText = getDateForGraph(context, averageDate, startDate, averageDate, endDate);
            // Labels are placed by bar index, not by time. With 30 bars they land on indexes 0, 29
            // and 15.
            barData.setDisplayText(0, startDateText);
            barData.setDisplayText(barDataSize - 1, lastDateText);
            // The middle label is written after the last one. With 2 bars, 2 / 2 = 1 is also the
            // last index, so index 1 ends up showing the middle date.
            barData.setDisplayText(barDataSize / 2, middleDateText);

            //Add multiple text entries to graph's x axis on tablets for Month or Year
            if ((WPDeviceUtil.isTablet(context) && (rangeToPlot == DayWeekMonthYear.MONTH || rangeToPlot == DayWeekMonthYear.YEAR))) {
                Date firstMidDate = new Date((averageDate.getTime() + startDate.getTime()) / 2l);
                Date lastMidDate = new Date((averageDate.getTime() + endDate.getTime()) / 2l);
                String firstMidDateText = getDateForGraph(context, firstMidDate, startDate, endDate);
                // Integer division gives the tablet labels. With 30 bars they go at 30 / 4 = 7 and
                // 90 / 4 = 22. Both indexes stay below the size for any size of at least 1.
                barData.setDisplayText(barDataSize / 4, firstMidDateText);
                String lastDateText2 = getDateForGraph(context, lastMidDate, startDate, endDate);
                barData.setDisplayText(barDataSize * 3 / 4, lastDateText2);
            }
        }
        barGraphView.setupBarData(barData);
        barGraphView.setLogicalValues(graphWidth, graphHeight, paddingLeft, paddingRight, paddingTop, paddingBottom);
        barGraphView.setDrawWarningRect(true);
    }

    static void setupPointGraph(Context context, PointGraphView pointGraphView, DataSet[] dataSets, DayWeekMonthYear rangeToPlot)
    {
        double graphWidth = context.getResources().getInteger(R.integer.wp_graph_view_width);
        double graphHeight = context.getResources().getInteger(R.integer.wp_graph_view_height);
        double paddingLeft = context.getResources().getInteger(R.integer.wp_graph_view_padding_left);
        double paddingRight = context.getResources().getInteger(R.integer.wp_graph_view_padding_right);
        double paddingTop = context.getResources().getInteger(R.integer.wp_graph_view_padding_top);
        double paddingBottom = context.getResources().getInteger(R.integer.wp_graph_view_padding_bottom);

        Date startDate = rangeToPlot.getStartDate();
        Date endDate = rangeToPlot.getEndDate();
        Date averageDate = new Date((startDate.getTime() + endDate.getTime()) / 2l);
        String startDateText = getDateForGraph(context, startDate, startDate, averageDate, endDate);
        String endDateText = getDateForGraph(context, endDate, startDate, averageDate, endDate);
        String middleDateText = getDateForGraph(context, averageDate, startDate, averageDate, endDate);

        pointGraphView.setupDataSet(dataSets);
        pointGraphView.clearXTexts();
        pointGraphView.addXText(new GraphText(startDate.getTime(), startDateText));
        pointGraphView.addXText(new GraphText(endDate.getTime(), endDateText));
        pointGraphView.addXText(new GraphText(averageDate.getTime(), middleDateText));
        //Add multiple text entries to graph's x axis on tablets for Month or Year
        if((WPDeviceUtil.isTablet(context) && (rangeToPlot == DayWeekMonthYear.MONTH || rangeToPlot == DayWeekMonthYear.YEAR))){
            Date firstMidDate = new Date((averageDate.getTime() + startDate.getTime()) / 2l);
            Date lastMidDate = new Date((averageDate.getTime() + endDate.getTime()) / 2l);
            String firstMidDateText = getDateForGraph(context, firstMidDate, startDate, endDate);
            pointGraphView.addXText(new GraphText(firstMidDate.getTime(), firstMidDateText));
            String lastDateText = getDateForGraph(context, lastMidDate, startDate, endDate);
            pointGraphView.addXText(new GraphText(lastMidDate.getTime(), lastDateText));
        }

        pointGraphView.setLogicalValues(graphWidth, graphHeight, paddingLeft, paddingRight, paddingTop, paddingBottom);
        // The point graph's X range ends at the range end date, matching its end label.
        pointGraphView.setXRange(rangeToPlot.getStartDate().getTime(), rangeToPlot.getEndDate().getTime());
    }

    /**
     * Gets the string to display in the Google Fit button.
     * @param scheduler Instance of GoogleFitJobScheduler to know the current patient state.
     * @param fitInfo Instance of GoogleFitInfo to get the liked devices count.
     * @return The string Manage Google Fit Connections if there is any linked device.
     * or the current patient is signed on Google Fit, if not returns the string Connect to Google Fit.
     */
    static int getGoogleFitButtonTextId(GoogleFitJobScheduler scheduler, GoogleFitInfo fitInfo){
        boolean hasSignedIn = scheduler.hasCurrentPatientSignedIn();
        boolean hasLinkedDevices = !fitInfo.getLinkedDevices().isEmpty();
        // "Connect" appears only when the patient is not signed in and no device is linked. Either
        // condition alone switches the button to "Manage connections".
        return !hasSignedIn && !hasLinkedDevices ?
                R.string.wp_connect_to_google_fit : R.string.wp_track_my_health_manage_connections;

    }

    /**
     * Checks for new rows after a Google Fit sync operation and
     * prompt notification for enable those new rows for syncing.
     * @param context Context necessary to create the pop up MessageDialog.
     * @param scheduler Instance of GoogleFitJobScheduler to know the current patient state and rows for syncing.
     * @param fitInfo Instance of GoogleFitInfo to check if there is any new row type.
     * @param rowTypeIdToName static map containing known row types ids for GoogleFit and their display names,
     *                        to be used when building the alert dialog.
     * @param callback Callback interface containing the methods that will be called depending the user answer.
     */
    static void checkForNewRows(Context context, GoogleFitJobScheduler scheduler, GoogleFitInfo fitInfo,
                                Map<Integer, String> rowTypeIdToName, IOnHasNewGoogleFitRows callback){
        // Nothing is offered unless the current patient has signed in to Google Fit.
        if(!scheduler.hasCurrentPatientSignedIn()){ return; }
        int[] enabledRowTypes = scheduler.getEnabledRowTypes();
        int[] disabledRowTypes = scheduler.getDisabledRowTypes();
        // We just want to show newly available rows the first time.
        Set<String> newRowNames = new HashSet<>();
        Set<Integer> newRowTypes = new HashSet<>();
        // A row type counts as new only if it is absent from the scheduler's enabled list, its
        // disabled list and the disabled set in storage. Declining or dismissing adds the new
        // types to storage, so they are not offered again.
        for(int rowType : fitInfo.getAvailableRowTypes()) {
            boolean existRow = existRowType(rowType, enabledRowTypes, disabledRowTypes);
            if(!existRow){
                String rowName = rowTypeIdToName.get(rowType);
                newRowNames.add(rowName);
                newRowTypes.add(rowType);
            }
        }
        if(!newRowNames.isEmpty()){
            String alertTitle = context.getString(R.string.wp_google_fit_name);
            // The format arguments go in this order: row names, application name, then the "Manage
            // connections" label. They must line up with the placeholders in the string resource.
            String alertMessage = context.getString(R.string.wp_google_fit_new_rows_available_to_sync,
                    getRowsName(context,newRowNames), WPApplication.getApplicationName(context),
                    context.getString(R.string.wp_track_my_health_manage_connections));
            String positiveButtonText = context.getString(android.R.string.ok);
            String negativeButtonText = context.getString(R.string.wp_google_fit_new_rows_available_to_sync_negative);
            SHCMessageDialog.Builder messageBuilder = new SHCMessageDialog.Builder(context);
            messageBuilder.setTitle(alertTitle);
            messageBuilder.setMessage(alertMessage);
            messageBuilder.setDialogType(SHCMessageDialog.DialogType.Confirm);
            SHCMessageDialog messageDialog = messageBuilder.create();
            MessageDlgButtonDescriptor positiveButton = new MessageDlgButtonDescriptor();
            positiveButton.title = positiveButtonText;
            positiveButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            positiveButton.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onAllowSyncing();
                }
            };
            MessageDlgButtonDescriptor negativeButton = new MessageDlgButtonDescriptor();
            negativeButton.title = negativeButtonText;
            negativeButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
            negativeButton.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read-merge-write of the stored disabled set. The new types are added to the
                    // types already disabled, not substituted for them.
                    Set<Integer> disabledRowTypesFromStorage = GoogleFitLinksFragment.getDisabledRowsFromStorage();
                    disabledRowTypesFromStorage.addAll(newRowTypes);
                    GoogleFitLinksFragment.setDiabledRowsFromStorage(disabledRowTypesFromStorage);
                    callback.onNotAllowSyncing();
                }
            };
            // Dismissing the dialog counts as a decline. The new types are stored as disabled and
            // onNotAllowSyncing is called.
            messageDialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Set<Integer> disabledRowTypesFromStorage = GoogleFitLinksFragment.getDisabledRowsFromStorage();
                    disabledRowTypesFromStorage.addAll(newRowTypes);
                    GoogleFitLinksFragment.setDiabledRowsFromStorage(disabledRowTypesFromStorage);
                    callback.onNotAllowSyncing();
                }
            });
            // List order sets the button order: the positive button first, then the negative one.
            ArrayList<MessageDlgButtonDescriptor> messageDlgButtonDescriptorList = new ArrayList<>(Arrays.asList(positiveButton, negativeButton));
            PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(context, messageDialog, messageDlgButtonDescriptorList);
            messageDialog.getButtonListView().setAdapter(buttonListAdapter);
            messageDialog.showWindow(null);
        }
    }

    private static String getRowsName(Context context, Set<String> newRowNames) {
        // Names come from a HashSet, so they are joined in no fixed order. The separator is the
        // ListSeparatorPrimary custom string.
        return WPString.combine(newRowNames, CustomStrings.get(context, CustomStrings.StringType.ListSeparatorPrimary));
    }

    /**
     * Returns true if rowType appears in the enabled list, the scheduler's disabled list, or the
     * disabled set in storage. Null or empty arrays are skipped, and storage is read only when
     * both arrays miss.
     */
    private static boolean existRowType(int rowType, int[] enabledRowTypes, int[] disabledRowTypes) {
        boolean result = false;
        if(enabledRowTypes != null && enabledRowTypes.length > 0){
            for(int rowTypeId : enabledRowTypes){
                if(rowTypeId == rowType){
                    result = true;
                    break;
                }
            }
        }
        if(!result && disabledRowTypes != null && disabledRowTypes.length > 0){
            for(int rowTypeId : disabledRowTypes){
                if(rowTypeId == rowType){
                    result = true;
                    break;
                }
            }
        }
        if(!result) {
            Set<Integer> disabledRowsFromStorage = GoogleFitLinksFragment.getDisabledRowsFromStorage();
            for (int rowTypeId : disabledRowsFromStorage){
                if (rowTypeId == rowType){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
