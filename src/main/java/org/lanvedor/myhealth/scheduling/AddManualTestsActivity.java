/*
 * Runs a one-page workflow where the user types free-text lab test details. onCreate builds the
 * page flow and passes it the text received under the MANUAL_LAB_TESTS extra. When the flow
 * reports completion, the page's current text goes back to the caller as a RESULT_OK result under
 * the same key.
 */
package org.lanvedor.myhealth.scheduling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class AddManualTestsActivity extends WorkflowActivity {

    /*package*/ boolean hasUserInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPagesFlow = new AddManualTestsPageFlow(this);
        // The caller must supply this extra. An empty string means there is no earlier input, and
        // any other text marks the activity as already holding user input.
        String manualLabs = getIntent().getStringExtra("MANUAL_LAB_TESTS");
        if (!manualLabs.equals("")) {
            hasUserInput = true;
        }
        ((AddManualTestsPageFlow)mPagesFlow).setManualLabsUserInput(manualLabs);
    }

    @Override
    protected void setupBasicLayout(){
        super.setupBasicLayout();
        // The third argument passes hasUserInput, so the Save button's setup depends on whether
        // prefilled text arrived.
        setupBottomNavigationButton(R.id.navLayout, "Save", hasUserInput);
    }

    @Override
    public void workflowIsCompleted(){
        String manualLabs = ((AddManualTestsPageFlow)mPagesFlow).getManualLabsUserInput();
        //Send results to parent activity
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MANUAL_LAB_TESTS", manualLabs);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();

    }
}
