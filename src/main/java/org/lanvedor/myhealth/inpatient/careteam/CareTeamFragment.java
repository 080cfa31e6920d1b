/*
 * Shows the patient's care team as a tappable provider list, taking either an inpatient or an
 * outpatient path that is chosen once in onViewCreated. The care team arrives through LiveData
 * from CareTeamViewModel, and each observer hides the spinner and either shows an empty or error
 * state or calls displayData. For inpatients, the segmented control and the sort dialog change
 * mShowTodayProviders and mSelectedSortOption and then rebuild the list. Tapping a row that has a
 * profile URL opens that URL externally and logs the visit through OrionApi.
 */
package org.lanvedor.myhealth.inpatient.careteam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHSegmentedControl;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.inpatient.InpatientSortListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.InpatientSortOptions;
import org.taltara.myhealth.orionapi.model.OrionProvider;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientCareTeam;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider;
import org.taltara.myhealth.orionapi.model.outpatient_careteam.OrionOutpatientCareTeam;

/**
 * Fragment to show a list of the patient's care team.
 */
public class CareTeamFragment extends MyChartFragment implements SHSegmentedControl.SHSegmentedControlListener {
    private SHSegmentedControl mViewTypeSelector;
    private View mContentView;
    private View mRootView;
    private EmptyStateView mErrorView;
    private ListView mProvidersListView;

    /**
     * Starts on today's team, which matches segment index 0 in onSegmentSelectionChanged.
     */
    private boolean mShowTodayProviders = true;
    private boolean mInPatient;

    private OrionInpatientCareTeam mInpatientCareTeam;
    private OrionOutpatientCareTeam mOutpatientCareTeam;
    private CareTeamListAdapter mInpatientCareTeamAdapter;
    private OutpatientCareTeamListAdapter mOutpatientCareTeamAdapter;

    private ArrayList<OrionInpatientProvider> mProvidersToShow;
    private ArrayList<OrionProvider> mOutpatientProviders;
    private ArrayList<String> mSortOptions;

    private MenuItem mSortByMenuItem;
    private InpatientSortOptions.SortingOption mSelectedSortOption = InpatientSortOptions.SortingOption.Time;

