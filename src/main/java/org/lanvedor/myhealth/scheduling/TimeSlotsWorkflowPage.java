/*
 * Drives the visit-time step of a scheduling workflow: it works out a window of dates, asks
 * SchedulingDataManager for open slots one period at a time, groups them by Pacific-time day and
 * by provider and department, and lists them with a footer button that loads the next period.
 * setupLayout prepares a single visit, and setupLayoutForMultiAppointments prepares panel and
 * bundle visits, where either one component's time is picked (flexible selection) or a whole group
 * card is chosen. Each request reports back through a listener into processRetrievedSlots or
 * populatePanelCards. These either show the slots, request the next period, or pass a failed
 * ValidationResult to mLayoutListener. A filter returned from the filter screen goes through
 * refreshPage, which rebuilds the search and runs it again; slot clicks and refreshes call
 * validatePage to mark the page complete or incomplete. One of the two setup methods must run
 * before anything else, since the filter, list and footer are only assigned there.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.content.Intent;
import android.icu.text.MessageFormat;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.SHCUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSlotGroup;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 * This class represents a page in the Appointment Scheduling workflow, that corresponds to the screen where Patient
 * can choose Appointment Visit Time.
 */
public class TimeSlotsWorkflowPage extends WorkflowPage implements ImageDownloader.ImageDownloadedListener, View.OnClickListener {

    /**
     * Scheduling index sent with every non-panel request made by getSlots.
     */
    private String mMobileSchedulingIndex;
    String mTicketId;
    /**
     * Sent with each non-panel request; refreshPage replaces it when the filter's useTeams flag
     * changes, and panel setup forces it to false.
     */
    boolean mUseTeams;
    private String mDecisionTreeId;
    OrionAppointmentSchedulingTicket mSchedulingTicket;
    boolean mIsNewPatientVisit;

    /**
     * True while a request started by refreshPage is running: processRetrievedSlots then collects
     * batches in allSlotsByFilterCriteria instead of showing each one, and groupSortAndFilterSlots
     * uses it to choose when to look for extra providers.
     */
    boolean updateSlotsByFilter;
    /**
     * Set by refreshPage when the filter switches useTeams;
     * updateProviderDepartmentMappingsForSearch reads it to choose which mapping list to search
     * with.
     */
    boolean useTeamsChanged;
    /**
     * Set when useTeams goes from false to true and there are initially selected mappings, so the
     * next filtered batch is scanned for providers not yet known; groupSortAndFilterSlots clears
     * it after that scan.
     */
    boolean needToCheckForExtraProviders;

    /**
     * True for panel setups that are not bundle tickets; together with isBundleTicketScheduling it
     * routes requests to getSlotsForPanel and selections to panelData.
     */
    private boolean isPanelScheduling;
    private boolean isBundleTicketScheduling;


    /**
     * Kept invisible from setup until either slots or an error message are shown.
     */
    ViewGroup mContainerLayout;
    TextView errorView;
    View mFooter;


    /**
     * Shared by both modes: it shows a TimeSlotsAdapter for single and flexible selection, and a
     * PanelTimeslotCardsAdapter for group cards.
     */
    ListView mSlotsListView;
    TimeSlotsAdapter mSlotsAdapter;
    Button mFilterButton;
    /**
     * Earliest and latest dates the search may cover; both are copied into the filter so the
     * filter screen can bound its date pickers.
     */
    Date firstAllowedDate;
    Date lastAllowedDate;
    /**
     * Date range of the most recent request; getSlotsForNextPeriod starts the day after
     * lastDateInCurrentSearch.
     */
    Date firstDateInCurrentSearch;
    Date lastDateInCurrentSearch;

    private final int SLOTS_SEARCH_PERIOD = 7; // 7 days
    private static final int MAX_DATE_RANGE = 180;
    /**
     * Blocks a second load-more tap while a request is running; it is set back to true when slots
     * are shown or a request fails.
     */
    private boolean mCanLoadMoreSlots = true;
    /**
     * Row or card that was selected when load more was tapped, so it can be selected again after
     * the new rows arrive; -1 means none is remembered.
     */
    int currentSelectedSlotPosition = -1;
    /**
     * Slot picked for a single visit or for the current component in flexible mode; validatePage
     * needs it to be non-null in those modes.
     */
    private OrionVisitSchedulingSlot mSelectedTimeSlot;
    /**
     * Current filter settings; it is handed to the filter screen as an extra and replaced by the
     * screen's result in refreshPage.
     */
    TimeslotsFilter mTimeslotsFilter;


    ArrayList<ProviderDepartmentMapping> mOriginalProviderDepartmentMappings = new ArrayList<>(); // ProviderDepartment mappings for the scheduling that were sent at initial API call for allslots (to help in preserving the original mappings)
    ArrayList<ProviderDepartmentMapping> mInitiallySelectedProviderDepartmentMappingsForRPV = new ArrayList<>(); // RPV scheduling - mappings initially selected by the patient, used for the search when "Use teams" gets switched off
    ArrayList<ProviderDepartmentMapping> mProviderDepartmentMappingsForTimeslotsSearch = new ArrayList<>(); // ProviderDepartment mappings to use for next API call for Timeslots
    /**
     * Appointment being rescheduled; null or unset means a new booking, and it is sent with each
     * non-panel request.
     */
    String mReschedulingCsn;
    /**
     * Days already requested so far; processRetrievedSlots and populatePanelCards compare it with
     * max_number_of_days_to_search to decide whether to keep fetching or stop.
     */
    int mNumberOfDaysCheckedForSlots = 0;
    /**
     * Day budget for the whole search: 180 for open scheduling, the ticket window length for
     * ticket scheduling, or the filter's date span after a date change.
     */
    int max_number_of_days_to_search = MAX_DATE_RANGE;
    /**
     * Day label (weekday, date and PDT or PST suffix) to the provider-department groups shown
     * under it. As a LinkedHashMap it keeps days in the order they were added, and since every
     * batch starts after the previous one and is added in ascending date order, the rows stay
     * chronological.
     */
    HashMap<String, ArrayList<ProviderDepartmentSlotsMapping>> dateProviderSlotsMappings = new LinkedHashMap<>();
    /**
     * Slots gathered across several batches during a filter refresh, shown together once the whole
     * filtered range has been fetched.
     */
    ArrayList<OrionVisitSchedulingSlot> allSlotsByFilterCriteria = new ArrayList<>();
    /**
     * Providers known to this page; slots update their network status here, and decision-tree
     * results can add providers not in the starting list.
     */
    ArrayList<OrionAppointmentProvider> originalProviders = new ArrayList<>();
    boolean slotsAreFiltered = false;
    /**
     * Set once refreshPage sees new filter dates; it makes processRetrievedSlots fetch the whole
     * filtered range before showing anything.
     */
    boolean filterDatesChanged = false;
    /**
     * False when the patient did not see a provider choice step; it selects the no-appointments
     * error text and, with a decision tree, turns on the back-button caution dialogue.
     */
    private boolean mDidShowProvidersPage;
    /**
     * List position to scroll to after new rows arrive; load more sets it to the old row count, so
     * the first new row comes into view.
     */
    private int topListRowPosition = 0;

    /**
     * Extra values sent with non-panel requests, set through setExtraDataForHM; empty strings
     * until then.
     */
    private String mReasonForVisitLine = "";
    private String mReasonForVisitValue = "";
    private String mTopicId = "";



    /* Flexibility parameters */
    private int mPanelComponentIndex;
    /**
     * Panel or bundle components in visit order; each component holds its own selected mappings
     * and selected time slot, and the same list object is given to the filter.
     */
    ArrayList<OrionPanelBundleComponentData> panelData;
    /**
     * Component whose time is picked on this page in flexible mode; only set when the component
     * index is not -1.
     */
    private OrionPanelBundleComponentData mCurrentPanelComponentData;
    /**
     * Visit type names of all components, given to PanelTimeslotCardsAdapter for the card labels.
     */
    private ArrayList<String> mPanelVisitTypeNames;
    ArrayList<String> mDecisionTreeAnswerIdsList = new ArrayList<>();

    /**
     * Panel scheduling index passed to getTimeslotsForPanelBundleAppointment.
     */
    private String panelDecisionTreeId = "";
    private String panelSchedulingIndex = "";
    /**
     * Group card chosen in group-card mode; its slots are copied to the components by position.
     */
    private OrionPanelBundleSlotGroup mSelectedSlotsGroup = null;
    private PanelTimeslotCardsAdapter mCardsAdapter;
    /**
     * True until the first result is handled; the first successful load reports success to
     * mLayoutListener, and an empty first search reports a failure instead of showing the in-page
     * error view.
     */
    private boolean mFirstTimeLoaded;
    /**
     * True when the patient picks one component's time per page; false when a whole group card is
     * picked for all components at once.
     */
    private boolean mIsFlexibleTimeslotSelection = false;
    private String mRelationshipId;

    /**
     * Creates a new instance of this class.
     *
     * @param context A reference to a Context object containing class-specific information.
     * @param pageId  The WorkflowPage identifier.
     */
    public TimeSlotsWorkflowPage(Context context, String pageId) {
        // The page view is built here, but no data is loaded until setupLayout or
        // setupLayoutForMultiAppointments runs.
        super(context);

        // Inflate layout for this page, since this page is a custom class/layout combination.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setContentView then attaches it to the page.
        View pageLayout = inflater.inflate(R.layout.schedule_timeslots_view, null);

        mPageId = pageId;
        setContentView(pageLayout);
        // Marks this page as the TimeSlots step of the scheduling flow.
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.TimeSlots.toString();
    }


