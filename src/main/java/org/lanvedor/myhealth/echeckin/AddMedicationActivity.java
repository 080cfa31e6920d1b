/*
 * Hosts the add-medication workflow screen: it builds an AddMedicationPagesFlow over itself, sends
 * the back key to that flow's previous page, and, once the flow reports completion, shows a
 * success or error dialog. When that dialog is dismissed it returns the flow's outcome to the
 * caller and closes. The eCheckin flag read from the launching intent picks the result code, and
 * the flow also reads it through isECheckinMode when it submits.
 */
package org.lanvedor.myhealth.echeckin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class AddMedicationActivity extends WorkflowActivity
{
    /**
     * Set only by workflowIsCompleted, so dismissing a dialog shown before submission, such as a
     * failed search, does not close the screen.
     */
    boolean newMedicationSubmitted = false;
    boolean isECheckinMode = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.setTitle("Add a Medication");
        mWorkflowTitle = getString(R.string.shc_echeckin_addmedication_workflow_title);
        
        Intent intent = this.getIntent();
        // Defaults to false when the launching intent has no "MedicationMode" extra.
        isECheckinMode = intent.getBooleanExtra("MedicationMode", false);
        
        mPagesFlow = new AddMedicationPagesFlow(AddMedicationActivity.this);
        mAllowedToGoBack = true;
    }
    
    @Override
    protected void setupBasicLayout()
    {
        super.setupBasicLayout();
        
        String keywordSetupBottomButtonTitle = "Search";
        setupBottomNavigationButton(R.id.navLayout, keywordSetupBottomButtonTitle, false);
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // On any page past the first (index 0) back steps the flow one page back instead of
        // leaving; on the first page the default handling applies.
        if (keyCode  == KeyEvent.KEYCODE_BACK && mPagesFlow.getCurrentPageIndex() > 0) 
        {
            hideKeyboard();
            mPagesFlow.reversePage();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void workflowIsCompleted()
    {
        // Must be set before the dialog is shown, because dismissing that dialog checks it to
        // decide whether to finish.
        newMedicationSubmitted  = true;
        addNewMedicationDone(((AddMedicationPagesFlow)mPagesFlow).isAddMedicationSuccess());
    }
    
    public void addNewMedicationDone(boolean isSuccess)
    {
        if(isSuccess)
        {
            showSuccessMessage(getResources().getString(R.string.dialog_title_success), getString(R.string.shc_echeckin_add_medication_success_message), false);
        } 
        else
        {
            showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry),
                    getResources().getString(R.string.shc_echeckin_add_medication_server_error_message),
                    false, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }
    
    @Override
    protected void windowMessageDismissed()
    {
        if(newMedicationSubmitted)
        {   
            Intent resultIntent = new Intent();
            // Carries the flow's submission outcome, so a failed add outside eCheckin mode still
            // returns RESULT_OK, with ActionSuccess false.
            resultIntent.putExtra("ActionSuccess",
            		((AddMedicationPagesFlow)mPagesFlow).isAddMedicationSuccess());
            
            if(isECheckinMode)
            {
                // Callers in eCheckin mode must test for REQUEST_CODE_ADD_NEW_MEDICATION_RESULT, not
                // RESULT_OK.
                setResult(Constants.REQUEST_CODE_ADD_NEW_MEDICATION_RESULT, resultIntent);
            }
            else 
            {
                setResult(Activity.RESULT_OK, resultIntent);
            }
            //close the activity
            AddMedicationActivity.this.finish();
        }
    }

    public boolean isECheckinMode()
    {
        return isECheckinMode;
    }
}
