/*
 * Lists procedure cases in up to three sections (happening now, upcoming and completed) and opens
 * a details screen for a tapped case. A view model scoped to the fragment supplies the cases as
 * observable data. Each emission clears the previous lists, splits the cases by surgery status,
 * sorts them and builds one list adapter per non-empty group inside a shared sections adapter.
 * When an arrived case exists, its status events are fetched first, and the sections are added
 * only once that reply arrives. Taps come in as flat list positions and are mapped back to the
 * section adapter that owns them.
 */
package org.lanvedor.myhealth.procedures;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionsAdapter;
import epic.mychart.customviews.GrowableRecyclerView;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.procedures.OrionCsnSurgeryData;
import org.taltara.myhealth.orionapi.model.procedures.OrionEpicSurgeryStatusResponse;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionSurgeryStatusEvent;

public class ProceduresFragment extends MyChartFragment {

    /**
     * The titles serve as keys for adding and removing sections. Section order depends on each
     * title appearing in SECTION_TITLES_LIST.
     */
    private static final String IN_PROGRESS_SECTION_TITLE = "Happening Now";
    private static final String FUTURE_SECTION_TITLE = "Upcoming Procedures";
    private static final String PAST_SECTION_TITLE = "Completed Procedures";
    // Defines the order in which sections are displayed.
    private static final List<String> SECTION_TITLES_LIST = Arrays.asList(
            IN_PROGRESS_SECTION_TITLE, FUTURE_SECTION_TITLE, PAST_SECTION_TITLE);
    /**
     * Used only as the initial capacity of the two completed-case lists; those lists still grow
     * past 25 entries.
     */
    private static final int LOAD_INCREMENT = 25;

    /**
     * Display items built from the case lists below. The past and future lists are rebuilt on
     * every emission; the in-progress list gets at most one item, added by the status callback.
     */
    private List<ProcedureListItemData> mPastProceduresData = new ArrayList<>(LOAD_INCREMENT);
    private ArrayList<ProcedureListItemData> mInProgressProceduresData = new ArrayList<>();
    private ArrayList<ProcedureListItemData> mFutureProceduresData = new ArrayList<>();
    /**
     * Raw cases split by status. Their sizes decide which sections are added and are sent in the
     * log event.
     */
    private List<OrionProcedureCaseData> mPastProcedures = new ArrayList<>(LOAD_INCREMENT);
    private ArrayList<OrionProcedureCaseData> mInProgressProcedures = new ArrayList<>();
    private ArrayList<OrionProcedureCaseData> mFutureProcedures = new ArrayList<>();
    private ProcedureListViewModel mProcedureListViewModel;

