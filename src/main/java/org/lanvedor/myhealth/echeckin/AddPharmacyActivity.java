/*
 * Hosts the add-pharmacy workflow screen: it passes an optional preferred ZIP code from the
 * launching intent into an AddPharmacyPagesFlow, sends the back key to that flow's previous page,
 * and shows a success or error dialog when the flow completes. When a dialog is dismissed after
 * the flow has asked to finish, it returns the outcome and the preferred ZIP code, plus the added
 * pharmacy's id after a successful add outside eCheckin mode, and closes.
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

public class AddPharmacyActivity extends WorkflowActivity
{
	/**
	 * Read here to choose the result code, and by the flow through isECheckinMode to decide
	 * whether to send an appointment CSN.
	 */
	boolean isECheckinMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.setTitle(getString(R.string.shc_echeckin_addpharmacy_workflow_title));
        
        mWorkflowTitle = getString(R.string.shc_echeckin_addpharmacy_workflow_title);
        
        Intent intent = getIntent();
        String preferredZip = "";

        // Without the extra an empty ZIP is passed, which makes the flow look the ZIP up from the
        // patient's demographics.
        if(intent.hasExtra("UserPreferredZipcode"))
        {
            preferredZip = intent.getStringExtra("UserPreferredZipcode");
        }
        
        mPagesFlow = new AddPharmacyPagesFlow(AddPharmacyActivity.this, preferredZip);
        mAllowedToGoBack = true;
    }
    
    @Override
    protected void setupBasicLayout()
    {
        super.setupBasicLayout();
        
        String setupBottomButtonTitle = "Search";
        setupBottomNavigationButton(R.id.navLayout, setupBottomButtonTitle, false);
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Pages past index 0 step back within the flow; on the first page back falls through to
        // the default handling.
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
        // The flow sets this flag only when the update call returns without a connection error.
        if (((AddPharmacyPagesFlow)mPagesFlow).isAddPharmacySuccess()) 
        {
            showSuccessMessage(getResources().getString(R.string.dialog_title_success),
                    getString(R.string.shc_echeckin_add_pharmacy_success_message), false);
        } 
        else
        {
            showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry),
                    getResources().getString(R.string.shc_echeckin_add_pharmacy_server_error_message),
                    false, SHCMessageDialog.DialogType.ErrorDialog);
        }            
    }
    
    @Override
    protected void windowMessageDismissed()
    {
        // shouldFinishFlow becomes true after any add attempt and after a failed pharmacy search,
        // so dismissing either dialog closes the screen; other dialogs leave it open.
        if (((AddPharmacyPagesFlow) mPagesFlow).getShouldFinishFlow())
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ActionSuccess",
            		((AddPharmacyPagesFlow)mPagesFlow).isAddPharmacySuccess());
            // This may be a ZIP the flow fetched from demographics, not only the one passed in.
            String preferredZipcode = ((AddPharmacyPagesFlow)mPagesFlow).getPreferredZipCode();
            resultIntent.putExtra("PreferredZipcode", preferredZipcode);
            
            if(isECheckinMode)
            {
                // eCheckin results carry REQUEST_CODE_ADD_NEW_PHARMACY_RESULT and never include a
                // pharmacy id.
                setResult(Constants.REQUEST_CODE_ADD_NEW_PHARMACY_RESULT, resultIntent);
            }
            else
            {
                // getSelectedPharmacy reads the results page, which is still the flow's current
                // page after a submission.
                if(((AddPharmacyPagesFlow) mPagesFlow).isAddPharmacySuccess())
                {
                	resultIntent.putExtra("AddedPharmacyId", 
                			((AddPharmacyPagesFlow) mPagesFlow).getSelectedPharmacy().getId());
                }

                setResult(Activity.RESULT_OK, resultIntent);
            }
            
            //close the activity
            AddPharmacyActivity.this.finish();
        }
    }

    public boolean isECheckinMode()
    {
        return isECheckinMode;
    }
}
