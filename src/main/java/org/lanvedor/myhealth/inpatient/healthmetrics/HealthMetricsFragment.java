/*
 * Shows a patient's lab result groups or their ordered lab tests on one screen, switching between
 * two list views and an empty-state view. onViewCreated wires the header, the list and the click
 * handlers, and reads whether the ordered-tests feature is enabled. It then observes a view model
 * whose emissions fill three fields: the health metrics, the watched test names and the ordered
 * tests list. Each emission, sort choice, header switch toggle and watch list save ends in
 * displayData, which picks a branch from the feature flag and the two display flags. The results
 * branch splits groups into watched and not watched by exact name, sorts both and builds a fresh
 * adapter; the ordered branch builds its adapter once and may open a one-time intro screen through
 * the navigation directions.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.open.WPBaseFeatureType;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.inpatient.InpatientSortListAdapter;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.HealthMetricsHeaderView;
import org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews.TestHeaderView;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.InpatientSortOptions;
import org.taltara.myhealth.orionapi.model.inpatient.OrionEDOrderedLabTest;
import org.taltara.myhealth.orionapi.model.inpatient.OrionEDOrderedLabTestsList;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientHealthMetrics;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

/**
 * Displays a summary of health metrics tests, split into watched and not watched tests,
 * or the list of ordered tests.
 */
