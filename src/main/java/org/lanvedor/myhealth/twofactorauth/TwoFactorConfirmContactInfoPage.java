/*
 * Shows the patient's mobile phone and first email from a demographics record in editable fields,
 * and checks both on every edit. The workflow then reads the edited values to decide whether, and
 * how, to update demographics. The constructor inflates the view and attaches the text watchers.
 * setupLayout must then be called with the record before shouldUpdateDemographics, getUpdatedPhone
 * or the pronoun and orientation getters, because they all read the stored record. Each watcher
 * updates the cached phone or email and calls validatePage, which marks the page Complete only
 * when both fields hold valid values.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;

/**
 * The confirmation two factor auth page to capture the contact information in order to update in demographics if needed.
 * Here in this page a user has an option to update their phone number and/or email address.
 */
public class TwoFactorConfirmContactInfoPage extends WorkflowPage {

    /**
     * Matched case-insensitively against each record phone's type to find the mobile entry, and
     * also used as the type of a newly appended entry in getUpdatedPhone.
     */
    private static final String PATIENT_PHONE_TYPE = "Mobile";
    private final List<String> mEmailList = new ArrayList<>();
    private View mRootView;
    private EditText mPhoneNumberEditText;
    private EditText mEmailEditText;
    private TextInputLayout mPhoneNumberTil;
    private TextInputLayout mEmailTil;
    private TextWatcher mMobilePhoneNumberTextWatcher;
    private String mMobilePhone = ""; //store current value in phone number edit text
    private String mEmailAddress = "";
    /**
     * Mobile number as loaded from the record. It stays null when the record has no Mobile entry,
     * and then shouldUpdateDemographics always returns true, because the current phone never
     * equals null.
     */
    private String mOriginalMobilePhone;
    /**
     * Holds at most one entry, the latest valid email typed: the email watcher removes the old
     * entry at index 0 before inserting the new one there.
     */
    private final List<String> mUserEmailList = new ArrayList<>();
    private OrionPatientPhone[] mPhoneArray;
    private OrionPatientDemographics mOrionPatientDemographics;

    /**
     * public constructor for ConfirmContactPage
     *
     * @param context      - The source activity context
     * @param pageName     - The name of the page shown in the title
     * @param workflowHost - The WorkflowHost controlling navigation
     */
    public TwoFactorConfirmContactInfoPage(Context context, String pageName, WorkflowHost workflowHost) {
        super(context, pageName, workflowHost);
        setPageView();
    }

    /**
     * Runs from the constructor, so the views and listeners exist before setupLayout fills the
     * fields.
     */
    @Override
    public void setPageView() {
        this.setContentView(mRootView = LayoutInflater.from(getContext()).inflate(R.layout.two_factor_contact_confirmation_page, this.getPageContainerLayout(), false));
        this.mBottomButtonTitle = getResources().getString(R.string.generic_confirm);
        this.mPhoneNumberEditText = mRootView.findViewById(R.id.edittext_mobile_phone);
        this.mEmailEditText = mRootView.findViewById(R.id.edittext_email);
        this.mPhoneNumberTil = mRootView.findViewById(R.id.text_input_layout_mobile_phone);
        this.mEmailTil = mRootView.findViewById(R.id.text_input_layout_email);
        // Listeners are attached last because they use the edit texts and input layouts looked up
        // just above.
        this.setListeners();
    }