    private View mRootView;
    private SectionsAdapter mSectionAdapter;
    private EmptyStateView mEmptyView;
    /**
     * Each section adapter is non-null only while its section is in the sections adapter. The
     * click mapping relies on this to count header rows.
     */
    private ProcedureListAdapter mInProgressAdapter;
    private ProcedureListAdapter mFutureAdapter;
    private ProcedureListAdapter mPastAdapter;
    private GrowableRecyclerView mGrowableProceduresRecyclerView;
    private boolean inProgressProcedureFound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than its view, so the loaded cases outlive view recreation
        // while the fragment instance is kept.
        mProcedureListViewModel = new ViewModelProvider(this).get(ProcedureListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        if (mRootView == null) {
            // The root view is inflated once and then reused when the view is recreated, so the
            // recycler view and empty-state references stay valid for the fragment's life.
            mRootView = inflater.inflate(R.layout.procedures_fragment, container, false);
            mGrowableProceduresRecyclerView = mRootView.findViewById(R.id.procedures_recyclerview);
            mEmptyView = mRootView.findViewById(R.id.procedure_list_empty_state_view);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The sections adapter and scroll listener are set up once per fragment, since a reused
        // root view already has them attached.
        if (mSectionAdapter == null) {
            createSectionAdapter();

            mGrowableProceduresRecyclerView.setAdapter(mSectionAdapter);

            // All three scroll callbacks are empty, so reaching the top or bottom of the list
            // triggers no further loading.
            mGrowableProceduresRecyclerView.addOnScrollToTopBottomListener(new GrowableRecyclerView.IOnScrollToTopBottomListener() {
                @Override
                public void onTop() {
                }

                @Override
                public void notOnTop() {
                }

                @Override
                public void onScrollToBottom() {
                }
            });
        }

        // The spinner shows until the first emission; if the view model already holds a value,
        // LiveData delivers it right away on observe.
        showSpinner();
        mProcedureListViewModel.getAllProcedures().observe(getViewLifecycleOwner(), procedures -> {
                dismissSpinner();

                // A null list means the procedures could not be loaded.
                if (procedures == null) {
                    displayErrorMessage(getString(R.string.content_load_error), getString(R.string.dialog_title_we_are_sorry), false);
                    return;
                }
                // The procedures emit again each time the view is recreated, so the sections and
                // lists of the last emission are dropped first.
                for (String title : SECTION_TITLES_LIST) {
                    mSectionAdapter.removeSection(title);
                }
                // Nulling the adapters stops the click mapping from counting header rows of
                // sections that were just removed.
                mInProgressAdapter = null;
                mFutureAdapter = null;
                mPastAdapter = null;
                mInProgressProcedures.clear();
                mFutureProcedures.clear();
                mPastProcedures.clear();
                mInProgressProceduresData.clear();
                mFutureProceduresData.clear();
                mPastProceduresData.clear();
                // An empty list shows the empty state but does not return: no sections get added,
                // and the log event reports three zero counts.
                if (procedures.isEmpty()) {
                    showEmptyState();
                }
                // Matching ignores case. Completed goes to past, Arrived goes to in progress, and
                // every other status, unknown ones included, counts as upcoming.
                for(OrionProcedureCaseData data : procedures){
                    if(data.getSurgeryStatus().equalsIgnoreCase("Completed")){
                        mPastProcedures.add(data);
                    } else if (data.getSurgeryStatus().equalsIgnoreCase("Arrived")){
                        mInProgressProcedures.add(data);
                    } else {
                        mFutureProcedures.add(data);
                    }
                }

                if(!mPastProcedures.isEmpty()){
                    // Completed cases keep the ascending sort, oldest first.
                    sortByScheduledDate(mPastProcedures);
                    for(OrionProcedureCaseData data : mPastProcedures){
                        mPastProceduresData.add(new ProcedureListItemData(data));
                    }
                }

                if(!mFutureProcedures.isEmpty()){
                    sortByScheduledDate(mFutureProcedures);
                    // Reversing the ascending sort puts upcoming cases latest first.
                    Collections.reverse(mFutureProcedures);
                    for(OrionProcedureCaseData data : mFutureProcedures){
                        mFutureProceduresData.add(new ProcedureListItemData(data));
                    }
                }

                // With an arrived case, sections are added later from the status callback;
                // otherwise they are added at once.
                if(!mInProgressProcedures.isEmpty()){
                    getInProgressSurgeryStatusAndPopulateListView();
                } else {
                    populateProceduresListView();
                }
                // Logged as soon as the split is known, before any status reply arrives, using the
                // raw group sizes. The happening-now count can exceed the single in-progress row
                // that is shown.
                HashMap<String, Object> logHashMap = new HashMap<>();
                logHashMap.put("action", "Procedure List entered");
                logHashMap.put("happening now", mInProgressProcedures.size());
                logHashMap.put("upcoming", mFutureProcedures.size());
                logHashMap.put("completed", mPastProcedures.size());
                logHashMap.put("isProxy", WPUtil.inProxyContext());

                OrionApi.logEvent(OrionLogEventType.PERIOP, logHashMap, null);
            }
        );

    }

    private void createSectionAdapter(){
        // Sections are ordered by the index of their title in SECTION_TITLES_LIST, so they appear
        // in a fixed order whatever order they are added in. The lambda maps a tapped flat
        // position to one section's item.
        mSectionAdapter = new SectionsAdapter(requireContext(), true,
                Comparator.comparingInt(SECTION_TITLES_LIST::indexOf),
                (view, position) -> {
                    // A count stays zero for any section that is not shown.
                    int inProgressItems = 0;
                    int futureItems = 0;
                    int pastItems = 0;
                    if (mInProgressAdapter != null) {
                        inProgressItems = mInProgressAdapter.getCount();
                    }
                    if (mFutureAdapter != null) {
                        futureItems = mFutureAdapter.getCount();
                    }
                    if (mPastAdapter != null) {
                        pastItems = mPastAdapter.getCount();
                    }

                    // Example with one in-progress item, two upcoming and three completed: the
                    // flat positions are 0 header, 1 item, 2 header, 3 to 4 items, 5 header and 6
                    // to 8 items. A tap at 4 becomes 3 after the first header, then 2 after
                    // subtracting one in-progress item, then 1 after the second header, which is
                    // upcoming item 1. Taps on headers end negative or out of range and are
                    // ignored.
                    int currentPos = position;
                    // Determine which adapter this view is coming from based on which
                    // sequential group of positions it is in. Each shown section is
                    // preceded by one title header row, so step past it before mapping
                    // the position into that section's adapter.
                    if (mInProgressAdapter != null) {
                        --currentPos;
                        if (currentPos >= 0 && currentPos < inProgressItems) {
                            resolveOnInProgressItemClick(currentPos);
                            return;
                        } else {
                            currentPos -= inProgressItems;
                        }
                    }

                    if (mFutureAdapter != null) {
                        --currentPos;
                        if (currentPos >= 0 && currentPos < futureItems) {
                            resolveOnFutureItemClick(currentPos);
                            return;
                        } else {
                            currentPos -= futureItems;
                        }
                    }

                    // The completed step runs even without a past adapter; pastItems is then zero,
                    // so nothing matches.
                    --currentPos;
                    if (currentPos >= 0 && currentPos < pastItems) {
                        resolveOnPastItemClick(currentPos);
                        return;
                    }
                });

    }

    private void getInProgressSurgeryStatusAndPopulateListView(){
        // Only the first arrived case is queried, and only that case gets a list item below. Any
        // other arrived cases are counted in the log but not shown.
        OrionApi.getTodaysSurgeriesStatusData(SHCMiscUtilities.getCurrentUserRelationshipId(),
            mInProgressProcedures.get(0).getSurgCsn(), new OrionCompletionHandler(){
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    // Exit if the screen was left before the status came.
                    if (!isAdded()) {
                        return;
                    }
                    if (orionAPIResult.getConnectionError() == null) {
                        OrionEpicSurgeryStatusResponse surgeriesStatusResponse = new OrionEpicSurgeryStatusResponse();
                        // The item is added before parsing, so it shows even when the reply is
                        // malformed or its status is not OK. Status events are attached only when
                        // every check below passes.
                        ProcedureListItemData listItemData = new ProcedureListItemData(mInProgressProcedures.get(0));
                        mInProgressProceduresData.add(listItemData);
                        try {
                            // getJSONObject throws JSONException when the
                            // epicSurgeryStatusResponse key is absent, which leads to the catch
                            // path.
                            surgeriesStatusResponse.setJSONObject(orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("epicSurgeryStatusResponse"));
                            if (surgeriesStatusResponse.getStatus().equalsIgnoreCase("OK")) {
                                OrionCsnSurgeryData[] statusData = surgeriesStatusResponse.getSurgeriesStatusData();
                                // Only the first status record of the first CSN entry is read.
                                if(statusData.length > 0 && statusData[0].getSurgeryStatusData().length > 0
                                        && statusData[0].getSurgeryStatusData()[0] != null){
                                    OrionSurgeryStatusEvent[] events = statusData[0].getSurgeryStatusData()[0].getSurgeryStatusEvents();
                                    if(events != null){
                                        if(events.length > 0){
                                            // The events array is copied into a new ArrayList
                                            // before it is handed to the item.
                                            listItemData.setStatusData(new ArrayList<>(Arrays.asList(events)));
                                        }
                                    }
                                }
                            }
                            // The success path and the JSON failure path both add the sections, so
                            // the list is filled in after the spinner either way.
                            populateProceduresListView();
                        } catch (JSONException e) {
                            populateProceduresListView();
                        }
                    } else {
                        // Without the status the item still shows, without status events, and the
                        // other sections appear.
                        mInProgressProceduresData.add(new ProcedureListItemData(mInProgressProcedures.get(0)));
                        populateProceduresListView();
                    }
                }
            }
        );
    }