public class HealthMetricsFragment extends MyChartFragment implements TestHeaderView.HeaderListener,
        HealthMetricsHeaderView.HealthMetricsHeaderListener {

    /**
     * Shows lab result groups through mAdapter, and is visible only after the results branch of
     * displayData has sorted and bound them.
     */
    private ListView mTestsListview;
    private ListView mEDOrderedTestsListView;
    private EmptyStateView mNoTestResultView;
    private TestHeaderView mHeaderView;
    private MenuItem mSortByMenuItem;
    /**
     * Titles shown as rows in the sort dialog, in the order most recent then name; a tapped title
     * is mapped back to a SortingOption by its text.
     */
    private ArrayList<String> mSortOptions;
    /**
     * Starts as Time, so the first results display orders groups newest first; it is kept between
     * displays, so a redisplay after a switch toggle or a watch list save keeps the user's choice.
     */
    private InpatientSortOptions.SortingOption mSelectedSortOption = InpatientSortOptions.SortingOption.Time;
    /**
     * Set from the first element of each non-null view model emission; until then it is null,
     * which displayData treats like an empty result.
     */
    private OrionInpatientHealthMetrics mHealthMetrics;
    private HealthMetricsTestResultsAdapter mAdapter;
    /**
     * Watched test names; a group counts as watched when List.contains finds its name here, so the
     * match is exact and case-sensitive.
     */
    private List<String> mWatchedTests;
    /**
     * Created on the first display of a non-empty ordered list and reused on every later display.
     */
    private HealthMetricsAdmittedOrderedTestsAdapter mAdmittedOrderedTestsAdapter;
    private OrionEDOrderedLabTestsList mAdmittedOrderedTestsList;
    /**
     * When the ordered-tests feature is off, displayData forces both flags to true so only results
     * are shown; when it is on, both start false and ordered tests are shown until onSwitchTapped
     * turns on the flag for the current app mode.
     */
    private boolean mDisplayTestResultsForEDPatient = false;
    private boolean mDisplayTestResultsForInPatient = false;
    /**
     * Read in onViewCreated before the view model is asked for data, and passed both to the view
     * model and to the ordered-tests adapter.
     */
    private boolean mShouldShowOrderedTests = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so the titles are loaded from resources before the menu or the sort
        // dialog can use them.
        mSortOptions = new ArrayList<String>(Arrays.asList(
                getResources().getString(R.string.option_mostrecent),
                getResources().getString(R.string.option_name)));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_health_metrics_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderView = view.findViewById(R.id.headerview);
        /**
         * What we should shown in case of admitted metrics.
         */
        mHeaderView.setupLayoutForAdmittedMetrics();
        mTestsListview = view.findViewById(R.id.tests_listView);
        mEDOrderedTestsListView = view.findViewById(R.id.edorderedTests_listView);
        mNoTestResultView = view.findViewById(R.id.noData_EmptyView);
        // Hidden until displayData reaches the ordered-tests branch, which is the only place that
        // makes it visible.
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.setListener(this);
        mTestsListview.setOnItemClickListener((adapterView, view1, position, l) -> {
            // Taps on the first three rows return before the cast, so only positions from 3 upward
            // are treated as lab result groups; the details screen receives only the group name.
            if (position < 3) {
                //EMPTY SPACE CELLS
                return;
            }

            OrionInpatientLabResultGroup group = (OrionInpatientLabResultGroup)mAdapter.getItem(position);
            Intent catDetailsIntent = new Intent(requireContext(), HealthMetricDetailsActivity.class);
            catDetailsIntent.putExtra("TestName", group.getName());
            startActivity(catDetailsIntent);          //Show details activity where list of tests is shown in table

        });

        /**
         * Checks if ordered test list is supported to be displayed.
         */
        mShouldShowOrderedTests  =  WPBaseFeatureType.filterEnabledFeatures(WPBaseFeatureType.getFeatureSet()).contains(WPBaseFeatureType.OrderedTestsList);
        // The spinner stays up until the first emission, and dismissSpinner runs on every
        // emission, including a null one.
        showSpinner();
        HealthMetricsFragmentViewModel viewModel = new ViewModelProvider(this).get(HealthMetricsFragmentViewModel.class);
        // Observed with the view lifecycle, so updates stop when the view is destroyed and are
        // delivered again to a recreated view.
        viewModel.getHealthMetricsLiveData(mShouldShowOrderedTests).observe(getViewLifecycleOwner(), data -> {
            dismissSpinner();
            // A null emission leaves the three fields as they were; if no data has arrived yet,
            // displayData then shows the empty state.
            if (data != null) {
                mHealthMetrics = data.getFirst();
                mWatchedTests = data.getSecond();
                mAdmittedOrderedTestsList = data.getThird();

            }
            displayData();
        });

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.sortby, menu);
        mSortByMenuItem = menu.findItem(R.id.option_sortby);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The item is disabled before the dialog opens and is enabled again by the dialog's
        // dismiss listener, so repeated taps cannot stack dialogs.
        if (item.getItemId() == R.id.option_sortby) {
                mSortByMenuItem.setEnabled(false);
                showSortOptionsDialog();
                return true;
            }
        return super.onOptionsItemSelected(item);
    }

    private void showSortOptionsDialog(){
        // create a message dialog and pass the list of sort options to populate.
        SHCMessageDialog sortDialog = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getResources().getString(R.string.careteam_sortby))
                .showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();
        ListView listView = sortDialog.getListItemView();
        listView.setAdapter(new InpatientSortListAdapter(requireContext(), mSortOptions, mSelectedSortOption));
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            sortDialog.dismiss();
            // Row index i indexes mSortOptions, so row 0 gives the most-recent title and row 1 the
            // name title before the title is mapped to an option.
            InpatientSortOptions.SortingOption op = InpatientSortOptions.getSortingOptionByTitle(mSortOptions.get(i));
            mSelectedSortOption = op;
            if(op != null){
                // Sorts with the new option, then displayData runs, which in the results branch
                // sorts again with the stored option and rebuilds the adapter.
                sortAndDisplayTestGroups(op);
                displayData();
            }
        });
        sortDialog.setOnDismissListener(() -> {
            mSortByMenuItem.setEnabled(true);
        });
        sortDialog.showWindow(getView());
    }

    /* displays either the sorted test groups or the ordered tests list */
    private void displayData() {
        if (!mShouldShowOrderedTests) {
            mDisplayTestResultsForEDPatient = true;
            mDisplayTestResultsForInPatient = true;
        }

        // Either flag selects the results branch; ordered tests are shown only when both are
        // false, that is, when the feature is on and the switch has not been turned on in either
        // mode.
        if (mDisplayTestResultsForInPatient || mDisplayTestResultsForEDPatient) {
            // Null metrics and an empty array both show the no-results state and hide both lists;
            // the sort menu is not turned on in this case.
            if (mHealthMetrics == null || mHealthMetrics.getHealthmetrics().length == 0) {
                mNoTestResultView.setVisibility(View.VISIBLE);
                mNoTestResultView.setupView(String.valueOf('l'), getResources().getString(R.string.no_testresults_msg_title),
                        getResources().getString(R.string.no_testresults_msg));
                mHeaderView.hideInfoLayout();
                mTestsListview.setVisibility(View.GONE);
                mEDOrderedTestsListView.setVisibility(View.GONE);
            } else {
                // Sorting also binds and shows the results list, and setHasOptionsMenu(true) then
                // makes the sort menu available.
                sortAndDisplayTestGroups(mSelectedSortOption);
                mNoTestResultView.setVisibility(View.GONE);
                setHasOptionsMenu(true);
            }
        } else {
            // A null wrapper, a null array and an empty array all count as no ordered tests.
            if (mAdmittedOrderedTestsList == null || mAdmittedOrderedTestsList.getOrderedLabTestList() == null || mAdmittedOrderedTestsList.getOrderedLabTestList().length == 0) {
                mNoTestResultView.setVisibility(View.VISIBLE);
                mNoTestResultView.setupView(String.valueOf('l'), getResources().getString(R.string.no_orderedtests_msg_title),
                        getResources().getString(R.string.no_orderedtests_msg));
                mHeaderView.hideInfoLayout();
                mTestsListview.setVisibility(View.GONE);
                mEDOrderedTestsListView.setVisibility(View.GONE);
            } else {
                if (mAdmittedOrderedTestsAdapter == null) {
                    // Copies the array into a new ArrayList for the adapter; because this step is
                    // skipped on later displays, the rows from the first list are kept.
                    mAdmittedOrderedTestsAdapter = new HealthMetricsAdmittedOrderedTestsAdapter(requireContext(), new ArrayList<>(Arrays.asList(mAdmittedOrderedTestsList.getOrderedLabTestList())), this, mShouldShowOrderedTests);
                    mEDOrderedTestsListView.setAdapter(mAdmittedOrderedTestsAdapter);
                }
                // When an about URL exists, the info layout is left as it was; onTestInfoTapped
                // and onHealthMetricsHeaderTapped read that URL.
                if (TextUtils.isEmpty(mAdmittedOrderedTestsList.getOrderedTestAboutUrl())) {
                    mHeaderView.hideInfoLayout();
                }
                mNoTestResultView.setVisibility(View.GONE);
                // Sorting applies only to results, so the menu is removed in this branch.
                setHasOptionsMenu(false);
            }
            // These lines also run in the empty-state case, so the ordered list view becomes
            // visible with whatever adapter it already has.
            mHeaderView.setVisibility(View.VISIBLE);
            mEDOrderedTestsListView.setVisibility(View.VISIBLE);
            mTestsListview.setVisibility(View.GONE);

            // The intro screen opens only while this application setting is absent, and the same
            // key is passed to the destination as showOncePrefKeyName; nothing opens when no
            // ordered list has been received.
            if(!Storage.containsApplicationSetting("ED_SHOW_ORDERED_TESTS_INTRO")){
                if(mAdmittedOrderedTestsList != null){
                    navigateToWebViewDisclaimerFragment("Tests", "View Tests",
                            false, mAdmittedOrderedTestsList.getOrderedTestIntroUrl(), "ED_SHOW_ORDERED_TESTS_INTRO");
                }
            }
        }
    }

    public void onAboutTestTapped(int position){
        // position indexes the ordered-tests adapter, which must already exist; the order name is
        // URI-encoded and placed as one query value among the fixed parameters, so for example CBC
        // w/ diff becomes CBC%20w%2F%20diff.
        String val = ((OrionEDOrderedLabTest) mAdmittedOrderedTestsAdapter.getItem(position)).getOrderName();
        String encodedValue = "https://www.healthwise.net/stanford/find/search.aspx?mainSearchCriteria.v.cs=2.16.840.1.113883.6.69&mainSearchCriteria.v.c=0093-2267-01&mainSearchCriteria.v.ot0=" + Uri.encode(val) + "&taskcontext.c.cs=HL7-TaskContext&informationRecipient.languageCode.c=en";
        // ACTION_VIEW leaves it to the system to pick an app that handles the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedValue));
        startActivity(intent);
    }

    public void onWatchlistActionTapped(){
        Intent watchListIntent = new Intent(requireContext(), WatchListEditActivity.class);
        // The result comes back through onActivityResult with this same request code.
        startActivityForResult(watchListIntent, Constants.REQUEST_CODE_INPATIENT_SAVE_WATCHLIST_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The watch list editor answers RESULT_FIRST_USER once the server saved the new list, which
        // the shared watched-tests list already holds: show the tests it now marks as watched.
        if (requestCode == Constants.REQUEST_CODE_INPATIENT_SAVE_WATCHLIST_RESULT && resultCode == Activity.RESULT_FIRST_USER) {
            // displayData reads mWatchedTests again, so the split into watched and not watched
            // groups is rebuilt.
            displayData();
        }
    }

    @Override
    public void onSwitchTapped(boolean statusOn) {
        // Only the flag for the current app mode changes; in any other mode neither flag changes,
        // and displayData still runs.
        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.EMERGENCY_DEPT) {
            mDisplayTestResultsForEDPatient = statusOn;
        } else if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.IN_PATIENT) {
            mDisplayTestResultsForInPatient = statusOn;
        }
        displayData();
    }

    @Override
    public void onTestInfoTapped() {
        // Requires an ordered list to have been received, because the about URL is read from it.
        navigateToWebViewDisclaimerFragment("Learn More About Tests", null, true, mAdmittedOrderedTestsList.getOrderedTestAboutUrl(), null);
    }

    private void navigateToWebViewDisclaimerFragment(String title, String bottomButtonTitle, boolean showCloseButton, String url, String showOncePrefKeyName) {
        // Uses the nav controller that hosts this fragment; the directions object carries the
        // action id and the five arguments.
        NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(HealthMetricsFragmentDirections
                .actionHealthMetricsFragmentToWebViewDisclaimerFragment(title, bottomButtonTitle, showCloseButton, url, showOncePrefKeyName));
    }

    private void sortAndDisplayTestGroups(InpatientSortOptions.SortingOption selectedOption){
        // Both lists are rebuilt from mHealthMetrics on every call, so no earlier sorting carries
        // over.
        ArrayList<OrionInpatientLabResultGroup> watchedTests = getWatchedTestsList();
        ArrayList<OrionInpatientLabResultGroup> notWatchedTests = getNotWatchedTestsList();
        switch (selectedOption){
            case Time:
                if(watchedTests.size() > 0) {
                    // sortByTime puts the oldest first and breaks ties by ascending name;
                    // reversing makes the order newest first but flips tied names to descending,
                    // and reverseByNameForSameTime sets them back to ascending.
                    sortByTime(watchedTests);
                    Collections.reverse(watchedTests);//order is from newest to oldest
                    watchedTests = reverseByNameForSameTime(watchedTests);
                }
                if(notWatchedTests.size() > 0) {
                    sortByTime(notWatchedTests);
                    Collections.reverse(notWatchedTests);//order is from newest to oldest
                    notWatchedTests = reverseByNameForSameTime(notWatchedTests);
                }
                break;
            case Name:
                if(watchedTests.size() > 0) {
                    sortByName(watchedTests);
                }
                if(notWatchedTests.size() > 0) {
                    sortByName(notWatchedTests);
                }
                break;
        }
        // A new adapter is built on every call and receives both sorted lists, this fragment as
        // listener, the ED display flag and the full metrics.
        mAdapter = new HealthMetricsTestResultsAdapter(requireContext(), watchedTests, notWatchedTests, this, mDisplayTestResultsForEDPatient, mHealthMetrics);
        // Hides the ordered list only when that list has been given an adapter.
        if (mAdmittedOrderedTestsAdapter != null) {
            mEDOrderedTestsListView.setVisibility(View.GONE);
        }
        mTestsListview.setAdapter(mAdapter);
        mTestsListview.setVisibility(View.VISIBLE);
    }

    //After sorting from newest to oldest, groups with the same time are sorted by name
    private ArrayList<OrionInpatientLabResultGroup> reverseByNameForSameTime(ArrayList<OrionInpatientLabResultGroup> groups){
        // Walks the list once, gathering each run of equal lastRecorded values in contList and
        // moving the run to finalList, sorted by name, when the time changes. For example, B(10),
        // A(10), C(5) gives contList [B]; at C it adds A, sorts to [A, B] and moves both, and C is
        // added at the end, giving A, B, C.
        ArrayList<OrionInpatientLabResultGroup> finalList = new ArrayList<>();
        ArrayList<OrionInpatientLabResultGroup> contList = new ArrayList<>();
        OrionInpatientLabResultGroup prev = null;
        for(OrionInpatientLabResultGroup cur : groups){
            if(prev != null) {
                // Each element is added only as prev, one step late, so the element that ends a
                // run joins that run when the next, different time appears.
                if (cur.getLastRecorded().equals(prev.getLastRecorded())) {
                    //add to contList
                    contList.add(prev);
                } else {
                    if (contList.size() == 0) {
                        //no same times detected
                        finalList.add(prev);
                    } else {
                        //there were same times, so add previous object to list
                        contList.add(prev);
                        //then sort contList by name
                        sortByName(contList);
                        for (OrionInpatientLabResultGroup g : contList) {
                            finalList.add(g);
                        }
                        contList.clear();
                    }
                }
            }
            prev = cur;
        }
        // A run that reaches the end of the list is moved here, together with its last element.
        if(contList.size() > 0){
            //the last object belongs to the trailing same time group
            contList.add(prev);
            sortByName(contList);
            for (OrionInpatientLabResultGroup g : contList) {
                finalList.add(g);
            }
            contList.clear();
        }
        // When the list ends without a run, the last element was never added inside the loop, so
        // it is added here; contains compares groups with equals.
        if(!finalList.contains(prev)){
            finalList.add(prev);
        }
        return finalList;
    }

    private void sortByTime(ArrayList<OrionInpatientLabResultGroup> list){
        // Ascending by lastRecorded, so the oldest come first; equal times fall back to name
        // order, for example Sodium and Calcium at the same time give Calcium first.
        list.sort((orionInpatientLabResultGroup, t1) -> {
            if(orionInpatientLabResultGroup.getLastRecorded().equals(t1.getLastRecorded())){
                //additional sorting by name
                return orionInpatientLabResultGroup.getName().compareTo(t1.getName());
            }
            return orionInpatientLabResultGroup.getLastRecorded().compareTo(t1.getLastRecorded());
        });
    }

    private void sortByName(ArrayList<OrionInpatientLabResultGroup> list){
        // Uses natural String order, which is case-sensitive: names starting with an uppercase
        // letter sort before those starting with a lowercase letter.
        list.sort(Comparator.comparing(OrionInpatientLabResultGroup::getName));
    }

    private ArrayList<OrionInpatientLabResultGroup> getWatchedTestsList(){
        ArrayList<OrionInpatientLabResultGroup> watchedTests = new ArrayList<>();
        //get the mini object watched
        if(mWatchedTests.size() > 0) {
            ArrayList<OrionInpatientLabResultGroup> tmp = new ArrayList<>(Arrays.asList(mHealthMetrics.getHealthmetrics()));
            for (OrionInpatientLabResultGroup group : tmp) {
                String tn = group.getName();
                if (mWatchedTests.contains(tn)) {
                    watchedTests.add(group);
                }
            }
        }
        return watchedTests;
    }

    private ArrayList<OrionInpatientLabResultGroup> getNotWatchedTestsList(){
        ArrayList<OrionInpatientLabResultGroup> notWatchedTests = new ArrayList<>();
        //get the mini object not watched
        ArrayList<OrionInpatientLabResultGroup> tmp = new ArrayList<>(Arrays.asList(mHealthMetrics.getHealthmetrics()));
        // With no watched names, every group counts as not watched; otherwise each group lands in
        // exactly one of the two lists.
        if(mWatchedTests.size() > 0) {
            for (OrionInpatientLabResultGroup group : tmp) {
                String tn = group.getName();
                if (!mWatchedTests.contains(tn)) {
                    notWatchedTests.add(group);
                }
            }
        }else{
            notWatchedTests.addAll(tmp);
        }
        return notWatchedTests;
    }


    @Override
    public void onHealthMetricsHeaderTapped() {
        // Same navigation as onTestInfoTapped, and it likewise needs an ordered list to have been
        // received.
        navigateToWebViewDisclaimerFragment("Learn More About Tests", null, true, mAdmittedOrderedTestsList.getOrderedTestAboutUrl(), null);
    }
}
