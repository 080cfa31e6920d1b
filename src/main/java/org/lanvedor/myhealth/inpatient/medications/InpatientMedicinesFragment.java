/*
 * Shows the patient's inpatient medications in two tabs, one for regular doses and one for
 * as-needed (PRN) doses, each sortable by last-taken time or by name. On view creation a ViewModel
 * loads the dashboard and its LiveData drives the screen: on data, the medications are split into
 * two lists, sorted in place, and the list for the current tab is shown; on a null or empty result
 * an empty-state view replaces the list. The sort dialog and the segmented control both change
 * shared fields and then call displayData again. Tapping a row navigates to a details screen with
 * that medication's id and name.
 */
package org.lanvedor.myhealth.inpatient.medications;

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
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHSegmentedControl;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.inpatient.InpatientSortListAdapter;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.InpatientSortOptions;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDashboard;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMedication;

/**
 * Fragment that displays patients medications and related Information
 */
public class InpatientMedicinesFragment extends MyChartFragment
        implements SHSegmentedControl.SHSegmentedControlListener {

    /**
     * Set in onCreateOptionsMenu, which only runs after setHasOptionsMenu(true) is called once
     * data arrives.
     */
    private MenuItem                           mSortByMenuItem;
    private ListView                           mListView;
    private EmptyStateView                     mErrorView;
    private ViewGroup                          mContentLayout;
    private SHSegmentedControl                 mViewTypeSelector;
    /**
     * Dialog titles in display order; the tapped row's position indexes this list, so its order
     * fixes which option each row selects.
     */
    private ArrayList<String>                  mSortOptions;
    /**
     * Non-PRN medications; this list and the PRN list below are sorted in place, and the adapter
     * reads the same list, so row positions match list indexes.
     */
    private ArrayList<OrionInpatientMedication> mPrimaryMedications;
    private ArrayList<OrionInpatientMedication> mAsNeededMedications;
    /**
     * Time is the starting sort, so the first display orders by last-taken time.
     */
    private InpatientSortOptions.SortingOption mSelectedSortOption  = InpatientSortOptions.SortingOption.Time;
    /**
     * Kept on the fragment, not the view, so a recreated view reopens on the same tab.
     */
    private boolean                            mShowPrimaryMeds = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two entries, last-taken first, matching the default Time sort.
        mSortOptions = new ArrayList<>(Arrays.asList(getResources().getString(R.string.option_lasttaken),
                                                                    getResources().getString(R.string.option_name)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inpatient_medicines_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentLayout = view.findViewById(R.id.content_container);
        mErrorView = view.findViewById(R.id.medications_errorView);
        mViewTypeSelector = view.findViewById(R.id.testsview_segmented_control);
        mListView = view.findViewById(R.id.medications_listView);

        // Index 0 is the primary tab and 1 the as-needed tab, matching onSegmentSelectionChanged.
        int defaultSelectionIndex = mShowPrimaryMeds ? 0 : 1;
        mViewTypeSelector.initializeSegmentedControl(new ArrayList<>(Arrays.asList(getResources().getString(R.string.primary_medications),
                                                                getResources().getString(R.string.as_needed))),
                                                    R.color.shcTeal, defaultSelectionIndex, this);
        mListView.setOnItemClickListener((adapterView, view1, position, id) -> startMedicationDetailsActivity(position));

        // Fresh lists per view so a recreated view does not append to earlier results.
        mPrimaryMedications = new ArrayList<>();
        mAsNeededMedications = new ArrayList<>();

        showSpinner();

        InpatientMedicinesFragmentViewModel medicinesFragmentViewModel =
                                    new ViewModelProvider(this).get(InpatientMedicinesFragmentViewModel.class);

        // Null means the load failed; the medications themselves are then read from
        // InpatientDataManager's dashboard rather than from the emitted value.
        medicinesFragmentViewModel.getOrionInpatientDashboard().observe(getViewLifecycleOwner(),
                orionInpatientDashboard -> {
                    dismissSpinner();
                    if (orionInpatientDashboard != null) {
                        OrionInpatientDashboard orionInpatientDashboard1 = InpatientDataManager.getInstance().getOrionDashboard();
                        if (orionInpatientDashboard1 != null && orionInpatientDashboard1.getMedications().length > 0) {
                            // The sort menu is offered only when there are medications to sort.
                            setHasOptionsMenu(true);
                            getFilteredMedicationsLists();
                            sortFilteredMedications();
                            displayData();
                        } else {
                            // No medications at all: the tab selector is hidden, since neither tab
                            // has anything to show.
                            showEmptyView(R.string.no_any_medications_msg_title_ip_ed,
                                    R.string.no_medications_msg_inpatient_ed, false);
                        }
                    } else {
                        showEmptyView(R.string.no_any_medications_msg_title_ip_ed,
                                R.string.no_medications_msg_inpatient_ed, false);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sortby, menu);
        mSortByMenuItem = menu.findItem(R.id.option_sortby);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.option_sortby) {
            // Disabled while the dialog is open so a second tap cannot stack another dialog; the
            // dismiss listener re-enables it.
            mSortByMenuItem.setEnabled(false);
            showSortOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showSortOptionsDialog() {

        SHCMessageDialog.Builder builder =
                new SHCMessageDialog.Builder(requireContext())
                        .setTitle(getResources().getString(R.string.careteam_sortby))
                        .showTitleImage(true)
                        .setDialogType(SHCMessageDialog.DialogType.Confirm);

        final SHCMessageDialog dialog = builder.create();
        ListView listItemView = dialog.getListItemView();

        // The adapter receives the current option, presumably to mark it in the list.
        InpatientSortListAdapter adapter = new InpatientSortListAdapter(requireContext(), mSortOptions, mSelectedSortOption);

        listItemView.setAdapter(adapter);
        listItemView.setOnItemClickListener((adapterView, view, position, id) -> {
            dialog.dismiss();
            // Converts the tapped title back into a sorting option, then re-sorts both lists and
            // redraws.
            mSelectedSortOption = InpatientSortOptions.getSortingOptionByTitle(mSortOptions.get(position));
            sortFilteredMedications();
            displayData();
        });

        dialog.setOnDismissListener(() -> mSortByMenuItem.setEnabled(true));

        dialog.showWindow(getView());
    }

    /**
     * Sorts both lists whatever tab is visible, so switching tabs later needs no extra sort.
     */
    private void sortFilteredMedications() {
        switch (mSelectedSortOption) {
            case Time:
                // Empty lists are skipped; sorting them would change nothing.
                if (mPrimaryMedications.size() > 0) {
                    sortByTime(mPrimaryMedications);
                }

                if (mAsNeededMedications.size() > 0) {
                    sortByTime(mAsNeededMedications);
                }
                break;
            case Name:
                if (mPrimaryMedications.size() > 0) {
                    sortByName(mPrimaryMedications);
                }

                if (mAsNeededMedications.size() > 0) {
                    sortByName(mAsNeededMedications);
                }
                break;
        }
    }

    private void sortByName(ArrayList<OrionInpatientMedication> meds) {
        // Case-insensitive, so "aspirin" and "Aspirin" compare equal and both sort before
        // "Bisoprolol".
        meds.sort((orionInpatientMedication, t1) -> orionInpatientMedication.getName().compareToIgnoreCase(t1.getName()));
    }

    /**
     * Medications with a last-taken value come first, newest at the top by string order, followed
     * by those without one in their original order. Example: last-taken values "b", "", "a", "c"
     * split into [b, a, c] and [""], sort to a, b, c, reverse to c, b, a, giving c, b, a, "".
     */
    private void sortByTime(ArrayList<OrionInpatientMedication> meds) {
        ArrayList<OrionInpatientMedication> medicationsWithTimeData = new ArrayList<>();
        ArrayList<OrionInpatientMedication> medicationsWithNoTimeData = new ArrayList<>();

        for (OrionInpatientMedication inpatientMedication : meds) {
            if (!TextUtils.isEmpty(inpatientMedication.getMedInfo().getLastTaken())) {
                medicationsWithTimeData.add(inpatientMedication);
            } else {
                medicationsWithNoTimeData.add(inpatientMedication);
            }
        }

        // Every element here has a non-empty last-taken value, so only the first branch runs and
        // values compare as plain strings, ascending.
        medicationsWithTimeData.sort((left, right) -> {
            if (!TextUtils.isEmpty(left.getMedInfo().getLastTaken()) &&
                        !TextUtils.isEmpty(right.getMedInfo().getLastTaken())) {
                return left.getMedInfo().getLastTaken().compareTo(right.getMedInfo().getLastTaken());
            } else {
                if (!TextUtils.isEmpty(left.getMedInfo().getLastTaken())) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        //reverse to get latest time on the top
        meds.clear();
        // Reversing the ascending order puts the greatest string first.
        Collections.reverse(medicationsWithTimeData);
        meds.addAll(medicationsWithTimeData);
        meds.addAll(medicationsWithNoTimeData);
    }

    /**
     * Builds a fresh adapter over the list for the current tab each time, so a re-sort or tab
     * change is reflected right away.
     */
    private void displayData() {

        mViewTypeSelector.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        if (mShowPrimaryMeds) {
            // An empty tab keeps the selector visible so the user can switch to the other tab.
            if (mPrimaryMedications.size() == 0) {
                showEmptyView(R.string.no_primary_medications_msg_title_ip_ed,
                        R.string.no_medications_msg_inpatient_ed, true);
            } else {
                InpatientMedicationsAdapter adapter = new InpatientMedicationsAdapter(requireContext(),
                        R.layout.inpatient_medications_row, R.id.name_textview, mPrimaryMedications);
                mListView.setAdapter(adapter);
                mListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAsNeededMedications.size() == 0) {
                showEmptyView(R.string.no_asneeded_medications_msg_title_ip_ed,
                        R.string.no_asneeded_medications_msg_inpatient_ed, true);
            } else {
                InpatientMedicationsAdapter adapter = new InpatientMedicationsAdapter(requireContext(),
                        R.layout.inpatient_medications_row, R.id.name_textview, mAsNeededMedications);
                mListView.setAdapter(adapter);
                mListView.setVisibility(View.VISIBLE);

            }
        }

        // Shown on every display until the setting key is stored; the button listener stores it,
        // so later calls skip the dialog.
        if (!Storage.containsApplicationSetting("INPATIENT_SHOW_MEDICATIONS_DISCLAIMER")) {
            showDisclaimer("Medications",
                    getResources().getString(R.string.medications_disclaimer),
            view -> {
                dismissSpinner();
                Storage.setApplicationBoolean("INPATIENT_SHOW_MEDICATIONS_DISCLAIMER", false);
            });
        }
    }

    /**
     * Hides the list and shows the error view with the given title and message resources;
     * showSegmentedControl decides whether the tab selector stays reachable.
     */
    private void showEmptyView(int msgTitle, int msgText, boolean showSegmentedControl) {
        mListView.setVisibility(View.GONE);

        if (showSegmentedControl) {
            mViewTypeSelector.setVisibility(View.VISIBLE);
        } else {
            mViewTypeSelector.setVisibility(View.GONE);
        }

        mErrorView.setupView(String.valueOf('f'),
                getResources().getString(msgTitle),
                getResources().getString(msgText));
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Appends to the two lists without clearing them, so it relies on onViewCreated having just
     * created them empty.
     */
    private void getFilteredMedicationsLists() {
        InpatientDataManager manager = InpatientDataManager.getInstance();
        OrionInpatientMedication[] medications = manager.getOrionDashboard().getMedications();
        for (OrionInpatientMedication medication : medications) {
            if (!medication.isPRN()) {
                mPrimaryMedications.add(medication);
            } else {
                mAsNeededMedications.add(medication);
            }
        }
    }

    /**
     * Builds a confirm dialog with no close button and one primary button, so the given listener's
     * button is the only way to answer it.
     */
    private void showDisclaimer(final String title, final String message, final View.OnClickListener listener) {

        SHCMessageDialog.Builder builder =
                new SHCMessageDialog.Builder(requireContext())
                        .setTitle(title)
                        .setMessage(message)
                        .showTitleImage(false)
                        .setDialogType(SHCMessageDialog.DialogType.Confirm)
                        .showCloseButton(false);

        final SHCMessageDialog dialog = builder.create();

        MessageDlgButtonDescriptor button = new MessageDlgButtonDescriptor();
        button.title = "I Understand";
        button.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        button.listener = listener;
        ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
        buttonList.add(button);
        PopupButtonListAdapter adapter = new PopupButtonListAdapter(requireContext(), dialog, buttonList);
        dialog.getButtonListView().setAdapter(adapter);

        dialog.showWindow(getView());
    }

    /**
     * The position comes from the list adapter, which was built from the list for the tab that is
     * currently shown, so the same flag picks the right list here.
     */
    private void startMedicationDetailsActivity(int position) {
        OrionInpatientMedication selectedMedication;
        if (mShowPrimaryMeds) {
            selectedMedication = mPrimaryMedications.get(position);
        } else {
            selectedMedication = mAsNeededMedications.get(position);
        }

        navigateToMedicineDetailsFragment(selectedMedication.getId(), selectedMedication.getName());
    }

    @Override
    public void onSegmentSelectionChanged(int selectedIndex) {
        // Any index other than 0 or 1 leaves the flag unchanged but still redraws.
        switch (selectedIndex) {
            case 0:     //Primary
                mShowPrimaryMeds = true;
                break;
            case 1:    //As needed
                mShowPrimaryMeds = false;
                break;
        }

        displayData();
    }

    /**
     * Uses the navigation action defined for this fragment, passing the id and name as its
     * arguments.
     */
    private void navigateToMedicineDetailsFragment(String medicationId, String medicationName) {
        NavController navController = NavHostFragment.findNavController(this);
        NavDirections directions = InpatientMedicinesFragmentDirections
                .actionInpatientMedicinesFragmentToMedicineDetailsFragment(medicationId, medicationName);
        navController.navigate(directions);
    }
}
