/*
 * Screen that takes an optional explanation and sends a request to delete one allergy, identified
 * by the name and id passed in the launching intent. The bottom submit button starts the delete
 * call. Its completion handler reports the outcome to the caller through the activity result and
 * to the user through a message dialog. The screen loads no data and saves nothing across
 * recreation.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import org.lanvedor.myhealth.customviews.EditTextWithLimitView;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class RemoveAllergyActivity extends TitledMyChartActivity implements
        SHCNavigationButtonFragment.OnFragmentInteractionListener
{
    /**
     * Intent extra keys callers use to pass the allergy's display name and id.
     */
    public final static String EXTRA_ALLERGY_NAME = "extra_allergy_name";
    public final static String EXTRA_ALLERGY_ID = "extra_allergy_id";
    private final static String TAG = "RemoveAllergyActivity";

    private String mAllergyName;
    private String mAllergyId;
    private EditTextWithLimitView explanationView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra leaves the matching field null.
        mAllergyName = intent.getStringExtra(EXTRA_ALLERGY_NAME);
        mAllergyId = intent.getStringExtra(EXTRA_ALLERGY_ID);
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(getString(R.string.shc_echeckin_allergies_remove_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        setupBottomNavigationButton(R.id.navLayout, getString(R.string.generic_submit), false);

        // Enables submit right away, so an explanation is not required.
        buttonFragment.setEnabled(true);

        ((TextView)findViewById(R.id.allergy_name)).setText(mAllergyName);

        explanationView = (EditTextWithLimitView) findViewById(R.id.explanation_view);
        explanationView.setupLayout(100);
    }


    @Override
    protected int layoutID()
    {
        return R.layout.remove_allergy_activity;
    }


    @Override
    protected void displayData()
    {
    }


    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }


    /**
     * Nothing has to be fetched first, so the screen always reports its data as ready.
     */
    @Override
    protected boolean isDataReady()
    {
        return true;
    }


    @Override
    protected void unpackInstanceState(Bundle savedInstance)
    {
    }


    @Override
    protected boolean unpackNonConfigurationInstance(Object lastNonConfigurationInstance)
    {
        return false;
    }


    @Override
    protected void packInstanceState(Bundle savedInstance)
    {
    }


    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.schedule_appt_menu, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both the menu's cancel item and the up arrow close the screen without deleting anything;
        // true is returned for every item, so each one is consumed.
        if(item.getItemId() == R.id.schedule_cancel || item.getItemId() == android.R.id.home)
        {
            hideKeyboard();
            finish();
        }

        return true;
    }


    @Override
    public void onFragmentInteraction(int interactionType)
    {
        // Every interaction type from the button fragment leads to the delete.
        deleteAllergy();
    }


    private void deleteAllergy()
    {
        showLoadingDialog();
        OrionCompletionHandler handler = new OrionCompletionHandler()
        {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result)
            {
                dismissDialog();
                // Success depends only on the absence of a connection error; nothing else in the
                // result is checked.
                boolean success = (result.getConnectionError() == null);
                Intent intent = new Intent();
                intent.putExtra("result", success);
                // Stores a boolean "result" extra under code 1021 before any dialog appears, so
                // the caller receives it whichever way the screen closes afterwards.
                setResult(1021, intent);

                if(success)
                {
                    displaySuccessMessage(getString(R.string.shc_echeckin_allergies_remove_success), getString(R.string.dialog_title_success), true);
                }
                else
                {
                    displayMessage(getString(R.string.shc_echeckin_allergies_remove_error), getString(R.string.dialog_title_we_are_sorry), true, SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        };

        // Sends the current user's relationship id, the allergy name, the explanation typed so far
        // and the allergy id.
        OrionApi.deleteAllergy(SHCMiscUtilities.getCurrentUserRelationshipId(), mAllergyName, explanationView.getInputText(), mAllergyId, null, 3, handler);
    }
}
