/*
 * Hosts the single-page remove-medication workflow. onCreate reads the medication name, id and
 * standalone flag from the launching Intent and builds a RemoveMedicationPagesFlow from them. When
 * the flow reports completion, its success flag chooses a success or an error dialog. Dismissing
 * that dialog returns the outcome to the caller and finishes the activity.
 */
package org.lanvedor.myhealth.echeckin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class RemoveMedicationActivity extends WorkflowActivity {

    /**
     * Read from the Intent in onCreate, false when the extra is absent; it chooses the result code
     * and extras in windowMessageDismissed.
     */
    boolean isStandaloneMedicationMode = false;
    /**
     * Replaced in onCreate by the Intent extra, which is null when absent; returned as
     * RemovedMedicationId after a successful standalone removal.
     */
    String medId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.remove_medication));
        mWorkflowTitle = getString(R.string.shc_echeckin_removemedication_workflow_title);

        Intent intent = getIntent();
        String medName = intent.getStringExtra("MedicationName");
        medId = intent.getStringExtra("MedicationId");
        isStandaloneMedicationMode = intent.getBooleanExtra("IsStandaloneMedicationMode", false); // default is false

        mPagesFlow = new RemoveMedicationPagesFlow(this, medName, medId);
    }

    @Override
    protected void setupBasicLayout() {
        super.setupBasicLayout();
        // Adds a Submit button to navLayout once the base layout is built.
        setupBottomNavigationButton(R.id.navLayout, "Submit", true);
    }

    @Override
    public void workflowIsCompleted() {
        // The flow calls this after its request ends, whether or not it succeeded, so the flag
        // tells the two outcomes apart.
        boolean success = ((RemoveMedicationPagesFlow) mPagesFlow).isRemoveMedicationSuccess();
        removeMedicationDone(success);
    }


    private void removeMedicationDone(boolean success) {
        if (success) {
            showSuccessMessage(getResources().getString(R.string.dialog_title_success), getString(R.string.shc_echeckin_remove_medication_success_message), false);
        } else {
            showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), getResources().getString(R.string.shc_echeckin_remove_medication_server_error_message), false, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }

    @Override
    protected void windowMessageDismissed() {
        // Outside standalone mode, REQUEST_CODE_REMOVE_MEDICATION_RESULT is returned with
        // ActionSuccess. Standalone mode uses RESULT_OK and adds RemovedMedicationId only when
        // removal succeeded.
        if (!isStandaloneMedicationMode) {
            Intent returnIntent = new Intent();
            boolean success = ((RemoveMedicationPagesFlow) mPagesFlow).isRemoveMedicationSuccess();
            returnIntent.putExtra("ActionSuccess", success);
            setResult(Constants.REQUEST_CODE_REMOVE_MEDICATION_RESULT, returnIntent);
            finish();
        } else {
            Intent returnIntent = new Intent();
            boolean success = ((RemoveMedicationPagesFlow) mPagesFlow).isRemoveMedicationSuccess();
            returnIntent.putExtra("ActionSuccess", success);
            if (success)
                returnIntent.putExtra("RemovedMedicationId", medId);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