    /**
     * Stores the record for the later getters and fills both fields from it. Only the first phone
     * whose type is Mobile is used. The email field gets the first address, or an empty string
     * when the array is empty. A null email array leaves the field and mEmailAddress unchanged.
     */
    public void setupLayout(OrionPatientDemographics orionPatientDemographics) {
        mOrionPatientDemographics = orionPatientDemographics;
        mPhoneArray = orionPatientDemographics.getOrionAddress().getPhoneArray();
        for (OrionPatientPhone orionPatientPhone : mPhoneArray) {
            if (orionPatientPhone.getPhoneType().equalsIgnoreCase(PATIENT_PHONE_TYPE)) {
                String phoneNumber = SHCValidationUtil.formatPhoneNumber(orionPatientPhone.getPhoneNumber());
                // setText fires the phone watcher, which stores the formatted field text in
                // mMobilePhone. The next two lines then set both mMobilePhone and
                // mOriginalMobilePhone to the unformatted number from the record, so the two start
                // out equal.
                mPhoneNumberEditText.setText(phoneNumber);
                mMobilePhone = orionPatientPhone.getPhoneNumber();
                mOriginalMobilePhone = orionPatientPhone.getPhoneNumber();
                break;
            }
        }
        String[] emailList = orionPatientDemographics.getOrionAddress().getEmail();
        if (emailList != null) {
            mEmailList.addAll(Arrays.asList(emailList));

            String email = emailList.length == 0 ? "" : emailList[0];
            // This also fires the email watcher, which records a valid address in mUserEmailList
            // and mEmailAddress. The assignment below sets mEmailAddress even when the address is
            // empty or invalid.
            mEmailEditText.setText(email);
            mEmailAddress = email;
        }
    }