    /**
     * Sets up page layout and address data
     **/
    public void setupLayout(String mobileSchedulingIndex, boolean originalUseTeams, boolean useTeams, ArrayList<ProviderDepartmentMapping> providerDepartmentMappings, ArrayList<OrionAppointmentProvider> providers, String rescheduleCsn, OrionAppointmentSchedulingTicket schedulingTicket, boolean isNewPatientVisit, String decisionTreeId, String ticketId, boolean didShowProvidersPage) {
        // Reset every per-load flag so a page set up again starts like a new one: the first result
        // is reported to mLayoutListener, load more is allowed and no slot is selected.
        mFirstTimeLoaded = true;
        mCanLoadMoreSlots = true;
        mSelectedTimeSlot = null;
        topListRowPosition = 0;
        updateSlotsByFilter = false;

        mSlotsListView = findViewById(R.id.timeslots_listView);

        mFilterButton = findViewById(R.id.filter_button);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is the filter icon set
        // on the line before.
        mFilterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_filter, 0);
        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mFilterButton.getCompoundDrawables()[2]);

        // The filter travels as an intent extra, and the result goes to the hosting
        // WorkflowActivity under REQUEST_CODE_TIMESLOT_FILTER. updateSlotsByFilter stays false until
        // refreshPage applies a changed filter.
        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSlotsByFilter = false;
                Intent intent = new Intent(getContext(), TimeSlotsFilterActivity.class);
                intent.putExtra("FilterData", mTimeslotsFilter);
                ((WorkflowActivity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_TIMESLOT_FILTER);
            }
        });

        mContainerLayout = findViewById(R.id.timeslots_containerLayout);
        // Hidden until processRetrievedSlots or showErrorView makes the content visible, so an
        // empty list is not shown during the first request.
        mContainerLayout.setVisibility(View.INVISIBLE);


        errorView = findViewById(R.id.errorView);

        mUseTeams = useTeams;
        mIsNewPatientVisit = isNewPatientVisit;
        mMobileSchedulingIndex = mobileSchedulingIndex;
        mDecisionTreeId = decisionTreeId;
        mTicketId = ticketId;
        mDidShowProvidersPage = didShowProvidersPage;

        // Set swipe back caution dialogue if the mDidShowProvidersPage is false
        setShowCautionDialogueOnBackButtonTap(!mDidShowProvidersPage && !TextUtils.isEmpty(decisionTreeId));


        // The page object can be set up more than once, so lists filled by an earlier setup are
        // emptied before the new data goes in.
        if (!mOriginalProviderDepartmentMappings.isEmpty()) {
            mOriginalProviderDepartmentMappings.clear();
        }

        if (!mProviderDepartmentMappingsForTimeslotsSearch.isEmpty()) {
            mProviderDepartmentMappingsForTimeslotsSearch.clear();
        }

        if (!dateProviderSlotsMappings.isEmpty()) {
            dateProviderSlotsMappings.clear();
        }

        if (!originalProviders.isEmpty()) {
            originalProviders.clear();
        }

        // These are the same provider objects as the caller's list, so network status written to
        // them later is also seen through the filter's allOriginalProviders, which is filled from
        // the same list.
        if (!providers.isEmpty()) {
            originalProviders.addAll(providers);
        }


        // The original list keeps the starting point, while the search list is the one refreshPage
        // may later replace when useTeams changes.
        mOriginalProviderDepartmentMappings.addAll(providerDepartmentMappings);    // original list
        mProviderDepartmentMappingsForTimeslotsSearch.addAll(providerDepartmentMappings); // same list initially. This list can be modified based of filter changes

        // The footer is added only once; without this check each new setup would add another
        // load-more footer to the same list.
        if (mSlotsListView.getFooterViewsCount() == 0) {
            // We need the footer so we would be able to load more slots on-demand
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooter = inflater.inflate(R.layout.schedule_timeslot_footer, null);
            Button loadMoreButton = mFooter.findViewById(R.id.loadmore_button);
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSlotsByFilter = false;
                    // mCanLoadMoreSlots is cleared before the request, so further taps do nothing
                    // until the result is shown or an error resets it.
                    if (mCanLoadMoreSlots) {
                        // Remembers the selected row, and uses the current row count as the scroll
                        // target so the list moves to the first row of the new batch.
                        currentSelectedSlotPosition = mSlotsAdapter.getSelectedSlotPosition();
                        topListRowPosition = mSlotsAdapter.getCount();
                        mCanLoadMoreSlots = false;
                        ((WorkflowActivity) getContext()).showSpinner();
                        // Continues from lastDateInCurrentSearch; getSlotsForNextPeriod also hides
                        // the button once the day budget is used up.
                        getSlotsForNextPeriod(SLOTS_SEARCH_PERIOD);
                    }
                }
            });
            mSlotsListView.addFooterView(mFooter);
        }

        ///////////////////// Prepopulate dates - first run of the app. Get slots for next week /////////////////////////
        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are formatted in the device time zone for the request, while slots are later
        // grouped by Pacific-time day.
        apiDateFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        Date dateNow = cal.getTime();

        // Without a ticket the window opens today: the first request covers today to seven days
        // ahead, and up to 180 days may be loaded in total.
        if (schedulingTicket == null) {
            firstAllowedDate = dateNow;
            firstDateInCurrentSearch = firstAllowedDate;

            cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
            lastDateInCurrentSearch = cal.getTime();

            cal.setTime(dateNow);
            cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
            lastAllowedDate = cal.getTime();


            // Seven days are counted as checked after the first request, out of a budget of 180.
            mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
            max_number_of_days_to_search = MAX_DATE_RANGE;
        } else {
            Date ticketFromDate;
            try {
                // A ticket start date in the past is moved up to now, so the search never covers
                // past days; a date that fails to parse also falls back to now.
                ticketFromDate = apiDateFormat.parse(schedulingTicket.getFromDate());
                Date tempDate = ticketFromDate;

                if (tempDate.compareTo(dateNow) < 0) {
                    tempDate = dateNow;
                }

                firstAllowedDate = tempDate;
            } catch (ParseException e) {
                firstAllowedDate = dateNow;
                ticketFromDate = dateNow;
            }


            Date ticketToDate;
            try {
                // If the ticket end date cannot be parsed, the end falls back to 180 days from
                // now.
                ticketToDate = apiDateFormat.parse(schedulingTicket.getToDate());
            } catch (ParseException e) {
                cal.setTime(dateNow);
                cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
                ticketToDate = cal.getTime();
                lastAllowedDate = ticketToDate;
            }

            // A window whose end is before its start is reported as a failed ValidationResult and
            // no request is made; the filter is not rebuilt in that case.
            if (ticketToDate.compareTo(ticketFromDate) < 0) {
                ValidationResult result = new ValidationResult();
                result.mPassed = false;
                result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                mLayoutListener.onLayoutComplete(result);

                return;
            }

            // Whole days from the clamped start to the ticket end, rounded down. For example, a
            // start of now in mid-afternoon and an end at midnight ten days later give 9.x days,
            // so the budget is 9.
            long millisecondsBetweenFromAndToDates = ticketToDate.getTime() - firstAllowedDate.getTime();
            long durationInDays = millisecondsBetweenFromAndToDates / (24 * 60 * 60 * 1000);


            max_number_of_days_to_search = (int) durationInDays;
            lastAllowedDate = ticketToDate;


            firstDateInCurrentSearch = firstAllowedDate;
            cal.setTime(firstDateInCurrentSearch);

            // A window shorter than one period is searched in a single request. For example, a
            // 4-day budget searches start to start plus 4 and counts 4 days checked, which already
            // equals the budget, so no load more follows.
            if (max_number_of_days_to_search < SLOTS_SEARCH_PERIOD) {
                cal.add(Calendar.DAY_OF_YEAR, max_number_of_days_to_search);
                mNumberOfDaysCheckedForSlots = max_number_of_days_to_search;
            } else {
                cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
            }
            lastDateInCurrentSearch = cal.getTime();
        }

        // Set first date  and last dates - update filter with these dates

        mTimeslotsFilter = new TimeslotsFilter();

        mTimeslotsFilter.filterStartDate = firstDateInCurrentSearch;
        mTimeslotsFilter.filterEndDate = lastDateInCurrentSearch;
        mTimeslotsFilter.firstAllowedDate = firstAllowedDate;
        mTimeslotsFilter.lastAllowedDate = lastAllowedDate;
        mTimeslotsFilter.isAllowedAM = true;
        mTimeslotsFilter.isAllowedPM = true;
        // The two-letter codes are compared with the first two letters of each slot's weekday name
        // in filterSlots; a list of all seven means no day filter.
        mTimeslotsFilter.filterSelectedDays = new ArrayList<>(Arrays.asList(new String[]{"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"}));
        // A non-null ticket marks the filter as ticket scheduling.
        mTimeslotsFilter.isTicketScheduling = schedulingTicket != null;
        mTimeslotsFilter.isNewPatientVisit = mIsNewPatientVisit;
        mTimeslotsFilter.useTeams = mUseTeams;
        mTimeslotsFilter.originalUseTeams = originalUseTeams;


        // Store provider info as arrays of names, initially use all providers
        ArrayList<String> providerNames = ProviderDepartmentHelper.getProviderNames(providers);

        // Every provider starts selected; getProviderDepartmentList keeps only slots whose
        // provider name is in selectedProvidersNames, or all slots when that list is empty.
        mTimeslotsFilter.allProvidersNames.addAll(providerNames);
        mTimeslotsFilter.selectedProvidersNames.addAll(providerNames);
        mTimeslotsFilter.maleProvidersAllowed = true;
        mTimeslotsFilter.femaleProvidersAllowed = true;

        // Keep all originally selected providers in the filter for the provider selection list
        mTimeslotsFilter.allOriginalProviders.addAll(providers);

        // Only a non-empty CSN marks the filter as rescheduling.
        if (rescheduleCsn != null && !rescheduleCsn.equals("")) {
            mReschedulingCsn = rescheduleCsn;
            mTimeslotsFilter.isRescheduling = true;
        }


        //// Save selected providers for RPV ///////////////
        if (!mTimeslotsFilter.isTicketScheduling && !mTimeslotsFilter.isNewPatientVisit && !isPanelScheduling) // RPV only
        {
            // Cleared on every such setup; it is refilled only when useTeams was originally on,
            // and updateProviderDepartmentMappingsForSearch uses it when the filter turns teams
            // off.
            mInitiallySelectedProviderDepartmentMappingsForRPV.clear();
            if (originalUseTeams) {
                mInitiallySelectedProviderDepartmentMappingsForRPV.addAll(providerDepartmentMappings);  // store the provider department mappings the patient initially selected
            }
        }

        //////////////////////////////////////////////////

        ((WorkflowActivity) getContext()).showSpinner();

        // The first request covers firstDateInCurrentSearch to lastDateInCurrentSearch; its result
        // arrives in processRetrievedSlots.
        getSlots(apiDateFormat.format(firstDateInCurrentSearch), apiDateFormat.format(lastDateInCurrentSearch));
    }

    /**
     * Index of the panel component this page selects a time for, or -1 in group-card mode.
     */
    public int getPanelComponentIndex() {
        return mPanelComponentIndex;
    }

    /**
     * Sets up page layout and address data
     **/
    public void setupLayoutForMultiAppointments(ArrayList<OrionPanelBundleComponentData> panelData,
                                                String panelSchedulingIndex, int selectedComponentIndex,
                                                boolean isFlexibleTimeslotSelection, boolean isPanelTicketScheduling, boolean isBundleTicketScheduling,
                                                String initialStartDateTicketed, String initialEndDateTicketed, boolean didShowProvidersPage) {

        // In flexible mode the rest of this method reads mCurrentPanelComponentData, so that mode
        // needs an index other than -1.
        mPanelComponentIndex = selectedComponentIndex;
        this.panelData = panelData;
        if (selectedComponentIndex != -1) {
            mCurrentPanelComponentData = panelData.get(selectedComponentIndex);
        }

        this.panelSchedulingIndex = panelSchedulingIndex;
        // Panel scheduling and bundle ticket scheduling are exclusive here: a bundle ticket turns
        // panel mode off.
        isPanelScheduling = !isBundleTicketScheduling;
        this.isBundleTicketScheduling = isBundleTicketScheduling;
        mIsFlexibleTimeslotSelection = isFlexibleTimeslotSelection;
        mDidShowProvidersPage = didShowProvidersPage;


        // Display small page description for panel scheduling when we know which order this timeslots page is
        if (mIsFlexibleTimeslotSelection && selectedComponentIndex != -1) {
            TextView description = findViewById(R.id.description_textview);
            // Uses the ICU ordinal format, so index 1 shows as the second visit, for example
            // "Select time for your 2nd visit:" followed by that component's visit type name.
            description.setText("Select time for your " + MessageFormat.format("{0,ordinal}", selectedComponentIndex + 1) + " visit: " + panelData.get(selectedComponentIndex).getVisitTypeName());
            description.setVisibility(View.VISIBLE);
        }

        // Adds every component's visit type name in order; the card adapter labels each slot of a
        // group card with these.
        if (mPanelVisitTypeNames == null) {
            mPanelVisitTypeNames = new ArrayList<>();
        }
        for (OrionPanelBundleComponentData data : panelData) {
            mPanelVisitTypeNames.add(data.getVisitTypeName());
        }


        // Panel and bundle searches never use teams and are never treated as a new-patient visit,
        // which also decides the error text when nothing is found.
        mUseTeams = false;
        mFirstTimeLoaded = true;
        mCanLoadMoreSlots = true;
        mSelectedTimeSlot = null;
        topListRowPosition = 0;
        updateSlotsByFilter = false;

        mIsNewPatientVisit = false;


        // Same view lookups and filter button setup as in setupLayout.
        mSlotsListView = findViewById(R.id.timeslots_listView);

        mFilterButton = findViewById(R.id.filter_button);
        mFilterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icn_filter, 0);
        SHCMiscUtilities.colorifyImage(ContextCompat.getColor(getContext(), R.color.shcTeal), mFilterButton.getCompoundDrawables()[2]);

        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSlotsByFilter = false;
                Intent intent = new Intent(getContext(), TimeSlotsFilterActivity.class);
                intent.putExtra("FilterData", mTimeslotsFilter);
                ((WorkflowActivity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_TIMESLOT_FILTER);
            }
        });

        mContainerLayout = findViewById(R.id.timeslots_containerLayout);
        mContainerLayout.setVisibility(View.INVISIBLE);


        errorView = findViewById(R.id.errorView);


        // Set swipe back caution dialogue if the mDidShowProvidersPage is false
        setShowCautionDialogueOnBackButtonTap(!mDidShowProvidersPage && !TextUtils.isEmpty(mDecisionTreeId));


        // Clears data left from an earlier setup of this page object.
        if (!mOriginalProviderDepartmentMappings.isEmpty()) {
            mOriginalProviderDepartmentMappings.clear();
        }

        if (!mProviderDepartmentMappingsForTimeslotsSearch.isEmpty()) {
            mProviderDepartmentMappingsForTimeslotsSearch.clear();
        }

        if (!dateProviderSlotsMappings.isEmpty()) {
            dateProviderSlotsMappings.clear();
        }

        if (!originalProviders.isEmpty()) {
            originalProviders.clear();
        }

        // Stays empty in group-card mode, so the filter's provider name lists stay empty and
        // getProviderDepartmentList then keeps slots from every provider.
        ArrayList<OrionAppointmentProvider> providers = new ArrayList<>();

        // In flexible mode the providers and mappings come from the one component picked on this
        // page.
        if (mIsFlexibleTimeslotSelection) {
            providers.addAll(mCurrentPanelComponentData.getProvidersForOriginalSelectedDepartments());

            if (!providers.isEmpty()) {
                originalProviders.addAll(providers);
            }

            mOriginalProviderDepartmentMappings.addAll(mCurrentPanelComponentData.getSelectedMappings());    // original list
            mProviderDepartmentMappingsForTimeslotsSearch.addAll(mCurrentPanelComponentData.getSelectedMappings()); // same list initially. This list can be modified based of filter changes
        }


        if (mSlotsListView.getFooterViewsCount() == 0) {
            // We need the footer so we would be able to load more slots on-demand
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooter = inflater.inflate(R.layout.schedule_timeslot_footer, null);
            Button loadMoreButton = mFooter.findViewById(R.id.loadmore_button);
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSlotsByFilter = false;
                    if (mCanLoadMoreSlots) {
                        // Remove previous selection
                        if (isPanelScheduling || isBundleTicketScheduling) {
                            if (mIsFlexibleTimeslotSelection) {
                                mCurrentPanelComponentData.setSelectedTimeSlot(null);
                            } else {
                                for (OrionPanelBundleComponentData component : panelData) {
                                    component.setSelectedTimeSlot(null);
                                }
                            }
                        }

                        // Flexible mode uses the slot list adapter, and group-card mode the card
                        // adapter, to remember the selection and the scroll target.
                        if (mIsFlexibleTimeslotSelection) {
                            currentSelectedSlotPosition = mSlotsAdapter.getSelectedSlotPosition();
                            topListRowPosition = mSlotsAdapter.getCount();
                        } else {
                            currentSelectedSlotPosition = mCardsAdapter.getSelectedCardPosition();
                            topListRowPosition = mCardsAdapter.getCount();
                        }


                        mCanLoadMoreSlots = false;
                        ((WorkflowActivity) getContext()).showSpinner();
                        getSlotsForNextPeriod(SLOTS_SEARCH_PERIOD);
                    }
                }
            });


            mSlotsListView.addFooterView(mFooter);
        }


        // Each helper sets the date window, day counters and budget for its mode before the filter
        // below copies the dates.
        if (mIsFlexibleTimeslotSelection) {
            setInitialStartEndDatesForFlexibleSlotSelection(isPanelTicketScheduling, initialStartDateTicketed, initialEndDateTicketed);
        } else {
            setInitialStartEndDateForGroupCardSelection(isPanelTicketScheduling, initialStartDateTicketed, initialEndDateTicketed);
        }

        // The flexible ticket helper can report an error and return before setting the search
        // dates; if they were never set, no request is made.
        if (firstDateInCurrentSearch == null || lastDateInCurrentSearch == null) {
            return;
        }

        // Set first date  and last dates - update filter with these dates
        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());

        mTimeslotsFilter = new TimeslotsFilter();

        mTimeslotsFilter.filterStartDate = firstDateInCurrentSearch;
        mTimeslotsFilter.filterEndDate = lastDateInCurrentSearch;
        mTimeslotsFilter.firstAllowedDate = firstAllowedDate;
        mTimeslotsFilter.lastAllowedDate = lastAllowedDate;
        mTimeslotsFilter.isAllowedAM = true;
        mTimeslotsFilter.isAllowedPM = true;
        mTimeslotsFilter.filterSelectedDays = new ArrayList<>(Arrays.asList(new String[]{"Mo", "Tu", "We", "Th", "Fr", "Sa", "Su"}));
        // Panel ticket state comes from the caller, not from a scheduling ticket object.
        mTimeslotsFilter.isTicketScheduling = isPanelTicketScheduling;
        mTimeslotsFilter.isNewPatientVisit = mIsNewPatientVisit;

        // Store provider info as arrays of names, initially use all providers
        ArrayList<String> providerNames = ProviderDepartmentHelper.getProviderNames(providers);

        mTimeslotsFilter.allProvidersNames.addAll(providerNames);
        mTimeslotsFilter.selectedProvidersNames.addAll(providerNames);

        // Panel visits are never reschedules here, and the filter is told which component and
        // panel data it works on.
        mTimeslotsFilter.isRescheduling = false;

        mTimeslotsFilter.isPanelAppt = true;
        mTimeslotsFilter.isPanelTimeslotsSelectionFlexible = mIsFlexibleTimeslotSelection;
        mTimeslotsFilter.currentPanelComponentIndex = mPanelComponentIndex;
        mTimeslotsFilter.panelData = panelData;
        // Gender and provider choices are only offered for one component at a time, so they are
        // filled in flexible mode only.
        if (mIsFlexibleTimeslotSelection) {
            mTimeslotsFilter.maleProvidersAllowed = true;
            mTimeslotsFilter.femaleProvidersAllowed = true;

            mTimeslotsFilter.allOriginalProviders.addAll(originalProviders);
        }

        ((WorkflowActivity) getContext()).showSpinner();

        // The result arrives in getSlotsForPanel's listener, which routes it to
        // processRetrievedSlots or populatePanelCards.
        getSlotsForPanel(apiDateFormat.format(firstDateInCurrentSearch), apiDateFormat.format(lastDateInCurrentSearch));
    }

    /**
     * Sets firstAllowedDate, the first search range, the day budget and the days-checked counter
     * for one component in flexible mode.
     */
    private void setInitialStartEndDatesForFlexibleSlotSelection(boolean isTicketScheduling, String initialStartDateTicketed, String initialEndDateTicketed) {
        ///////////////////// Prepopulate dates - first run of the app. Get slots for next week /////////////////////////
        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        Date dateNow = cal.getTime();

        // Later components start searching from the date of the slot selected for the previous component
        if (!isTicketScheduling) {
            // The first component starts today with the same seven-day first period and 180-day
            // budget as a single visit.
            if (mPanelComponentIndex == 0) {
                firstAllowedDate = dateNow;
                firstDateInCurrentSearch = firstAllowedDate;

                cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                lastDateInCurrentSearch = cal.getTime();

                cal.setTime(dateNow);
                cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
                lastAllowedDate = cal.getTime();


                mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
                max_number_of_days_to_search = MAX_DATE_RANGE;
            } else {
                // A later component starts from the day of the time picked for the previous
                // component, so that component must already have a selected slot. The slot time is
                // an epoch-millisecond string.
                long firstSlotTimestamp = Long.parseLong(panelData.get(mPanelComponentIndex - 1).getSelectedTimeSlot().getAvailableTimeSlot());
                Date firstSlotTDate = new Date(firstSlotTimestamp);
                // Formatting the slot time and parsing it back drops the time of day. For example,
                // a slot at 14:30 becomes 00:00 of the same day in the device time zone, and a day
                // already past is moved up to now.
                final DateFormat apiDateFormat_ = new SimpleDateFormat("yyyy-MM-dd");
                String firstSlotDateString = apiDateFormat_.format(firstSlotTDate);

                try {
                    Date tempDate = apiDateFormat_.parse(firstSlotDateString);

                    if (tempDate.compareTo(dateNow) < 0) {
                        tempDate = dateNow;
                    }

                    firstAllowedDate = tempDate;
                } catch (ParseException e) {
                    firstAllowedDate = dateNow;
                }


                firstDateInCurrentSearch = firstAllowedDate;

                cal.setTime(firstDateInCurrentSearch);
                cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                lastDateInCurrentSearch = cal.getTime();

                cal.setTime(dateNow);
                cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
                lastAllowedDate = cal.getTime();


                // Even though the search starts later, the budget still counts 180 days and the
                // last allowed date is still now plus 180.
                mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
                max_number_of_days_to_search = MAX_DATE_RANGE;
            }
        } else {
            // With a ticket, the first component starts from the ticket's start date, moved up to
            // now if it is in the past or cannot be parsed.
            if (mPanelComponentIndex == 0) {
                try {
                    Date tempDate = apiDateFormat.parse(initialStartDateTicketed);

                    if (tempDate.compareTo(dateNow) < 0) {
                        tempDate = dateNow;
                    }

                    firstAllowedDate = tempDate;
                } catch (ParseException e) {
                    firstAllowedDate = dateNow;
                }
            } else {
                long firstSlotTimestamp = Long.parseLong(panelData.get(mPanelComponentIndex - 1).getSelectedTimeSlot().getAvailableTimeSlot());
                Date firstSlotTDate = new Date(firstSlotTimestamp);
                final DateFormat apiDateFormat_ = new SimpleDateFormat("yyyy-MM-dd");
                String firstSlotDateString = apiDateFormat_.format(firstSlotTDate);

                try {
                    Date tempDate = apiDateFormat_.parse(firstSlotDateString);

                    if (tempDate.compareTo(dateNow) < 0) {
                        tempDate = dateNow;
                    }

                    firstAllowedDate = tempDate;
                } catch (ParseException e) {
                    firstAllowedDate = dateNow;
                }
            }

            Date ticketEndDate;
            try {
                // An end date that cannot be parsed falls back to 180 days after the start found
                // above.
                ticketEndDate = apiDateFormat.parse(initialEndDateTicketed);
            } catch (ParseException e) {
                cal.setTime(firstAllowedDate);
                cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
                ticketEndDate = cal.getTime();
                lastAllowedDate = ticketEndDate;
            }

            // An end before the start is reported as a failed ValidationResult and the method
            // returns without setting the search range.
            if (ticketEndDate.compareTo(firstAllowedDate) < 0) {
                ValidationResult result = new ValidationResult();
                result.mPassed = false;
                result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                mLayoutListener.onLayoutComplete(result);

                return;
            }

            // Whole days from start to ticket end, rounded down, form the budget; the first period
            // is seven days or the whole budget if that is shorter.
            long millisecondsBetweenFromAndToDates = ticketEndDate.getTime() - firstAllowedDate.getTime();
            long durationInDays = millisecondsBetweenFromAndToDates / (24 * 60 * 60 * 1000);


            max_number_of_days_to_search = (int) durationInDays;
            lastAllowedDate = ticketEndDate;


            firstDateInCurrentSearch = firstAllowedDate;
            cal.setTime(firstDateInCurrentSearch);

            if (max_number_of_days_to_search < SLOTS_SEARCH_PERIOD) {
                cal.add(Calendar.DAY_OF_YEAR, max_number_of_days_to_search);
                mNumberOfDaysCheckedForSlots = max_number_of_days_to_search;
            } else {
                cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
            }
            lastDateInCurrentSearch = cal.getTime();
        }
    }

    /**
     * Sets the date window for group-card mode, where one search covers all components at once.
     */
    private void setInitialStartEndDateForGroupCardSelection(boolean isTicketScheduling, String initialStartDateTicketed, String initialEndDateTicketed) {
        ///////////////////// Prepopulate dates - first run of the app. Get slots for next week /////////////////////////
        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();
        Date dateNow = cal.getTime();

        // Without a ticket the search starts today with a seven-day first period, and
        // max_number_of_days_to_search is left as it is, 180 unless something earlier changed it.
        if (!isTicketScheduling) {
            firstAllowedDate = dateNow;
            firstDateInCurrentSearch = firstAllowedDate;

            cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
            lastDateInCurrentSearch = cal.getTime();

            cal.setTime(dateNow);
            cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
            lastAllowedDate = cal.getTime();


            mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
        } else {
            try {
                // The ticket start is moved up to now when it is in the past, and now is also used
                // when it cannot be parsed.
                firstAllowedDate = apiDateFormat.parse(initialStartDateTicketed);
                if (firstAllowedDate.compareTo(dateNow) < 0) {
                    firstAllowedDate = dateNow;
                }
            } catch (ParseException e) {
                firstAllowedDate = dateNow;
            }

            try {
                // If the end cannot be parsed, the window ends 180 days from now.
                lastAllowedDate = apiDateFormat.parse(initialEndDateTicketed);
            } catch (ParseException e) {
                cal.setTime(dateNow);
                cal.add(Calendar.DAY_OF_YEAR, MAX_DATE_RANGE);
                lastAllowedDate = cal.getTime();
            }

            // Whole days between the two allowed dates, rounded down, become the budget. For
            // example, a 3-day window gives a single request of 3 days, while a 30-day window
            // starts with 7.
            long millisecondsBetweenFromAndToDates = lastAllowedDate.getTime() - firstAllowedDate.getTime();
            long durationInDays = millisecondsBetweenFromAndToDates / (24 * 60 * 60 * 1000);


            max_number_of_days_to_search = (int) durationInDays;


            firstDateInCurrentSearch = firstAllowedDate;
            cal.setTime(firstDateInCurrentSearch);

            if (max_number_of_days_to_search < SLOTS_SEARCH_PERIOD) {
                cal.add(Calendar.DAY_OF_YEAR, max_number_of_days_to_search);
                mNumberOfDaysCheckedForSlots = max_number_of_days_to_search;
            } else {
                cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
            }
            lastDateInCurrentSearch = cal.getTime();
        }
    }


    /**
     * Applies a filter returned from the filter screen. It works out what changed, rebuilds the
     * provider-department list for the search, clears shown results and requests slots again from
     * the filter start date. An equal filter is ignored, but not a panel's: equals compares one
     * component's providers only, and the filter screen may change the very components held here.
     */
    public void refreshPage(final TimeslotsFilter updatedFilterData) {
        // Debug trace of each filter refresh.
        Log.d("TimeSlotsWorkflowPage", " ****  TimeSlotsWorkflowPage: in refreshPage()");

        if (!mTimeslotsFilter.isPanelAppt && this.mTimeslotsFilter.equals(updatedFilterData)) {
            return;
        }


        // didFilterDatesChanged decides whether the date budget is recalculated below and whether
        // the whole filtered range is fetched before anything is shown.
        if (this.mTimeslotsFilter.didFilterDatesChanged(updatedFilterData)) {
            filterDatesChanged = true;
        }


        // The change of useTeams is recorded before the old filter is replaced, since the
        // comparison needs both filters.
        if (this.mTimeslotsFilter.useTeams != updatedFilterData.useTeams) {
            mUseTeams = updatedFilterData.useTeams;

            if (!mTimeslotsFilter.useTeams && updatedFilterData.useTeams) // False --> True
            {
                if (mInitiallySelectedProviderDepartmentMappingsForRPV.size() > 0) {
                    // Providers returned by the search that are not yet known need to be added to the filter
                    needToCheckForExtraProviders = true;
                }
            }
            useTeamsChanged = true;
        }


        // From here on every filter read uses the filter screen's result.
        this.mTimeslotsFilter = updatedFilterData;

        // Days already shown are removed, so the list is rebuilt only from the new results.
        dateProviderSlotsMappings.clear();
        topListRowPosition = 0;


        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();

        // Without a date change, the request covers exactly the filter's start and end dates, and
        // the budget and counters keep their values.
        String fromDate = apiDateFormat.format(mTimeslotsFilter.filterStartDate);
        String toDate = apiDateFormat.format(mTimeslotsFilter.filterEndDate);

        // TimeUnit.DAYS.convert rounds down: a start and end on the same day gives 0, and midnight
        // to midnight ten days later gives 10.
        long durationInDays = TimeUnit.DAYS.convert(mTimeslotsFilter.filterEndDate.getTime() - mTimeslotsFilter.filterStartDate.getTime(), TimeUnit.MILLISECONDS);


        // set max_number_of_days_to_search to the difference - for additional API calls
        if (filterDatesChanged) {
            // A one-day filter makes the budget and counter both 1 and asks for that single day,
            // so the first result already completes the search.
            if (durationInDays == 0)    // one day scenario
            {
                max_number_of_days_to_search = 1;
                mNumberOfDaysCheckedForSlots = 1;
                lastDateInCurrentSearch = mTimeslotsFilter.filterStartDate;
                toDate = fromDate;
            } else    // MULTIPLE days scenario
            {
                // A longer span becomes the new budget, and only the first period is requested
                // now. For example, 20 days gives a first request of 7 days; processRetrievedSlots
                // then asks for days 8 to 14 and finally the last 6, reaching 20.
                max_number_of_days_to_search = (int) durationInDays;
                cal.setTime(mTimeslotsFilter.filterStartDate);

                if (max_number_of_days_to_search < SLOTS_SEARCH_PERIOD) {
                    mNumberOfDaysCheckedForSlots = max_number_of_days_to_search;
                    cal.add(Calendar.DAY_OF_YEAR, max_number_of_days_to_search);
                } else {
                    mNumberOfDaysCheckedForSlots = SLOTS_SEARCH_PERIOD;
                    cal.add(Calendar.DAY_OF_YEAR, SLOTS_SEARCH_PERIOD);
                }
                toDate = apiDateFormat.format(cal.getTime());
                lastDateInCurrentSearch = cal.getTime();
            }
        }

        // Must run before the request, because getSlots sends
        // mProviderDepartmentMappingsForTimeslotsSearch.
        updateProviderDepartmentMappingsForSearch(mTimeslotsFilter); // --> mProviderDepartmentMappingsForTimeslotsSearch

        // Makes processRetrievedSlots collect this refresh's batches in allSlotsByFilterCriteria.
        updateSlotsByFilter = true;

        // With new dates the whole filtered range is fetched automatically, so the load more
        // button is hidden.
        if (filterDatesChanged) {
            setLoadMoreVisibility(View.GONE);
        }


        // Batches from an earlier refresh must not mix with this one.
        allSlotsByFilterCriteria.clear();
        ((WorkflowActivity) getContext()).showSpinner();


        // A panel refresh clears the panel selection in the same way as load more does.
        if (isPanelScheduling || isBundleTicketScheduling) {
            if (mIsFlexibleTimeslotSelection) {
                mSelectedTimeSlot = null;
                mCurrentPanelComponentData.setSelectedTimeSlot(null);
            } else {
                mSelectedSlotsGroup = null;
                for (OrionPanelBundleComponentData componentData : panelData) {
                    componentData.setSelectedTimeSlot(null);
                }
            }

            // Take the mapping selections from the filter, as a copy: the filter's list may be the
            // component's own, which setSelectedMappings would empty
            for (int i = 0; i < panelData.size(); ++i) {
                panelData.get(i).setSelectedMappings(new ArrayList<>(updatedFilterData.panelData.get(i).getSelectedMappings()));
            }
            getSlotsForPanel(fromDate, toDate);
        } else {
            getSlots(fromDate, toDate);
        }

        // The selection was cleared above, so this marks the page incomplete until a new time is
        // picked.
        validatePage();
    }

    /**
     * Chooses which provider-department mappings the next non-panel request uses when useTeams was
     * switched; without a switch the list is left unchanged.
     */
    private void updateProviderDepartmentMappingsForSearch(TimeslotsFilter updatedFilterData) {
        if (useTeamsChanged) {
            if (!updatedFilterData.useTeams) // UseTeams: True --> False
            {
                // Turning teams off goes back to the mappings the patient first picked, but only
                // if there were any.
                if (mInitiallySelectedProviderDepartmentMappingsForRPV.size() > 0) {
                    mProviderDepartmentMappingsForTimeslotsSearch.clear();
                    mProviderDepartmentMappingsForTimeslotsSearch.addAll(mInitiallySelectedProviderDepartmentMappingsForRPV);  // use only the mappings initially selected by the patient
                }


            } else    // UseTeams: false --> true
            {
                // Turning teams on uses all original mappings, including providers added by
                // updateProvidersForDecisionTreeScheduling, but only when there are more of them
                // than the patient's own picks.
                if (mOriginalProviderDepartmentMappings.size() > mInitiallySelectedProviderDepartmentMappingsForRPV.size()) {
                    mProviderDepartmentMappingsForTimeslotsSearch.clear();
                    mProviderDepartmentMappingsForTimeslotsSearch.addAll(mOriginalProviderDepartmentMappings);  // use ALL provider departments for a provider
                }
            }
        }
    }

    /**
     * Re-requests the whole range shown (the filter's dates) through getSlots, the non-panel
     * request, and lists it afresh.
     */
    public void clearSelectionAndRefresh() {
        // Undos the user's time slot selection and initiates the slot search again
        mSelectedTimeSlot = null;
        // The adapter's highlighted row is cleared too, so no row looks selected after the reload.
        mSlotsAdapter.resetSelection();
        dateProviderSlotsMappings.clear();
        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());
        // Shown again because the reload starts from the filter's range and more periods may
        // follow.
        setLoadMoreVisibility(View.VISIBLE);
        ((WorkflowActivity) getContext()).showSpinner();

        getSlots(apiDateFormat.format(mTimeslotsFilter.filterStartDate), apiDateFormat.format(mTimeslotsFilter.filterEndDate));
        validatePage();
    }

    // Panel and bundle scheduling
    private void getSlotsForPanel(String firstDate, String lastDate) {
        final ArrayList<String> decisionTree = new ArrayList<>();
        decisionTree.add(panelDecisionTreeId);

        // The listener reads the results back from the SchedulingDataManager singleton; the
        // request itself returns nothing.
        SchedulingDataManager.getInstance().getTimeslotsForPanelBundleAppointment(
                panelSchedulingIndex, firstDate, lastDate,
                panelData, isBundleTicketScheduling,
                new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        // Flexible mode takes the slots for this page's component only; group-card
                        // mode takes the prepared slot groups.
                        if (mIsFlexibleTimeslotSelection) {
                            ArrayList<OrionVisitSchedulingSlot> slots = SchedulingDataManager.getInstance().getSchedulingSlotsForPanelComponent(mPanelComponentIndex);
                            processRetrievedSlots(slots);  // handles all errors as well
                        } else {
                            OrionPanelBundleSlotGroup[] slotGroups = SchedulingDataManager.getInstance().getPanelSlotGroups();
                            populatePanelCards(slotGroups);
                        }
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        // Show error message
                        ((WorkflowActivity) getContext()).hideSpinner();
                        // A failed request allows load more again and reports the error through
                        // mLayoutListener; nothing on the page is changed.
                        mCanLoadMoreSlots = true;

                        ValidationResult result = new ValidationResult();
                        result.mPassed = false;
                        result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                        mLayoutListener.onLayoutComplete(result);
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        // Show error message
                        ((WorkflowActivity) getContext()).hideSpinner();
                        mCanLoadMoreSlots = true;

                        ValidationResult result = new ValidationResult();
                        result.mPassed = false;
                        result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                        mLayoutListener.onLayoutComplete(result);
                    }
                });
    }


    // Non-panel scheduling
    private void getSlots(String firstDate, String lastDate) {
        // Sends the current search mapping list, so refreshPage and
        // updateProviderDepartmentMappingsForSearch must finish before this call.
        SchedulingDataManager.getInstance().getTimeslots(
                mMobileSchedulingIndex, mReschedulingCsn, mUseTeams, mProviderDepartmentMappingsForTimeslotsSearch,
                firstDate, lastDate, mDecisionTreeId, mTicketId,
                mReasonForVisitLine, mReasonForVisitValue, mTopicId,
                new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {

                        // A null slot array is reported as a retrieval error, while an empty array
                        // goes on to processRetrievedSlots, which keeps searching later periods.
                        OrionVisitSchedulingSlot[] schedulingSlots = SchedulingDataManager.getInstance().getSlots().getSchedulingSlots();

                        if (schedulingSlots != null) {
                            ArrayList<OrionVisitSchedulingSlot> schedulingSlotsList = new ArrayList<>(Arrays.asList(schedulingSlots));

                            processRetrievedSlots(schedulingSlotsList);
                        } else {
                            ((WorkflowActivity) getContext()).hideSpinner();

                            ValidationResult result = new ValidationResult();
                            result.mPassed = false;
                            result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);
                            mLayoutListener.onLayoutComplete(result);
                        }

                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        // Show error message
                        ((WorkflowActivity) getContext()).hideSpinner();
                        // Same error handling as the panel request: load more is allowed again and
                        // a failed ValidationResult goes to mLayoutListener.
                        mCanLoadMoreSlots = true;

                        ValidationResult result = new ValidationResult();
                        result.mPassed = false;
                        result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                        mLayoutListener.onLayoutComplete(result);
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        // Show error message
                        ((WorkflowActivity) getContext()).hideSpinner();
                        mCanLoadMoreSlots = true;

                        ValidationResult result = new ValidationResult();
                        result.mPassed = false;
                        result.mErrorMessage = getContext().getResources().getString(R.string.retrieve_scheduling_info_api_error);

                        mLayoutListener.onLayoutComplete(result);
                    }
                });
    }

    /**
     * Decides what to do with one batch: show it, add it to a filter result, fetch the next
     * period, or report that nothing was found. The requests chain through the listeners: an empty
     * batch leads to the next period until the days checked equal the budget. With a 180-day
     * budget and nothing found, that is 25 more requests after the first (24 of 7 days, then one
     * of 5) before the error.
     */
    private void processRetrievedSlots(ArrayList<OrionVisitSchedulingSlot> schedulingSlots) {

        // Update provider network status in original providers list
        for (OrionVisitSchedulingSlot slot : schedulingSlots) {
            for (OrionAppointmentProvider provider : originalProviders) {
                if (provider.getId().equals(slot.getProviderId())) {
                    provider.setNetworkStatus(slot.getProvider().getNetworkStatus());
                }
            }
        }

        if (schedulingSlots.size() > 0) {
            // An ordinary load or load more shows the batch at once.
            if (!updateSlotsByFilter) {
                ((WorkflowActivity) getContext()).hideSpinner();

                // No filtering, display all retrieved
                displaySlots(schedulingSlots);
            } else {
                allSlotsByFilterCriteria.addAll(schedulingSlots);

                // Without a date change only one request is made for the refresh, so its batch is
                // shown right away and filter mode ends.
                if (!filterDatesChanged) {
                    ((WorkflowActivity) getContext()).hideSpinner();
                    displaySlots(allSlotsByFilterCriteria);
                    updateSlotsByFilter = false;
                } else {
                    // Check if we got all slots from backend
                    if (mNumberOfDaysCheckedForSlots == max_number_of_days_to_search) {
                        if (!allSlotsByFilterCriteria.isEmpty()) {
                            ((WorkflowActivity) getContext()).hideSpinner();
                            displaySlots(allSlotsByFilterCriteria);
                        } else {
                            if (mUseTeams) {
                                showErrorView(getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams));
                            } else {
                                showErrorView(getContext().getResources().getString(R.string.noSlotsFoundWithoutUseTeams));
                            }
                        }
                        updateSlotsByFilter = false;
                    } else {
                        getSlotsForNextPeriod(SLOTS_SEARCH_PERIOD);
                    }
                }
            }
        } else {
            // An empty batch only counts as no result once every day in the budget has been
            // requested; before that the next period is fetched.
            if (mNumberOfDaysCheckedForSlots == max_number_of_days_to_search) {
                ((WorkflowActivity) getContext()).hideSpinner();

                // On the first load no list exists yet, so the failure goes to mLayoutListener
                // with text chosen by how the patient arrived: no provider step, reschedule,
                // new-patient visit, panel or bundle, or the use-teams setting.
                if (mFirstTimeLoaded) {
                    ValidationResult result = new ValidationResult();
                    result.mPassed = false;

                    if (!mDidShowProvidersPage) {
                        result.mErrorMessage = getContext().getResources().getString(R.string.no_appt_for_scheduling_error);
                    } else if (mReschedulingCsn == null) {
                        // If user get to appointment scheduling via new patient visit - make different error, otherwise same as ticketing
                        if (mIsNewPatientVisit) {
                            result.mErrorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithClinicsSearch);
                        } else if (isPanelScheduling || isBundleTicketScheduling) {
                            result.mErrorMessage = getContext().getString(R.string.no_appt_for_scheduling_error);
                        } else {
                            if (mUseTeams) {
                                result.mErrorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams);
                            } else {
                                result.mErrorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithoutUseTeams);
                            }
                        }
                    } else {
                        result.mErrorMessage = getContext().getResources().getString(R.string.no_appt_for_scheduling_error);
                    }

                    mLayoutListener.onLayoutComplete(result);
                } else if (updateSlotsByFilter) {
                    if (!allSlotsByFilterCriteria.isEmpty()) {
                        ((WorkflowActivity) getContext()).hideSpinner();
                        displaySlots(allSlotsByFilterCriteria);
                    } else {
                        if (mUseTeams) {
                            showErrorView(getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams));
                        } else {
                            showErrorView(getContext().getResources().getString(R.string.noSlotsFoundWithoutUseTeams));
                        }
                    }
                } else if (currentSelectedSlotPosition != -1) {
                    if (mSelectedTimeSlot != null) {
                        currentSelectedSlotPosition = -1;

                        if ((isPanelScheduling || isBundleTicketScheduling) && mIsFlexibleTimeslotSelection) {
                            mCurrentPanelComponentData.setSelectedTimeSlot(mSelectedTimeSlot);
                        }
                    }
                }
            } else {
                getSlotsForNextPeriod(SLOTS_SEARCH_PERIOD);

            }
        }
    }

    /**
     * Group-card counterpart of processRetrievedSlots: it shows or appends slot groups and decides
     * whether more periods can be loaded.
     */
    private void populatePanelCards(OrionPanelBundleSlotGroup[] slotGroups) {
        if (slotGroups != null && slotGroups.length > 0) {
            ((WorkflowActivity) getContext()).hideSpinner();

            // The first load and a filter refresh replace all cards; load more appends to the
            // existing ones.
            if (mFirstTimeLoaded || updateSlotsByFilter) {
                if (mCardsAdapter == null) {
                    mCardsAdapter = new PanelTimeslotCardsAdapter(getContext(), new ArrayList<>(Arrays.asList(slotGroups)), mPanelVisitTypeNames, this);
                    mSlotsListView.setAdapter(mCardsAdapter);
                } else {
                    mCardsAdapter.clear();
                    mCardsAdapter.addPanelCards(new ArrayList<>(Arrays.asList(slotGroups)));
                }

            } else {
                mCardsAdapter.addPanelCards(new ArrayList<>(Arrays.asList(slotGroups)));

                // add back the selection if any
                if (currentSelectedSlotPosition > -1 && mSelectedSlotsGroup != null) {
                    // Display selection

                    mCardsAdapter.notifyDataSetChanged();
                    currentSelectedSlotPosition = -1;

                    // add back the selected time slot for each component
                    for (int i = 0; i < panelData.size(); ++i) {
                        panelData.get(i).setSelectedTimeSlot(
                                mSelectedSlotsGroup.getGroupSlots()[i]);
                    }
                }
            }


            // The first load reports success to mLayoutListener; later loads scroll to the first
            // new card.
            if (mFirstTimeLoaded) {
                if (mLayoutListener != null) {
                    mLayoutListener.onLayoutComplete(new ValidationResult());
                }

                mFirstTimeLoaded = false;
            } else {
                mSlotsListView.smoothScrollToPositionFromTop(topListRowPosition, 10, 500);
            }


            // Check if there are more time slots to load
            if (max_number_of_days_to_search > mNumberOfDaysCheckedForSlots) {
                mCanLoadMoreSlots = true;
                setLoadMoreVisibility(View.VISIBLE);
            } else {
                mCanLoadMoreSlots = false;
                setLoadMoreVisibility(View.GONE);
            }

            errorView.setVisibility(View.GONE);
            mSlotsListView.setVisibility(View.VISIBLE);
            mContainerLayout.setVisibility(View.VISIBLE);
        } else {
            // Uses at least the budget, not exactly, as the signal to stop when a batch has no
            // groups.
            if (mNumberOfDaysCheckedForSlots >= max_number_of_days_to_search) {
                ((WorkflowActivity) getContext()).hideSpinner();

                if (mFirstTimeLoaded) {
                    mFirstTimeLoaded = false;
                    ValidationResult result = new ValidationResult();
                    result.mPassed = false;
                    result.mErrorMessage = getContext().getResources().getString(R.string.no_appt_for_scheduling_error);
                    mLayoutListener.onLayoutComplete(result);
                } else if (updateSlotsByFilter) {
                    updateSlotsByFilter = false;

                    // A filter refresh with no groups shows the in-page message instead of failing
                    // the step.
                    showErrorView(getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams));
                } else {
                    // After an empty load more, the remembered group's slots are given back to the
                    // components.
                    if (currentSelectedSlotPosition > -1 && mSelectedSlotsGroup != null) {
                        currentSelectedSlotPosition = -1; // reset it here not to check on further cards pages

                        // add back the selected time slot for each component
                        for (int i = 0; i < panelData.size(); ++i) {
                            panelData.get(i).setSelectedTimeSlot(
                                    mSelectedSlotsGroup.getGroupSlots()[i]);
                        }
                    }
                }
            } else {
                getSlotsForNextPeriod(SLOTS_SEARCH_PERIOD);
            }
        }
    }


    // Display filtered slots
    private void displaySlots(ArrayList<OrionVisitSchedulingSlot> schedulingSlotsList) {

        // Adds the day groups of this batch to dateProviderSlotsMappings. Only refreshPage and
        // clearSelectionAndRefresh clear that map.
        groupSortAndFilterSlots(schedulingSlotsList);


        // An empty map means no slot survived filtering or provider selection, so the error view
        // is shown instead.
        if (!dateProviderSlotsMappings.isEmpty()) {
            // The adapter is created once, holding this page's day map; later batches only refill
            // that map and notify the adapter.
            if (mSlotsAdapter == null) {
                mSlotsAdapter = new TimeSlotsAdapter(getContext(), dateProviderSlotsMappings, this, this);
                mSlotsListView.setAdapter(mSlotsAdapter);
            }


            // Only load more sets currentSelectedSlotPosition, so this restores the earlier
            // selection after new rows were appended.
            if (currentSelectedSlotPosition != -1 && mSelectedTimeSlot != null) {    // on initial page load - 0 element is not set position
                mSlotsAdapter.setSelectedPosition(currentSelectedSlotPosition);
                mSlotsAdapter.setSelectedSlot(mSelectedTimeSlot);
                mSlotsAdapter.notifyDataSetChanged();


                currentSelectedSlotPosition = -1; // reset the initial value

                if ((isPanelScheduling || isBundleTicketScheduling) && mIsFlexibleTimeslotSelection) {
                    mCurrentPanelComponentData.setSelectedTimeSlot(mSelectedTimeSlot);
                }
            } else {
                mSlotsAdapter.notifyDataSetChanged();
            }


            // Scrolls to topListRowPosition: 0 after setup or a refresh, or the first row of the
            // new batch after load more.
            mSlotsListView.smoothScrollToPositionFromTop(topListRowPosition, 10, 500);

            mCanLoadMoreSlots = true;

            // The button's visibility is set here only on the first load; later it is hidden by
            // getSlotsForNextPeriod or refreshPage.
            if (mFirstTimeLoaded) {
                if (mLayoutListener != null) {
                    mLayoutListener.onLayoutComplete(new ValidationResult());
                }

                mFirstTimeLoaded = false;

                // Check if there are more time slots to load
                if (max_number_of_days_to_search > mNumberOfDaysCheckedForSlots) {
                    setLoadMoreVisibility(View.VISIBLE);
                } else {
                    setLoadMoreVisibility(View.GONE);
                }
            }


            errorView.setVisibility(View.GONE);
            mSlotsListView.setVisibility(View.VISIBLE);

            mContainerLayout.setVisibility(View.VISIBLE);

        } else {
            String errorMessage;
            // Picks the message from the filter: teams kept on, teams switched off when they
            // started on, or in-network only. For example, originalUseTeams true with useTeams
            // false gives the without-teams message.
            if (mTimeslotsFilter.originalUseTeams && mTimeslotsFilter.useTeams && !mTimeslotsFilter.filterProviderNetwork) {
                errorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams);
            } else if (mTimeslotsFilter.originalUseTeams && !mTimeslotsFilter.useTeams) {
                errorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithoutUseTeams);
            } else if (mTimeslotsFilter.filterProviderNetwork) {
                errorMessage = getContext().getResources().getString(R.string.noSlotsFoundForInNetworkProviders);
            } else {
                errorMessage = getContext().getResources().getString(R.string.noSlotsFoundWithUseTeams);
            }

            showErrorView(errorMessage);
        }
    }


    /**
     * Called by both adapters with the tapped view, whose tag holds either one slot or a group of
     * slots.
     */
    @Override
    public void onClick(View v) {
        if (!isPanelScheduling && !isBundleTicketScheduling) {
            // For a single visit only the page keeps the slot; the adapter redraws to show which
            // slot is selected.
            mSelectedTimeSlot = (OrionVisitSchedulingSlot) v.getTag();
            mSlotsAdapter.notifyDataSetChanged();
        } else {
            if (mIsFlexibleTimeslotSelection) {
                mSelectedTimeSlot = (OrionVisitSchedulingSlot) v.getTag();
                mCurrentPanelComponentData.setSelectedTimeSlot((OrionVisitSchedulingSlot) v.getTag());
                mSlotsAdapter.notifyDataSetChanged();
            } else {
                // A group card holds one slot per component in component order, and at least as
                // many slots as panelData has components are read.
                mSelectedSlotsGroup = (OrionPanelBundleSlotGroup) v.getTag();

                // add back the selected time slot for each component
                for (int i = 0; i < panelData.size(); ++i) {
                    panelData.get(i).setSelectedTimeSlot(
                            mSelectedSlotsGroup.getGroupSlots()[i]);
                }

                mCardsAdapter.notifyDataSetChanged();

            }
        }


        // The page becomes complete once a slot or a group is selected.
        validatePage();
    }

    private void showErrorView(String errorMessage) {
        // Turns links in the message text into spans, and LinkMovementMethod makes them tappable.
        Spannable errorText = SHCUtil.linkifyHtml(errorMessage, 1); // To make links hyperlinks
        errorView.setMovementMethod(LinkMovementMethod.getInstance());
        errorView.setText(errorText);

        errorView.setVisibility(View.VISIBLE);
        // The error replaces the list while the container stays visible, so the filter button can
        // still be used.
        mSlotsListView.setVisibility(View.GONE);
        mContainerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Applies provider, network, day and AM/PM filters to one batch, groups what is left by
     * Pacific-time day and by provider and department, sorts each group by time, and adds the days
     * to dateProviderSlotsMappings.
     */
    private void groupSortAndFilterSlots(ArrayList<OrionVisitSchedulingSlot> slotsToGroup) {

        // Keyed by the midnight of each slot's Pacific day, so all slots of one day share one key.
        HashMap<Date, ArrayList<OrionVisitSchedulingSlot>> groupedSlots = new HashMap<>();


        final SimpleDateFormat apiDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy");
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles")); // the days of the times shown


        String timezoneText;


        // With a decision tree, every normal load adds unknown providers; during a filter refresh
        // that only happens when teams were just turned on.
        if (!TextUtils.isEmpty(mDecisionTreeId) && !updateSlotsByFilter)    // Add providers returned by the search that are not among the original providers
        {
            updateProvidersForDecisionTreeScheduling(slotsToGroup);
        } else if (updateSlotsByFilter && needToCheckForExtraProviders) {
            updateProvidersForDecisionTreeScheduling(slotsToGroup);


            // Extra providers are added as selected, so when only one gender is allowed their
            // slots must be removed here by gender.
            if ((mTimeslotsFilter.femaleProvidersAllowed && !mTimeslotsFilter.maleProvidersAllowed) ||
                    (!mTimeslotsFilter.femaleProvidersAllowed && mTimeslotsFilter.maleProvidersAllowed)) {

                ArrayList<OrionVisitSchedulingSlot> filteredSlots = filterOutUnwantedProviderGender(slotsToGroup);
                slotsToGroup.clear();
                slotsToGroup.addAll(filteredSlots);
            }
            needToCheckForExtraProviders = false;
        }

        if (mTimeslotsFilter.filterProviderNetwork) // keep only in-network slots
        {
            ArrayList<OrionVisitSchedulingSlot> filteredByNetworkSlots = filterOutOfNetworkSlots(slotsToGroup);
            slotsToGroup.clear();
            slotsToGroup.addAll(filteredByNetworkSlots);
        }


        /////////
        // Filtering
        ArrayList<OrionVisitSchedulingSlot> filteredSlots = filterSlots(slotsToGroup);

        // Group by date
        for (OrionVisitSchedulingSlot orionVisitSchedulingSlot : filteredSlots) {

            // Slot times are epoch-millisecond strings; formatting as a Pacific date and parsing
            // back gives that day's midnight as the key, and a parse failure drops the slot from
            // the list.
            long timestamp = Long.parseLong(orionVisitSchedulingSlot.getAvailableTimeSlot());
            Date dateFromApi = new Date(timestamp);
            String dateString = apiDateFormat.format(dateFromApi);
            try {
                Date apiDate = apiDateFormat.parse(dateString);

                if (groupedSlots.containsKey(apiDate)) {
                    groupedSlots.get(apiDate).add(orionVisitSchedulingSlot);
                } else {
                    ArrayList<OrionVisitSchedulingSlot> slotList = new ArrayList<>();
                    slotList.add(orionVisitSchedulingSlot);

                    groupedSlots.put(apiDate, slotList);
                }
            } catch (ParseException ex) {
                // do nothing
            }
        }

        // The TreeMap orders the days from earliest to latest before they are added to the
        // LinkedHashMap.
        TreeMap<Date, ArrayList<OrionVisitSchedulingSlot>> sortedKeysByDateMap = new TreeMap<>(groupedSlots);


        // get back unique provider+department slots, and sort each provider array by time

        for (Map.Entry<Date, ArrayList<OrionVisitSchedulingSlot>> entry : sortedKeysByDateMap.entrySet()) {
            Date key = entry.getKey();
            ArrayList<OrionVisitSchedulingSlot> value = entry.getValue();

            // Get date and time zone
            if (value.get(0).isDaylightSavingTime()) {
                timezoneText = " (PDT)"; //GMT-0700
            } else {
                timezoneText = " (PST)"; //GMT-0800
            }
            ArrayList<ProviderDepartmentSlotsMapping> uniqueProvDepartmentsList = getProviderDepartmentList(value);


            // A day whose slots all belong to unselected providers is not shown at all.
            if (!uniqueProvDepartmentsList.isEmpty()) {

                for (ProviderDepartmentSlotsMapping provDepartmentObj : uniqueProvDepartmentsList) {
                    sortByTime(provDepartmentObj.getProviderDepartmentSlots());
                }

                // Putting a label that is already present replaces its groups and keeps the day's
                // original position in the map.
                dateProviderSlotsMappings.put(apiDateFormat.format(key) + timezoneText, uniqueProvDepartmentsList);
            }


        }
    }


    /**
     * Returns a new list without slots whose provider status is OUT_OF_NETWORK in any letter case;
     * the input list is not changed.
     */
    private ArrayList<OrionVisitSchedulingSlot> filterOutOfNetworkSlots(ArrayList<OrionVisitSchedulingSlot> slotsToFilter) {
        ArrayList<OrionVisitSchedulingSlot> filteredSlots = new ArrayList<>();
        filteredSlots.addAll(slotsToFilter);

        for (OrionVisitSchedulingSlot slotsItem : slotsToFilter) {
            if ("OUT_OF_NETWORK".equalsIgnoreCase(slotsItem.getProvider().getNetworkStatus()))
            {
                filteredSlots.remove(slotsItem);
            }
        }

        return filteredSlots;
    }

    private ArrayList<OrionVisitSchedulingSlot> filterOutUnwantedProviderGender(ArrayList<OrionVisitSchedulingSlot> slotsToFilter) {
        ArrayList<OrionVisitSchedulingSlot> filteredSlots = new ArrayList<>();
        filteredSlots.addAll(slotsToFilter);

        // Only called when exactly one gender is allowed, so this picks that gender.
        String allowedGender = mTimeslotsFilter.femaleProvidersAllowed && !mTimeslotsFilter.maleProvidersAllowed ? "Female" : "Male";

        for (OrionVisitSchedulingSlot slotsItem : slotsToFilter) {
            if (!slotsItem.getProvider().getGender().equalsIgnoreCase(allowedGender)) {
                filteredSlots.remove(slotsItem);
            }
        }

        return filteredSlots;
    }


    /**
     * Returns a new list with slots outside the selected weekdays or the allowed half of the day
     * removed, and sets slotsAreFiltered when either filter applies.
     */
    private ArrayList<OrionVisitSchedulingSlot> filterSlots(ArrayList<OrionVisitSchedulingSlot> slotsToFilter) {
        // Filtering
        ArrayList<OrionVisitSchedulingSlot> filteredSlots = new ArrayList<>();
        filteredSlots.addAll(slotsToFilter);

        // Filter #1: by selected days
        if (mTimeslotsFilter == null || (mTimeslotsFilter != null && mTimeslotsFilter.filterSelectedDays.size() == 7 && mTimeslotsFilter.isAllowedAM && mTimeslotsFilter.isAllowedPM)) {
            slotsAreFiltered = false;
        }

        // Fewer than seven day codes means a day filter is on.
        if (mTimeslotsFilter != null && (mTimeslotsFilter.filterSelectedDays.size() < 7)) {
            slotsAreFiltered = true;

            final SimpleDateFormat apiDateFormat = new SimpleDateFormat("EEEE");
            apiDateFormat.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            for (OrionVisitSchedulingSlot orionVisitSchedulingSlot : slotsToFilter) {
                long timestamp = Long.parseLong(orionVisitSchedulingSlot.getAvailableTimeSlot());

                Date dateFromApi = new Date(timestamp);
                // Keeps the first two letters of the weekday name in the default locale. For
                // example, Thursday gives Th, which has to match one of the filter's codes.
                String dateWeekName = apiDateFormat.format(dateFromApi).substring(0, 2);

                if (!mTimeslotsFilter.filterSelectedDays.contains(dateWeekName)) {
                    filteredSlots.remove(orionVisitSchedulingSlot);
                }
            }
        }

        // Filter #2: by AM/PM
        // Make a copy of  list to avoid java.util.ConcurrentModificationException
        ArrayList<OrionVisitSchedulingSlot> copyOfFilteredSlots = new ArrayList<>();
        copyOfFilteredSlots.addAll(filteredSlots);

        if (mTimeslotsFilter != null) {
            if (!mTimeslotsFilter.isAllowedAM || !mTimeslotsFilter.isAllowedPM) {
                slotsAreFiltered = true;

                // Evaluate AM/PM in Pacific time
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));


                for (OrionVisitSchedulingSlot orionVisitSchedulingSlot : copyOfFilteredSlots) {
                    long timestamp = Long.parseLong(orionVisitSchedulingSlot.getAvailableTimeSlot());
                    Date dateFromApi = new Date(timestamp);
                    cal.setTime(dateFromApi);

                    boolean isAM;
                    // Noon and later count as PM in the Pacific time zone.
                    if (cal.get(Calendar.AM_PM) == Calendar.AM)    // AM
                    {
                        isAM = true;
                    } else {
                        isAM = false;
                    }

                    if (isAM && !mTimeslotsFilter.isAllowedAM) {
                        filteredSlots.remove(orionVisitSchedulingSlot);
                    }

                    if (!isAM && !mTimeslotsFilter.isAllowedPM) {
                        filteredSlots.remove(orionVisitSchedulingSlot);
                    }
                }
            }
        }

        return filteredSlots;
    }


    /**
     * Finds providers in this batch that are not in originalProviders and adds them to the
     * filter's name lists, to originalProviders and to the original mappings, so they can be
     * picked on the filter screen and searched when teams are switched on.
     */
    private void updateProvidersForDecisionTreeScheduling(ArrayList<OrionVisitSchedulingSlot> slotsToGroup) {
        ArrayList<OrionAppointmentProvider> extraProviderList = new ArrayList<>();
        HashMap<String, String> providerDepMap = new HashMap<>();
        boolean doesExist;

        // iterate over all slot providers and if does not exist in  original customer providers, save those
        for (OrionVisitSchedulingSlot orionVisitSchedulingSlotItem : slotsToGroup) {
            doesExist = false;

            for (OrionAppointmentProvider provider : originalProviders) {
                // Uses the provider's equals, while the additions below are skipped by name.
                if (provider.equals(orionVisitSchedulingSlotItem.getProvider())) {
                    doesExist = true;
                    break;
                }
            }

            //// If provider is not among the original providers - add to a separate list
            if (!doesExist) {
                if (!extraProviderList.contains(orionVisitSchedulingSlotItem.getProvider())) {
                    extraProviderList.add(orionVisitSchedulingSlotItem.getProvider());
                    // A new provider is mapped to the department of the first slot it appears in.
                    providerDepMap.put(orionVisitSchedulingSlotItem.getProviderId(), orionVisitSchedulingSlotItem.getDepartmentId());
                }
            }
        }

        if (!extraProviderList.isEmpty()) {
            // Update the providers for the filter page and the original provider department mappings with the extra providers
            for (OrionAppointmentProvider extraProvItem : extraProviderList) {
                if (!mTimeslotsFilter.allProvidersNames.contains(extraProvItem.getName())) {

                    // Add extra providers
                    Log.d("TimeSlotsPage", "Adding extra provider " + extraProvItem.getName() + ", id = " + extraProvItem.getId());
                    mTimeslotsFilter.allProvidersNames.add(extraProvItem.getName());
                    mTimeslotsFilter.selectedProvidersNames.add(extraProvItem.getName());

                    originalProviders.add(extraProvItem);
                    mTimeslotsFilter.allOriginalProviders.add(extraProvItem);

                    mOriginalProviderDepartmentMappings.add(new ProviderDepartmentMapping(extraProvItem.getId(), providerDepMap.get(extraProvItem.getId())));
                }
            }
        }
    }

    /// Create a list of unique provider-department mappings with all slots for each of them
    private ArrayList<ProviderDepartmentSlotsMapping> getProviderDepartmentList(ArrayList<OrionVisitSchedulingSlot> providerDepartmentSlots) {
        // Groups one day's slots by provider name plus department name, in the order first seen;
        // each group collects all its slots.
        ArrayList<ProviderDepartmentSlotsMapping> mappingList = new ArrayList<>();


        for (OrionVisitSchedulingSlot slot : providerDepartmentSlots) {
            // An empty selected-name list means every provider is shown, which is the case in
            // group-card panel mode.
            if (mTimeslotsFilter.selectedProvidersNames.contains(slot.getProvider().getName()) || mTimeslotsFilter.selectedProvidersNames.isEmpty()) {
                if (!containsMapping(mappingList, slot.getProvider().getName(), slot.getDepartment().getName())) {

                    ProviderDepartmentSlotsMapping mapping = new ProviderDepartmentSlotsMapping(
                            slot.getProvider().getName(),
                            slot.getProvider().getImageUrl(),
                            slot.getProvider().getProfileUrl(),
                            slot.getDepartment().getName(),
                            slot.getDepartment().getOrionAddress().addressToString());

                    mapping.setDEpartmentCityName(slot.getDepartment().getOrionAddress().getCity());
                    // Single visits read network and plan from the provider, while panel and
                    // bundle slots carry them on the slot.
                    if (!isPanelScheduling && !isBundleTicketScheduling) {
                        mapping.setProviderNetwork(slot.getProvider().getNetworkStatus());
                        mapping.setInsurancePlanName(slot.getProvider().getInsurancePlanName());
                    } else {
                        mapping.setProviderNetwork(slot.getProviderNetwork());
                        mapping.setInsurancePlanName(slot.getInsurancePlanName());
                    }


                    mapping.addSlot(slot);
                    mappingList.add(mapping);
                } else {
                    ProviderDepartmentSlotsMapping existingMapping = getMapping(mappingList, slot.getProvider().getName(), slot.getDepartment().getName());
                    existingMapping.addSlot(slot);
                }
            }
        }

        return mappingList;
    }

    /**
     * Linear search for a group with the same provider and department names.
     */
    private boolean containsMapping(ArrayList<ProviderDepartmentSlotsMapping> list, String providerName, String departmentName) {
        for (ProviderDepartmentSlotsMapping mapping : list) {
            if (mapping.getProviderName().equals(providerName) && mapping.getDepartmentName().equals(departmentName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null when there is no match; it is only called after containsMapping found one.
     */
    private ProviderDepartmentSlotsMapping getMapping(ArrayList<ProviderDepartmentSlotsMapping> list, String providerName, String departmentName) {
        for (ProviderDepartmentSlotsMapping mapping : list) {
            if (mapping.getProviderName().equals(providerName) && mapping.getDepartmentName().equals(departmentName)) {
                return mapping;
            }
        }

        return null;
    }


    /**
     * Requests the next period after lastDateInCurrentSearch and advances the day counter. For
     * example, with 7 checked and a budget of 180 it asks for the next 7 days and counts 14; with
     * 175 checked the period shrinks to 5 days, the counter becomes 180 and load more is hidden.
     */
    private void getSlotsForNextPeriod(int daysNumber) {
        if ((mNumberOfDaysCheckedForSlots + daysNumber) >= max_number_of_days_to_search) {
            daysNumber = max_number_of_days_to_search - mNumberOfDaysCheckedForSlots;
            mNumberOfDaysCheckedForSlots = max_number_of_days_to_search;

            setLoadMoreVisibility(View.GONE);
        } else {
            mNumberOfDaysCheckedForSlots += daysNumber;
        }


        final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        apiDateFormat.setTimeZone(TimeZone.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.setTime(lastDateInCurrentSearch);
        // The new range starts the day after the last one, so no day is requested twice.
        cal.add(Calendar.DATE, 1);  // get next day

        firstDateInCurrentSearch = cal.getTime();
        String fromDate = apiDateFormat.format(firstDateInCurrentSearch);

        // Counted from the old end date, so the range spans daysNumber days: from the day after
        // the old end to daysNumber days after it.
        cal.setTime(lastDateInCurrentSearch);     // start from the last date of the previous search
        cal.add(Calendar.DAY_OF_YEAR, daysNumber); // number of days to add
        lastDateInCurrentSearch = cal.getTime();


        String toDate = apiDateFormat.format(lastDateInCurrentSearch);

        // The filter's end date follows the loaded range, so the filter screen and
        // clearSelectionAndRefresh cover every day loaded so far.
        mTimeslotsFilter.filterEndDate = lastDateInCurrentSearch;

        if (isPanelScheduling || isBundleTicketScheduling) {
            getSlotsForPanel(fromDate, toDate);
        } else {
            getSlots(fromDate, toDate);
        }

    }


    /**
     * Compares the epoch-millisecond strings as text, which matches time order while the values
     * have the same number of digits.
     */
    private void sortByTime(ArrayList<OrionVisitSchedulingSlot> timeSlotsArray) {
        Collections.sort(timeSlotsArray, new Comparator<OrionVisitSchedulingSlot>() {
            @Override
            public int compare(OrionVisitSchedulingSlot slotsItem1, OrionVisitSchedulingSlot item2) {
                return slotsItem1.getAvailableTimeSlot().compareTo(item2.getAvailableTimeSlot());
            }
        });
    }


    /**
     * Redraws the slot list once a provider image has downloaded.
     */
    @Override
    public void onImageDownloadCompleted() {
        // Refresh list to display downloaded profile image
        mSlotsAdapter.notifyDataSetChanged();
    }


    /**
     * Validates the page and updates the page state.
     *
     * @return A ValidationResult object that contains the result of validating the page.
     */
    @Override
    public ValidationResult validatePage() {
        // Adds this page's own rule to the base check: a slot for a single visit or flexible
        // component, or a group in group-card mode.
        ValidationResult result = super.validatePage();

        if (result.mPassed) {
            if (!isPanelScheduling && !isBundleTicketScheduling && mSelectedTimeSlot == null) {
                result.mPassed = false;
                result.mErrorMessage = "Please select a valid time slot.";
            } else if ((isPanelScheduling || isBundleTicketScheduling) && mIsFlexibleTimeslotSelection && mSelectedTimeSlot == null) {
                result.mPassed = false;
                result.mErrorMessage = "Please select a valid time slot.";
            } else if ((isPanelScheduling || isBundleTicketScheduling) && !mIsFlexibleTimeslotSelection && mSelectedSlotsGroup == null) {
                result.mPassed = false;
                result.mErrorMessage = "Please select a valid time slots group.";
            }
        }

        // Update page state.
        if (result.mPassed) {
            // The page state follows the result, so callers such as onClick and refreshPage keep
            // it current.
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }


    /**
     * Needs mFooter, which the setup methods create. Clearing the transformation method shows the
     * button text exactly as written instead of the button's default transformed text.
     */
    private void setLoadMoreVisibility(int visibility) {
        Button loadMoreButton = mFooter.findViewById(R.id.loadmore_button);
        loadMoreButton.setTransformationMethod(null);
        loadMoreButton.setVisibility(visibility);
    }

    public OrionVisitSchedulingSlot getSelectedTimeSlot() {
        return mSelectedTimeSlot;
    }

    /**
     * These values are sent with each later non-panel request, so they must be set before
     * setupLayout starts the first one.
     */
    public void setExtraDataForHM(String reasonForVisitLine, String reasonForVisitValue, String topicId) {
        mReasonForVisitLine = reasonForVisitLine;
        mReasonForVisitValue = reasonForVisitValue;
        mTopicId = topicId;
    }
}