    // This Method is Called When Fragment Created First Time
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of these labels becomes the row order in the sort dialog, and the dialog maps
        // each row position to SortingOption by ordinal.
        mSortOptions = new ArrayList<>(Arrays.asList(
                getResources().getString(R.string.option_mostrecent),
                getResources().getString(R.string.option_name),
                getResources().getString(R.string.option_role)
        ));
        // Any app mode other than OUT_PATIENT counts as inpatient here, but onViewCreated may
        // still reset this to false.
        mInPatient = SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT;
    }

    // This Method is Called When Fragment Inflate a Layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Make sure we don't inflate the view multiple times.
        if (mRootView == null) {
            // The inflated root is kept and returned again on later calls, so fields found in
            // onViewCreated point into the same view tree each time.
            mRootView = inflater.inflate(R.layout.inpatient_careteam, viewGroup, false);
        }
        return mRootView;
    }

    //This Method is Called When View Created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner stays up until whichever LiveData observer is registered below delivers a
        // value, and each observer dismisses it first.
        showSpinner();

        // The ViewModel is scoped to this fragment, and asking it for a LiveData the first time
        // starts the network load.
        CareTeamViewModel viewModel = new ViewModelProvider(this).get(CareTeamViewModel.class);

        mContentView = view.findViewById(R.id.content_container);
        mErrorView = view.findViewById(R.id.careteam_emptyView);

        mProvidersListView = view.findViewById(R.id.providers_listView);

        // Set up the Segmented Control
        mViewTypeSelector = view.findViewById(R.id.testsview_segmented_control);
        if (mInPatient) {
            ArrayList<String> segmentNames = new ArrayList<>(Arrays.asList(getResources().getString(R.string.today_s_team_title), getResources().getString(R.string.all_title)));
            mViewTypeSelector.initializeSegmentedControl(segmentNames, R.color.shcTeal, this);
        }

        // The inpatient adapter returns null for its section header rows, so the null checks below
        // keep header taps from doing anything.
        mProvidersListView.setOnItemClickListener((parent, view1, position, id) -> {
            String url = "";
            if (mInPatient) {
                OrionInpatientProvider provider = (OrionInpatientProvider) mInpatientCareTeamAdapter.getItem(position);
                if (provider != null) {
                    url = provider.getProfile().getProfileUrl();
                }
            } else {
                OrionProvider provider = (OrionProvider) mOutpatientCareTeamAdapter.getItem(position);
                if (provider != null) {
                    url = provider.getProfileUrl();
                }
            }
            // Only rows with a non-empty profile URL open a browser intent and log an EXTERNAL_WEB
            // event with that URL.
            if (!WPString.isNullOrEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("url", url);
                OrionApi.logEvent(OrionLogEventType.EXTERNAL_WEB, properties, null);
            }
        });

        // Without inpatient connect info the outpatient path is used even in an inpatient app
        // mode, and clearing mInPatient keeps displayData and the click listener on that path.
        if (SHCApplication.getCurrentAccount().getOrionInpatientConnectInfo() == null || !mInPatient) {
            mInPatient = false;
            viewModel.getOutpatientTeamLiveData().observe(getViewLifecycleOwner(), outpatientCareTeam -> {
                dismissSpinner();
                mOutpatientCareTeam = outpatientCareTeam;
                // A null value means the load failed, which shows a different message from a team
                // that loaded but has no providers.
                if (mOutpatientCareTeam == null) {
                    handleNoDataError(getString(R.string.dialog_title_we_are_sorry), getString(R.string.content_load_error));
                } else {
                    if (mOutpatientCareTeam.getProviders().length == 0) {
                        handleNoDataError(getString(R.string.no_careteam_msg_title), getString(R.string.no_careteam_msg_outpatient));
                    } else {
                        // The provider array is copied into a list because the outpatient adapter
                        // is built from an ArrayList.
                        mOutpatientProviders = new ArrayList<>(Arrays.asList(mOutpatientCareTeam.getProviders()));
                        displayData();
                    }
                }

            });
        } else {
            viewModel.getInpatientCareTeamLiveData().observe(getViewLifecycleOwner(), careTeam -> {
                dismissSpinner();
                mInpatientCareTeam = careTeam;
                if (mInpatientCareTeam == null) {
                    handleNoDataError(getString(R.string.dialog_title_we_are_sorry), getString(R.string.content_load_error));
                } else {
                    // The team is only treated as empty when both the important and the other
                    // provider arrays are empty.
                    if (mInpatientCareTeam.getImportantProviders().length == 0 && mInpatientCareTeam.getOtherProviders().length == 0) {
                        handleNoDataError(getString(R.string.no_careteam_msg_title), getString(R.string.no_careteam_msg_inpatient));
                    } else {
                        displayData();
                    }
                }
            });
        }
    }

    private void displayData() {
        // The segmented control is visible only on the inpatient path, so segment changes only
        // ever reach the inpatient display.
        if (mInPatient) {
            mViewTypeSelector.setVisibility(View.VISIBLE);
            displayInpatientProviders();
        } else {
            mViewTypeSelector.setVisibility(View.GONE);
            displayOutpatientProviders();
        }
    }

    private void displayInpatientProviders() {
        if (mInpatientCareTeamAdapter == null) {
            // The adapter keeps a reference to mProvidersToShow, so later calls refill this same
            // list in place instead of making a new adapter.
            mProvidersToShow = mInpatientCareTeam.getProvidersToDisplay(mShowTodayProviders, mSelectedSortOption);
            mInpatientCareTeamAdapter = new CareTeamListAdapter(requireContext(), mProvidersToShow);
            // The important count decides the adapter's header rows; with 3 important and 4 other
            // providers the list has 9 rows, with headers at positions 0 and 4.
            mInpatientCareTeamAdapter.setImportantProvidersCount(mInpatientCareTeam.getImportantProvidersCount(mShowTodayProviders));
            mProvidersListView.setAdapter(mInpatientCareTeamAdapter);
        } else {
            mProvidersToShow.clear();
            mProvidersToShow.addAll(mInpatientCareTeam.getProvidersToDisplay(mShowTodayProviders, mSelectedSortOption));
            mInpatientCareTeamAdapter.setImportantProvidersCount(mInpatientCareTeam.getImportantProvidersCount(mShowTodayProviders));
            mInpatientCareTeamAdapter.notifyDataSetChanged();
        }
        checkShouldShowSortByOption();
    }

    private void checkShouldShowSortByOption() {
        // The sort menu appears only when at least two providers fall outside the important count;
        // for example 6 shown with 3 important leaves 3, so the menu is shown.
        boolean shouldShowSortBy = (mProvidersToShow.size() - mInpatientCareTeam.getImportantProvidersCount(mShowTodayProviders)) >= 2;
        setHasOptionsMenu(shouldShowSortBy);
    }


    /**
     * The outpatient adapter is created once, and later calls leave the list as it is.
     */
    private void displayOutpatientProviders() {
        if (mOutpatientCareTeamAdapter == null) {
            mOutpatientCareTeamAdapter = new OutpatientCareTeamListAdapter(requireContext(), mOutpatientProviders);
            mProvidersListView.setAdapter(mOutpatientCareTeamAdapter);
        }
    }

    // Handles the case where data failed to get loaded
    private void handleNoDataError(String errorTitle, String dialogsubtitle) {
        mContentView.setVisibility(View.GONE);
        mErrorView.setupView(String.valueOf('['), errorTitle, dialogsubtitle);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSegmentSelectionChanged(int selectedIndex) {
        // An index other than 0 or 1 leaves the flag unchanged but still redraws the list.
        switch (selectedIndex) {
            case 0:
                mShowTodayProviders = true;
                break;
            case 1:
                mShowTodayProviders = false;
                break;
        }
        displayData();
    }


    // Fragment can provide containers with menu items
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.sortby, menu);
        mSortByMenuItem = menu.findItem(R.id.option_sortby);
    }

    //called whenever Menu Item Clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.option_sortby) {
            // The menu item is disabled while the dialog is open so a second dialog cannot be
            // stacked, and the dismiss listener turns it back on.
            mSortByMenuItem.setEnabled(false);
            showSortOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows available options to sort by
     */
    private void showSortOptionsDialog(){

        // With no labels there is nothing to choose, so no dialog is built.
        if (mSortOptions.size() == 0){
            return;
        }

        SHCMessageDialog dlg;
        dlg = new SHCMessageDialog.Builder(requireContext())
                .setTitle(getResources().getString(R.string.careteam_sortby))
                .showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();
        ListView sortList = dlg.getListItemView();
        // The current option is passed in so the adapter can mark the active choice.
        sortList.setAdapter(new InpatientSortListAdapter(requireContext(), mSortOptions, mSelectedSortOption));
        sortList.setOnItemClickListener((parent, view, position, id) -> {
            dlg.dismiss();
            // This relies on the label order in mSortOptions matching the declaration order of
            // SortingOption; for example row 1, the name label, maps to values()[1].
            mSelectedSortOption = InpatientSortOptions.SortingOption.values()[position];
            displayInpatientProviders();
        });

        dlg.setOnDismissListener(() -> {
            mSortByMenuItem.setEnabled(true);
        });

        dlg.showWindow(getView());
    }
}
