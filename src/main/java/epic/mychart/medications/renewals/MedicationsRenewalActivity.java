/*
 * Hosts the medication renewal workflow: onCreate reads an optional preselected OrionPrescription
 * from the intent extras and the renewable list from Session, and hands both to a
 * MedicationsRenewalPagesFlow stored in mPagesFlow. The flow later calls workflowIsCompleted,
 * which reads the flow's success flag to choose between a success dialog and an error dialog;
 * dismissing the dialog starts the standalone medications screen. A pickup pharmacy picker runs
 * through a launcher registered when the activity is constructed. Fetching that launcher raises a
 * flag that the flow checks before it submits, and the result callback passes any chosen pharmacy
 * to the flow and clears the flag.
 */
package epic.mychart.medications.renewals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import epic.mychart.android.library.R;
import epic.mychart.general.CustomStrings;
import epic.mychart.springboard.MainActivity;
import epic.mychart.utilities.Session;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class MedicationsRenewalActivity extends WorkflowActivity {

    /**
     * Extras key under which callers pass the preselected OrionPrescription; onCreate reads it
     * with getSerializable.
     */
    public static final String SELECT_MEDICATION = "SelectMedication";
    private final String PARCEL_SELECTEDLIST = "ParcelSelectedList";
    /**
     * True from the moment getChoosePickupPharmacyLauncher is called until the picker result
     * arrives; while it is true, MedicationsRenewalPagesFlow.completeFlow does not submit the
     * request.
     */
    boolean choosePickupPharmacyInProgress = false;
    private ActivityResultLauncher<Intent> choosePickupPharmacyLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {

                    // A cancelled picker leaves the current pharmacy untouched, but the flag is
                    // still cleared below so that submission is no longer blocked.
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {

                        Intent data = activityResult.getData();
                        if (data != null &&
                                data.hasExtra("SelectedPickupPharmacy")) {
                            OrionPharmacy pharmacy = (OrionPharmacy) data.getSerializableExtra("SelectedPickupPharmacy");
                            MedicationsRenewalPagesFlow pageFlow = (MedicationsRenewalPagesFlow) mPagesFlow;
                            pageFlow.refreshPickupPharmacy(pharmacy);
                        }
                    }
                    choosePickupPharmacyInProgress = false;
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set the title of the activity
        setTitle(CustomStrings.get(this, CustomStrings.StringType.RxRefillListHeader));

        //set the title for the actual workflow page
        mWorkflowTitle = CustomStrings.get(this, CustomStrings.StringType.RxRefillListHeader);

        // get the extras from the intent
        Bundle bundle = getIntent().getExtras();
        OrionPrescription selectedMedication = null;

        if (bundle != null) {
            selectedMedication = (OrionPrescription) bundle.getSerializable(SELECT_MEDICATION);
        }

        // get the renewable medications from the session
        ArrayList<OrionPrescription> renewableMedications = (ArrayList<OrionPrescription>) Session.get("CurrentRenewableMedications");

        // The flow constructor casts this activity to FlowEventsListener and throws a
        // RuntimeException if it does not implement it.
        mPagesFlow = new MedicationsRenewalPagesFlow(this, renewableMedications, selectedMedication);
    }

    @Override
    public void workflowIsCompleted() {
        Log.d("MedicationsRenewalActivity", "workflowIsCompleted()");

        MedicationsRenewalPagesFlow flow = (MedicationsRenewalPagesFlow) mPagesFlow;

        if (flow.isSubmitRequestSuccess()) {
            // Successful request, we show a user-friendly message.
            showSuccessMessage(getResources().getString(R.string.dialog_title_success),
                    getString(R.string.medicationrefill_refillSucess), false);
        } else {
            // Problem with the request
            showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry),
                    getResources().getString(R.string.medicationrefill_refillUnknownError), false,
                    SHCMessageDialog.DialogType.ErrorDialog);
        }
    }

    @Override
    protected void windowMessageDismissed() {
        startActivity(MainActivity.makeMedicationsStandaloneIntent(this));
    }

    @Override
    public void cleanupOnCancel() {
        super.cleanupOnCancel();

        MedicationsRenewalPagesFlow pageFlow = (MedicationsRenewalPagesFlow) mPagesFlow;
        ArrayList<OrionPrescription> renewableMedications = pageFlow.getRenewableMedicationsList();

        // Reset all the selected flags.
        for (OrionPrescription renewable : renewableMedications) {
            // The flags sit on the same objects held in the Session list, and the list page does
            // not reset them when nothing is selected, so without this reset a later renewal would
            // open with the old selections still shown.
            renewable.setSelected(false);
        }
    }

    /**
     * Raises the in-progress flag as a side effect, so this should be called only when the picker
     * is about to launch; otherwise the flag stays set and completeFlow will not submit.
     */
    public ActivityResultLauncher<Intent> getChoosePickupPharmacyLauncher() {
        choosePickupPharmacyInProgress = true;
        return choosePickupPharmacyLauncher;
    }

    public boolean isChoosePharmacyInProgress() {
        return choosePickupPharmacyInProgress;
    }
}