    private void setListeners(){
        mMobilePhoneNumberTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Formats the field first and then reads its text back, so after any user edit
            // mMobilePhone holds the formatted form. An empty field gets the required-field error;
            // any other invalid value gets the invalid-phone error.
            @Override
            public void afterTextChanged(Editable s) {
                //while formatting, the text change listener should be taken off the EditText
                SHCValidationUtil.formatPhoneNumber(mPhoneNumberEditText, mMobilePhoneNumberTextWatcher);
                mMobilePhone = mPhoneNumberEditText.getText().toString();

                String error = null;
                if (SHCValidationUtil.isValidUsPhone(mMobilePhone)) {
                    setSuccessStyle(mPhoneNumberEditText);
                    mPhoneNumberTil.setError(null);
                } else {
                    setErrorStyle(mPhoneNumberEditText);
                    error = mMobilePhone.isEmpty() ? getResources().getString(R.string.requiredFieldError) :
                            getResources().getString(R.string.invalidPhoneError);
                    mPhoneNumberTil.setError(error);
                }
                validatePage();
            }
        };
        mPhoneNumberEditText.addTextChangedListener(mMobilePhoneNumberTextWatcher);

        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only a valid address updates mEmailAddress and replaces the single entry in
            // mUserEmailList. An invalid edit keeps the last valid address in both, while the
            // field shows the required or invalid-email error.
            @Override
            public void afterTextChanged(Editable editable) {
                String currentText = mEmailEditText.getText().toString();
                if (SHCValidationUtil.isValidEMail(currentText)) {
                    mEmailAddress = currentText;
                    if (!mUserEmailList.isEmpty()) {
                        mUserEmailList.remove(0);
                    }
                    mUserEmailList.add(0, currentText);
                    setSuccessStyle(mEmailEditText);
                    mEmailTil.setError(null);
                } else {
                    setErrorStyle(mEmailEditText);
                    String error = currentText.isEmpty() ? getResources().getString(R.string.requiredFieldError) :
                            getResources().getString(R.string.invalidEMailError);
                    mEmailTil.setError(error);
                }
                validatePage();
            }
        });
    }

    /**
     * Phone validity is checked on the cached mMobilePhone and email validity on the live field
     * text, and the base validation must also pass. The base result is returned unchanged, so
     * callers see only the base outcome, not the field checks.
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();
        final String phone = mMobilePhone;
        final String email = mEmailEditText.getText().toString();

        if(result.mPassed && (SHCValidationUtil.isValidUsPhone(phone)) && (SHCValidationUtil.isValidEMail(email))){
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }

    /**
     * Returns the live field text. This can differ from mEmailAddress when the field currently
     * holds an invalid address.
     */
    public String getEmail() {
        return mEmailEditText.getText().toString();
    }

    public String getPhoneNumber() {
        return mPhoneNumberEditText.getText().toString();
    }

    /**
     * Returns true when the current phone differs from the one loaded in setupLayout, or when the
     * last valid email differs from the record's first email (an empty string when the record has
     * none). Both sides come from the record stored by setupLayout, so that call must come first.
     */
    public boolean shouldUpdateDemographics() {
        String[] emailAddress = mOrionPatientDemographics.getOrionAddress().getEmail();
        String email = emailAddress != null && emailAddress.length > 0 ? emailAddress[0] : "";
        return !mMobilePhone.equals(mOriginalMobilePhone) || !mEmailAddress.equals(email);
    }

    /**
     * Builds the phone list to send back: every record phone is copied with its type and number,
     * and each Mobile entry's number is replaced by mMobilePhone. When no Mobile entry exists,
     * including a null or empty array, one Mobile entry holding mMobilePhone is appended. Example:
     * [Home H, Work W] yields [Home H, Work W, Mobile current], while [Home H, Mobile M] yields
     * [Home H, Mobile current].
     */
    public JSONArray getUpdatedPhone() {
        JSONArray updatedPhoneNumberArray = new JSONArray();

        try {
            if (!(mPhoneArray == null || mPhoneArray.length <= 0)) {
                boolean hasMobilePhone = false;
                for (OrionPatientPhone orionPatientPhone : mPhoneArray) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("phoneType", orionPatientPhone.getPhoneType());
                    jsonObject.put("phoneNumber", orionPatientPhone.getPhoneNumber());

                    if (PATIENT_PHONE_TYPE.equalsIgnoreCase(orionPatientPhone.getPhoneType())) {
                        // Overwrites the number put two lines above. The loop has no break, so
                        // every Mobile-typed entry gets the current number, not only the first one
                        // used by setupLayout.
                        jsonObject.put("phoneNumber", mMobilePhone);
                        hasMobilePhone = true;
                    }
                    updatedPhoneNumberArray.put(jsonObject);
                }

                if (hasMobilePhone) {
                    return updatedPhoneNumberArray;
                }
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", mMobilePhone);
            jsonObject.put("phoneType", PATIENT_PHONE_TYPE);

            updatedPhoneNumberArray.put(jsonObject);
        } catch (JSONException ignore) {
        }
        return updatedPhoneNumberArray;
    }

    /**
     * Copies into a new ArrayList, so callers can add or remove items without touching the
     * record's array.
     */
    public List<String> getSexualOrientation() {
        return new ArrayList<>(Arrays.asList(mOrionPatientDemographics.getSexOrientationList()));
    }

    /**
     * Choice entries have the form key|label, and the entry whose key equals the record's pronoun
     * value yields its label. Example: pronoun "2" with choices ["1|A", "2|B"] returns "B".
     * Returns an empty string when the list is null, empty or has no match.
     */
    public String getPronounsCategory() {
        String pronoun = "";
        String pronounCategory = mOrionPatientDemographics.getPronouns();

        if (!(mOrionPatientDemographics.getPronounsChoiceList() == null || mOrionPatientDemographics.getPronounsChoiceList().length <= 0)) {
            String[] pronounGroup = mOrionPatientDemographics.getPronounsChoiceList();

            for (String priGroup : pronounGroup) {
                // String.split takes a regular expression, so the pipe is escaped to match
                // literally.
                String[] split = priGroup.split("\\|");
                if (split[0].equals(pronounCategory)) {
                    return split[1];
                }
            }
        }
        return pronoun;
    }

    public OrionPatientDemographics getOrionPatientDemographics() {
        return mOrionPatientDemographics;
    }


    /**
     * Returns the live list rather than a copy, so changes made by the caller change the page's
     * state.
     */
    public List<String> getUserEmailList() {
        return mUserEmailList;
    }

}
