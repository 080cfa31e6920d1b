/*
 * First page of the workflow: it shows the renewable medications as a list with checkboxes and
 * keeps mSelectedMedications in step with each prescription's selected flag. The flow calls
 * setupLayout each time the page is entered; it copies the given list, decides what starts
 * selected, binds a new SHCMedsRenewalListAdapter and revalidates. Row taps toggle the checkbox
 * and add the row to the selection or remove it. validatePage marks the page Complete only while
 * at least one medication is selected, and the flow later reads getSelectedMedications to set up
 * the request page.
 */
package epic.mychart.medications.renewals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.medications.SHCMedsRenewalListAdapter;

import java.util.ArrayList;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class MedicationsRenewalListPage extends WorkflowPage implements AdapterView.OnItemClickListener {

    private SHCMedsRenewalListAdapter mAdapter;
    private ArrayList<OrionPrescription> mRenewableMedicationsList = new ArrayList<>();
    /**
     * Kept across setupLayout calls, so returning from the request page restores the earlier
     * choices; the flow passes this list on for submission.
     */
    private ArrayList<OrionPrescription> mSelectedMedications = new ArrayList<>();

    public MedicationsRenewalListPage(Context context, String pageID) {
        super(context);

        mPageId = pageID;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.medicationrefilllist, null);

        mPageId = pageID;
        // MedicationsRenewalPagesFlow.tryToAdvancePage compares this page type string to tell the
        // list page from the request page.
        mPageType = MedicationsRenewalPagesFlow.RenewalStep.SelectMedications.getStep();
        mBottomButtonTitle = "Next";
        setContentView(view);
    }

    public void setupLayout(ArrayList<OrionPrescription> renewableMedications, OrionPrescription selectedMedication) {
        // Clearing first makes repeated calls replace the list instead of appending to it.
        if (mRenewableMedicationsList.size() > 0) {
            mRenewableMedicationsList.clear();
        }
        // Fill the list of renewable medications
        mRenewableMedicationsList.addAll(renewableMedications);

        // If there is exactly 1 renewable medication, then we autoselect the medication.
        if (mRenewableMedicationsList.size() == 1) {
            mRenewableMedicationsList.get(0).setSelected(true);
            // The single item replaces any earlier selection, so no stale entry can remain beside
            // it.
            mSelectedMedications.clear();
            mSelectedMedications.add(mRenewableMedicationsList.get(0));
        } else if (selectedMedication != null && mSelectedMedications.isEmpty()) { // If we are provided a medication to autoselect (from where the wizard was started), we autoselect it here.
            // The preselection applies only while nothing is selected yet, which means on first
            // entry. Rows are matched by id: for example, a preselected id found in the list marks
            // that row, and every other row's flag is cleared.
            for (OrionPrescription prescription : mRenewableMedicationsList) {
                if (prescription.getId().equals(selectedMedication.getId())) {
                    prescription.setSelected(true);
                    mSelectedMedications.add(selectedMedication);
                } else {
                    prescription.setSelected(false);
                }
            }
        } else if (mSelectedMedications.size() > 0) {
            // If there is a list of selected medications, go through the current list and mark
            // the prescriptions as selected if they're in the selected list
            ArrayList<String> ids = new ArrayList<>();
            for (OrionPrescription prescription : mSelectedMedications) {
                ids.add(prescription.getId());
            }

            // Rows not in the saved selection are explicitly unflagged, so flags set elsewhere do
            // not carry over.
            for (OrionPrescription prescription : mRenewableMedicationsList) {
                if (ids.contains(prescription.getId())) {
                    prescription.setSelected(true);
                } else {
                    prescription.setSelected(false);
                }
            }
        }

        mAdapter = new SHCMedsRenewalListAdapter(getContext(), R.layout.medicationrefillrow, mRenewableMedicationsList);
        ListView listView = (ListView) this.findViewById(R.id.medicationrefilllist_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        validatePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checkbox drives the model: after the toggle, checked adds the medication to the
        // selection and unchecked removes it.
        CheckBox medicationCheckBox = (CheckBox) view.findViewById(R.id.medicationrefillrow_selectCheckBox);
        // Set the checkbox to checked or unchecked
        medicationCheckBox.toggle();

        OrionPrescription medication = mRenewableMedicationsList.get(position);
        if (medicationCheckBox.isChecked()) {
            medication.setSelected(true);
            mSelectedMedications.add(medication);
        } else {
            medication.setSelected(false);
            mSelectedMedications.remove(medication);
        }

        validatePage();
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = new ValidationResult();

        // The returned ValidationResult is always a fresh default object; only the page state
        // carries the outcome.
        if (mSelectedMedications.size() > 0) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    public ArrayList<OrionPrescription> getSelectedMedications() {
        return mSelectedMedications;
    }
}
