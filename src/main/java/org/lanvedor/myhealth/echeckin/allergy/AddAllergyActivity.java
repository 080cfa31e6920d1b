/*
 * Hosts the add-allergy workflow. It builds an AddAllergyFlow and routes the back key and
 * keyboard-triggered advances into it. When the flow reports completion, it returns the outcome to
 * the caller and shows a success or error dialog.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;

public class AddAllergyActivity extends WorkflowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Standalone mode defaults to false when the extra is absent. The flow then sends the
        // current appointment's CSN with the new allergy, and sends null instead when this is
        // true.
        boolean isStandAloneMode = getIntent().getBooleanExtra("STANDALONE_MODE", false);
        mPagesFlow = new AddAllergyFlow(this, isStandAloneMode);
    }

    @Override
    protected void setupBasicLayout() {
        super.setupBasicLayout();
        // The bottom button starts with the Search title because the first page is a search field.
        setupBottomNavigationButton(R.id.navLayout, getString(R.string.generic_search), false);
    }


    @Override
    public void onBackPressed() {
        // Back is handed to the flow's reversePage instead of the default handler. The keyboard is
        // hidden first.
        hideKeyboard();
        mPagesFlow.reversePage();
    }

    public void clickNext() {
        // Simulates a tap on the bottom button with a null view. Pages call this from their
        // keyboard action so the keyboard key advances the same way the button does.
        buttonFragment.onClick(null);
    }

    @Override
    public void workflowIsCompleted() {
        // The flow calls this only after it has set its success flag in the submit callback, so
        // the value read here is final.
        boolean addSuccessful = ((AddAllergyFlow) mPagesFlow).isAddSuccessful();
        Intent intent = new Intent();
        intent.putExtra("result", addSuccessful);
        // REQUEST_CODE_ADD_NEW_ALLERGY_RESULT with the "result" extra tells the caller whether the
        // add succeeded, on success and failure alike.
        setResult(Constants.REQUEST_CODE_ADD_NEW_ALLERGY_RESULT, intent);
        if (addSuccessful) {
            showSuccessMessage(getString(R.string.dialog_title_success), getString(R.string.shc_echeckin_allergies_submission_success), true);
        } else {
            showErrorMessage(getString(R.string.dialog_title_we_are_sorry), getString(R.string.shc_echeckin_allergies_submission_error), true, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }
}
