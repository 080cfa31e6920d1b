/*
 * Collects a pharmacy name keyword and a zip code for a pharmacy search, reusing the search setup
 * layout and making its zip section visible. setupLayout, which must run before validation,
 * attaches a watcher to each field that copies the text into a string field and revalidates, and
 * it prefills the zip from the value passed in. The page reaches Complete only when the base check
 * on the required zip field passes and SHCValidationUtil accepts the stored zip; the keyword may
 * stay empty. The getters return the stored strings for the search request.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.AddMedicationPagesFlow;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class NewPharmacySearchSetupPage extends WorkflowPage {

    private EditText et_searchPharmacyName;
    private EditText et_searchZipcode;
    /**
     * Both strings start empty and change only through the watchers or the zip prefill.
     */
    private String searchPharmacyKeword = "";
    private String searchZipcode = "";

    public NewPharmacySearchSetupPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_med_pharmacy_search_setup_view, null));

        // set unique page id
        mPageId = pageId;

        // page type and bottom button title
        mPageType = AddMedicationPagesFlow.AddMedicationStep.KeywordSetup.getStep();
        mBottomButtonTitle = "Search";
    }

    public void setupLayout(String zipCode) {

        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_echeckin_addpharmacy_setup_header_title),
                                getContext().getString(R.string.shc_asterisk_required_fields_info));
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_lightitalic", getContext()));


        TextView searchTitle = (TextView) findViewById(R.id.search_title);
        // Retitles the shared layout's heading for a pharmacy search.
        searchTitle.setText(R.string.shc_echeckin_search_pharmacy_title);

        // SETUP PHARMACY SEARCH VIEW
        et_searchPharmacyName = (EditText) findViewById(R.id.search_keyword);
        et_searchPharmacyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchPharmacyKeword = et_searchPharmacyName.getText().toString();
                validatePage();
            }
        });

        et_searchZipcode = (EditText) findViewById(R.id.search_zipcode_input);
        // A null or empty zipCode leaves the field blank, and the page stays unvalidated until the
        // user types.
        if(!TextUtils.isEmpty(zipCode)) {
            // USER HAS A ZIP SET UP, RELOAD IT
            if(zipCode.length() > 5) {
                // Keeps the first five characters, so a value like 12345-6789 becomes 12345.
                zipCode = zipCode.substring(0,5);
            }
            // The text is set before the watcher below is attached, so no watcher fires here;
            // searchZipcode and validatePage are therefore updated by hand. et_searchZipcode is
            // already assigned, so the required-field list is usable.
            et_searchZipcode.setText(zipCode);
            searchZipcode = zipCode;
            validatePage();
        }
        et_searchZipcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchZipcode = et_searchZipcode.getText().toString();
                validatePage();
            }
        });

        View zipSearchView = findViewById(R.id.zipcode_layout);
        // Shows the zip section of the shared layout for this page.
        zipSearchView.setVisibility(View.VISIBLE);

    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> requiredInputFields = new ArrayList<>();
        // Only the zip field is required, so the pharmacy keyword is optional.
        requiredInputFields.add(et_searchZipcode);

        return requiredInputFields;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();
        // Both checks must pass. A zip that the base check accepts but isValidZip rejects still
        // leaves the page Incomplete.
        if(result.mPassed && SHCValidationUtil.isValidZip(searchZipcode)) {
            setPageState(WorkflowPage.PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }

    public String getSearchPharmacyKeyword() {
        return searchPharmacyKeword;
    }

    public String getSearchZipcode() {
        return searchZipcode;
    }

}
