package epic.mychart.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;

/**
 * Lists refillable medications, each with a checkbox. On Next it starts MedRefillActivity with the
 * selected IDs and their fill pharmacies.
 */
public class MedRefillListActivity extends TitledMyChartActivity implements
        AdapterView.OnItemClickListener,
        SHCNavigationButtonFragment.OnFragmentInteractionListener {

    public static final String MEDICATIONS_LIST = "MedicationsList";
    public static final String SELECT_MEDICATION = "SelectMedication";

    private final String PARCEL_SELECTEDLIST = "ParcelSelectedList";
    private ArrayList<MedicationForRefill> medsForRefill;
    private ArrayList<Medication> medicationList;
    // Optional Parameter - used to initialize the list.
    private Medication selectMedication;
    private MedRefillListAdapter adapter;

    /**
     * Setup an action to do when the activity instantiates.
     */
    @Override
    public void onCreateInitialize(Bundle savedInstanceState) {

        // ALWAYS call the BASE
        super.onCreateInitialize(savedInstanceState);

        // localize the various passed in Parameters
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectMedication = extras.getParcelable(SELECT_MEDICATION);
        }

        // Full list of medications
        medicationList = (ArrayList<Medication>)Session.get(MEDICATIONS_LIST);

        // Filter out any non-refillable & populate selected medication
        medsForRefill = new ArrayList<>(medicationList.size());
        for (Medication med : medicationList) {
            if (med.canRefill()) {
                MedicationForRefill medForRefill = new MedicationForRefill(med, this);
                // The medication passed in SELECT_MEDICATION, matched by equals, starts checked
                // and moves to the top. All others keep their original order.
                if (selectMedication != null && selectMedication.equals(med)) {
                    medForRefill.setSelected(true);
                    medsForRefill.add(0, medForRefill);
                }
                else {
                    medsForRefill.add(medForRefill);
                }
            }
        }
    }

    /**
     * The Basic layout is the same regardless of data or errors, etc.
     */
    @Override
    protected void setupBasicLayout() {

        // Set the title
        setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillListHeader));

        // Depending on the number of medications, we may need to show a different view.
        if (medsForRefill.size() == 0) {
            // With nothing refillable, the empty message replaces the list and the Next button is
            // never set up.
            TextView empty = (TextView) findViewById(R.id.medicationrefilllist_empty);
            empty.setText(CustomStrings.get(this, CustomStrings.StringType.RxRefillListEmptyMessage));
            empty.setVisibility(View.VISIBLE);
            findViewById(R.id.medicationrefilllist_list).setVisibility(View.GONE);
        } else {
            // Set the adapter
            adapter = new MedRefillListAdapter(this, R.layout.medicationrefillrow, medsForRefill);
            ListView listView = (ListView) findViewById(R.id.medicationrefilllist_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            setupNextButton();
        }
    }

    /**
     * Helps toggle the selection of a medication when the user clicks on a row
     * @param position The position of the list item that was selected
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggle Medication selection for refill
        CheckBox selectMedCheckBox = (CheckBox) view.findViewById(R.id.medicationrefillrow_selectCheckBox);
        // The checkbox is toggled first, and its new state decides the selection, so row clicks
        // and the box stay in step.
        selectMedCheckBox.toggle();
        MedicationForRefill med = medsForRefill.get(position);
        if (med != null) {
            if (selectMedCheckBox.isChecked()) {
                med.setSelected(true);
                enableNextButton(true);
            }
            else {
                med.setSelected(false);
                // Unchecking one row may leave others selected, so the whole list is rescanned.
                // Checking a row always enables Next.
                enableNextButton(hasSelectedMedications());
            }
        }
    }

    private void setupNextButton() {
        //enable the next button if any medication is already selected
        boolean enableNext = hasSelectedMedications();

        setupBottomNavigationButton(R.id.navLayout, getString(R.string.generic_next), enableNext);
    }

    /**
     * Pack up our list of selected medications
     */
    @Override
    protected void packInstanceState(Bundle outState) {
        // Selection is saved as one boolean per position. This relies on medsForRefill being
        // rebuilt in the same order before restore.
        if (medsForRefill != null && medsForRefill.size() > 0) {
            //first get it into an array of boolean
            boolean[] selectedList = new boolean[medsForRefill.size()];
            for (int i = 0; i < medsForRefill.size(); i++) {
                selectedList[i] = medsForRefill.get(i).isSelected();
            }
            //store the boolean list
            outState.putBooleanArray(PARCEL_SELECTEDLIST, selectedList);
        }
    }

    /**
     * Unpack our list of selected medications
     */
    @Override
    protected void unpackInstanceState(Bundle inState) {
        if (medsForRefill != null && medsForRefill.size() > 0) {
            boolean[] selectedList = inState.getBooleanArray(PARCEL_SELECTEDLIST);
            // A saved array of a different length is ignored, and the selections set in
            // onCreateInitialize remain.
            if (selectedList != null && selectedList.length == medsForRefill.size()) {
                for (int i = 0; i < selectedList.length; i++) {
                    medsForRefill.get(i).setSelected(selectedList[i]);
                }
            }
        }
    }

    /**
     * Enables/Disables the button depending on whether any item in the list is marked for refill
     */
    private void enableNextButton(boolean enable) {
        buttonFragment.setEnabled(enable);
    }

    @Override
    public void onFragmentInteraction(int id) {
        // pharmacies collects each distinct fill pharmacy of the selected medications.
        // commonPharmacyID is sent only when every selected medication has the same pharmacy with
        // a non-blank ID. For example, A and A give A, while A and B, or A and one without a
        // pharmacy, give none.
        final ArrayList<Pharmacy> pharmacies = new ArrayList<>(medsForRefill.size());
        final ArrayList<String> medicationIDs = new ArrayList<>(medsForRefill.size());
        String commonPharmacyID = null;
        boolean isCommonPharmacy = true;
        for(MedicationForRefill medForRefill : medsForRefill) {
            if(medForRefill.isSelected()) {
                medicationIDs.add(medForRefill.getID());

                Pharmacy pharmacy = medForRefill.getFillPharmacy();
                if(pharmacy == null || WPString.isNullOrWhiteSpace(pharmacy.getID())) {
                    isCommonPharmacy = false;
                } else if(pharmacies.isEmpty()) {
                    pharmacies.add(pharmacy);
                    commonPharmacyID = pharmacy.getID();
                } else if(!pharmacies.contains(pharmacy)) {
                    pharmacies.add(pharmacy);
                    isCommonPharmacy = false;
                }
            }
        }
        // If the user has selected Medication for Refill, then proceed to the refill screen.
        if (medicationIDs.size() > 0) {
            Intent intent = new Intent(this, MedRefillActivity.class);

            intent.putExtra("MedicationIDsList", medicationIDs);
            intent.putExtra("FillPharmacies", pharmacies);

            if(isCommonPharmacy) {
                intent.putExtra("CommonPharmacyID", commonPharmacyID);
            }
            startActivity(intent);
        }
        else {
            // No medications were selected for refill.
            displayOkAlert(R.string.medicationrefill_noMedsSelected);
        }
    }

    /**
     * Determines if any of the medications in the list have been marked for refilling
     * @return True if there is at least one selected medication in the list otherwise False
     */
    private boolean hasSelectedMedications() {
        // An empty list gives false.
        for (MedicationForRefill med : medsForRefill) {
            if (med.isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Not Implemented.
     */
    @Override
    protected void doLoad() {
        // We don't want to implement the doLoad, because we are already accommodating the data.
    }

    /**
     * Indicate whether the data is ready.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    /**
     * Display the data.
     */
    @Override
    protected void displayData() {
        // Nothing to do, the setupBasic Layout handles it.
    }

    /**
     * The screen's layout.
     */
    @Override
    protected int layoutID() {
        return R.layout.medicationrefilllist_activity;
    }

    /**
     * Indicate whether the data is displayed.
     */
    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object result) {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }
}
