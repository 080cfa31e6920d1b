/*
 * Hosts the allergy workflow. onCreate installs an AllergyFlow built with this activity as its
 * context, which opens with a single allergies page, and sets the workflow title. The up button
 * closes the activity, and the bottom buttons are hidden on every resume. When a launched
 * add-allergy screen returns a true "result" extra, the flow reloads its current allergies page.
 * On destroy the activity asks the server to file the current user's allergies, and only a
 * connection error from that asynchronous call is logged.
 */
package org.lanvedor.myhealth.healthsummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

/**
 * Activity extending the {@link WorkflowActivity} for displaying the Allergy pages defined in the {@link AllergyFlow}.
 * Files the allergies when the Activity is destroyed.
 */
public class AllergyActivity extends WorkflowActivity
{
    private static final String TAG = "AllergyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets up the Allergy pages flow
        mPagesFlow = new AllergyFlow(this);
        mWorkflowTitle = getString(R.string.healthsummary_allergiestitle);
    }

    @Override
    protected void setupBasicLayout()
    {
        super.setupBasicLayout();

        // Clears the framework's home-handling flag, so a home press is answered by
        // onOptionsItemSelected below, which hides the keyboard and finishes.
        mShouldHandleHomeButton = false;
        handleHomeUpEnabled(true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Hides Bottom Buttons
        buttonFragment.setVisibility(false);
    }

    @Override
    protected void onDestroy()
    {
        // Filing is started before super.onDestroy, while the activity is still intact; the
        // request completes later and only logs, so nothing in it depends on the activity still
        // existing.
        fileAllergies();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            hideKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_ADD_NEW_ALLERGY_RESULT with a non-null result Intent is handled here.
        // Every other result is left to the superclass.
        if (requestCode != Constants.REQUEST_CODE_ADD_NEW_ALLERGY_RESULT || data == null) return;

        // The extra defaults to false, so a returned Intent without "result" does not trigger a
        // reload.
        if (data.getBooleanExtra("result", false))
        {
            ((AllergyFlow)mPagesFlow).refreshPendingAllergies();
        }
    }

    private void fileAllergies()
    {
        SHCLog.d(TAG, "AllergyActivity::fileAllergies()");

        final String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionApi.fileAllergies(relationshipId, null, new OrionCompletionHandler() {
            @Override public void onOrionCallCompleted(OrionAPIResult orionResult) {

                // Only a connection error is logged; any other outcome of the filing call is
                // ignored.
                if (orionResult.getConnectionError() != null)
                {
                    SHCLog.e(TAG, "OrionApi.fileAllergies() failed!");
                }
            }
        });
    }
}