    /**
     * Must run after the display lists are filled, because each new adapter is given the matching
     * display list. A section is added only for each non-empty case group.
     */
    private void populateProceduresListView(){
        // If there are any in-progress surgeries, then add a header and adapter
        if (!mInProgressProcedures.isEmpty()) {
            mInProgressAdapter = new ProcedureListAdapter(requireContext(),
                R.layout.procedure_list_item, mInProgressProceduresData, ProcedureListAdapter.ProcedureType.IN_PROGRESS);
            mSectionAdapter.addSection(IN_PROGRESS_SECTION_TITLE, mInProgressAdapter);
        }

        // If there are any future surgeries, then add a header and adapter
        if (!mFutureProcedures.isEmpty()) {
            mFutureAdapter = new ProcedureListAdapter(requireContext(), R.layout.procedure_list_item, mFutureProceduresData, ProcedureListAdapter.ProcedureType.FUTURE);
            mSectionAdapter.addSection(FUTURE_SECTION_TITLE, mFutureAdapter);
        }

        // If there are any past surgeries, then add a header and adapter
        if (!mPastProcedures.isEmpty()) {
            mPastAdapter = new ProcedureListAdapter(requireContext(), R.layout.procedure_list_item, mPastProceduresData, ProcedureListAdapter.ProcedureType.PAST);
            mSectionAdapter.addSection(PAST_SECTION_TITLE, mPastAdapter);
        }
    }

    /**
     * Process for when an "in progress surgery" list item is clicked.
     *
     * @param position The position of the item in the mInProgressAdapter.
     */
    private void resolveOnInProgressItemClick(int position) {
        // The adapter's item at the mapped position carries the case, which is passed to the
        // details activity as a Serializable extra under SurgeryData.
        OrionProcedureCaseData selectedProcedure = mInProgressAdapter.getItem(position).getCaseData();

        Intent procedureDetailsIntent = new Intent(getContext(), ProcedureDetailsActivity.class);
        procedureDetailsIntent.putExtra("ProcedureDetailsMode", ProcedureDetailsActivity.ProcedureDetailsMode.InProgress);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("SurgeryData", selectedProcedure);
        procedureDetailsIntent.putExtras(mBundle);

        startActivity(procedureDetailsIntent);
    }

