/*
 * Collects a medication search keyword on a workflow page whose bottom button reads Search.
 * setupLayout must run before use: it fills the header and attaches a watcher that copies the
 * field's text into medNameToSearch on every edit and then revalidates. The keyword field is the
 * only required input, and validatePage maps the base check onto the Complete or Incomplete page
 * state.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.echeckin.AddMedicationPagesFlow;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class NewMedicationSearchSetupPage extends WorkflowPage {

    private EditText et_searchMedName;
    /**
     * Starts empty and is updated only by the watcher, so getMedicationKeyword returns an empty
     * string until the user types.
     */
    String medNameToSearch = "";

    public NewMedicationSearchSetupPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_med_pharmacy_search_setup_view, null));

        // set unique page id
        mPageId = pageId;

        // page type and bottom button title
        mPageType = AddMedicationPagesFlow.AddMedicationStep.KeywordSetup.getStep();
        mBottomButtonTitle = "Search";
    }

    public void setupLayout() {
        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_echeckin_addmedication_keyword_header_title), "");

        // SETUP MEDICATION SEARCH VIEW
        et_searchMedName = (EditText) findViewById(R.id.search_keyword);
        et_searchMedName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copied on every edit, so the stored keyword always matches the field's current
                // text, including an empty string after the field is cleared.
                medNameToSearch = et_searchMedName.getText().toString();
                validatePage();
            }
        });
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> requiredInputFields = new ArrayList<>();
        // Only the keyword field is listed, so et_searchMedName must already be assigned by
        // setupLayout when this is called.
        requiredInputFields.add(et_searchMedName);

        return requiredInputFields;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();
        // The base result alone decides the page state, and it is returned unchanged.
        if(result.mPassed) {
            setPageState(WorkflowPage.PageState.Complete);
        } else {
            setPageState(WorkflowPage.PageState.Incomplete);
        }

        return result;
    }

    public String getMedicationKeyword() {
        return medNameToSearch;
    }
}