    /**
     * Process for when a "future surgery" list item is clicked.
     *
     * @param position The position of the item in the mFutureAdapter.
     */
    private void resolveOnFutureItemClick(int position) {
        OrionProcedureCaseData selectedProcedure = mFutureAdapter.getItem(position).getCaseData();

        Intent procedureDetailsIntent = new Intent(getContext(), ProcedureDetailsActivity.class);
        // Upcoming cases open in pre-procedure mode.
        procedureDetailsIntent.putExtra("ProcedureDetailsMode", ProcedureDetailsActivity.ProcedureDetailsMode.PreProcedure);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("SurgeryData", selectedProcedure);
        procedureDetailsIntent.putExtras(mBundle);

        startActivity(procedureDetailsIntent);
    }

    /**
     * Process for when a "past surgery" list item is clicked.
     *
     * @param position The position of the item in the mPastAdapter.
     */
    private void resolveOnPastItemClick(int position) {
        OrionProcedureCaseData selectedProcedure = mPastAdapter.getItem(position).getCaseData();

        Intent procedureDetailsIntent = new Intent(getContext(), ProcedureDetailsActivity.class);
        // Completed cases open in post-procedure mode, and the extra below also sets the Tasks
        // flag to true.
        procedureDetailsIntent.putExtra("ProcedureDetailsMode", ProcedureDetailsActivity.ProcedureDetailsMode.PostProcedure);

        procedureDetailsIntent.putExtra("Tasks", true);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("SurgeryData", selectedProcedure);
        procedureDetailsIntent.putExtras(mBundle);

        startActivity(procedureDetailsIntent);
    }

    /**
     * Returns the cases whose date falls on today in the default time zone. Today is formatted and
     * parsed back with the same MM/dd/yyyy pattern, so both sides are midnight dates that can be
     * compared with equals. parse(String) need not consume the whole text, so any text after the
     * date part is ignored. Cases whose date cannot be parsed are skipped.
     */
    private ArrayList<OrionProcedureCaseData> findTodayProcedures(List<OrionProcedureCaseData> allProcedures){
        ArrayList<OrionProcedureCaseData> todayProcedures = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        //get today's date only from the current date time
        String todaysDateOnly = sdf.format(Calendar.getInstance().getTime());
        for(OrionProcedureCaseData data:allProcedures) {
            //Getting the procedure date, only the dates not the times
            String procedureDate = data.getDate();
            Date procedureDateOnly;
            try {
                //getting date without time
                procedureDateOnly = sdf.parse(procedureDate);
                // Today is parsed again on each pass, and the result is the same every time.
                Date todaysDate = sdf.parse(todaysDateOnly);
                //matching dates
                if(todaysDate.equals(procedureDateOnly)) {
                    todayProcedures.add(data);
                }
            } catch (ParseException e) {
            }
        }
        return todayProcedures;
    }

    /**
     * Hides the list and shows the empty state plus a button that navigates to the patient
     * education graph. The root view must already be inflated.
     */
    private void showEmptyState() {
        // A middle dot character is passed as the first argument to setupView.
        String bulletChar = String.valueOf('\u00b7');
        mEmptyView.setupView(bulletChar, getString(R.string.procedure_list_empty_state_title),
                getString(R.string.procedure_list_empty_state_description));
        mEmptyView.setVisibility(View.VISIBLE);
        mGrowableProceduresRecyclerView.setVisibility(View.GONE);

        Button emptyStateCTA = mRootView.findViewById(R.id.care_resources_button);
        emptyStateCTA.setVisibility(View.VISIBLE);
        emptyStateCTA.setOnClickListener(view -> {
            NavDirections directions = ProceduresFragmentDirections.actionProceduresFragmentToPatientEducationGraph();
            NavHostFragment.findNavController(this).navigate(directions);
        });
    }


    /**
     * Sorts in place by the date parsed with MM/dd/yyyy, using a new formatter for each
     * comparison. Any exception, including one from a missing date, makes the pair compare as
     * equal, and List.sort keeps equal elements in their prior order.
     */
    private void sortByScheduledDate(List<OrionProcedureCaseData> procedures) {
        // Sort ascending by scheduled date; unparsable dates compare as equal.
        procedures.sort((item1, item2) -> {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            try{
                return sdf.parse(item1.getDate()).compareTo(sdf.parse(item2.getDate()));
            } catch (Exception e) {
                return 0;
            }
        });
    }
}
