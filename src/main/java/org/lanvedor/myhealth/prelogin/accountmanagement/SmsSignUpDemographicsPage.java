/*
 * Collects a sign-up applicant's demographics (name, address, phones, legal sex, date of birth,
 * SSN and a record number) on one workflow page, and keeps the page state at Complete or
 * Incomplete as the user types. The constructor inflates the layout, looks up every field and
 * wires the listeners. Each watched field's change ends in validatePage. That method runs the base
 * required-field check and then stricter checks, some of which read the error text that the zip,
 * phone and SSN watchers leave on their wrapping layouts. The legal sex dropdown gets an adapter
 * only when setDemographicChoices is called. The getters expose the entered values, and the date
 * of birth is held separately in year/month/day form.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanvedor.myhealth.fragments.SHCDatePickerFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;

/**
 * Serves as its own TextWatcher for the plain fields, as the date picker's callback, and as a
 * global layout listener that hides the navigation buttons while the soft keyboard is open.
 */
public class SmsSignUpDemographicsPage extends WorkflowPage implements TextWatcher,
        SHCDatePickerFragment.DatePickerListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;
    /**
     * Only the legal sex list of these choices is read; a null value, or a null or empty list,
     * falls back to a built-in list.
     */
    private OrionDemographicChoices mChoices;

    private EditText mFirstNameEditText;
    private EditText mMiddleNameEditText;
    private EditText mLastNameEditText;
    private EditText mAddressLineOneEditText;
    private EditText mAddressLineTwoEditText;
    private EditText mCityEditText;
    private AutoCompleteTextView mStateEditText;
    private EditText mZipCodeEditText;
    private EditText mMobilePhoneEditText;
    private EditText mWorkPhoneEditText;
    private EditText mHomePhoneEditText;
    private AutoCompleteTextView mGenderEditText;
    private TextView mDobTextView;
    private EditText mSsnEditText;
    private EditText mMrnEditText;

    /**
     * The error text on these layouts doubles as validity state: validatePage treats a non-null
     * error on work phone, home phone or SSN as incomplete, so clearing it with setError(null)
     * matters.
     */
    private TextInputLayout mZipCodeTil;
    private TextInputLayout mMobilePhoneTil;
    private TextInputLayout mWorkPhoneTil;
    private TextInputLayout mHomePhoneTil;
    private TextInputLayout mSsnTil;

    /**
     * Date of birth as year/month/day with a zero-padded month and day, for example 1985/03/07. It
     * is null until a date is picked and is kept apart from the displayed text, which uses
     * month/day/year.
     */
    private String mDob;

    public SmsSignUpDemographicsPage(Context context, String pageName, WorkflowHost host) {
        super(context, pageName, host);

        // Building the view in the constructor means every field exists before a caller uses the
        // getters or setDemographicChoices.
        setPageView();
    }

    @Override
    public void setPageView() {
        // Inflating with attachToRoot false and then calling setContentView lets the base page
        // decide where the view is attached, while the container still supplies layout parameters.
        mRootView = LayoutInflater.from(getContext())
                .inflate(R.layout.sms_sign_up_demographics_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        mFirstNameEditText = mRootView.findViewById(R.id.first_name);
        mMiddleNameEditText = mRootView.findViewById(R.id.middle_name);
        mLastNameEditText = mRootView.findViewById(R.id.last_name);
        mAddressLineOneEditText = mRootView.findViewById(R.id.address_line_1);
        mAddressLineTwoEditText = mRootView.findViewById(R.id.address_line_2);
        mZipCodeEditText = mRootView.findViewById(R.id.zip_code);
        mCityEditText = mRootView.findViewById(R.id.city);
        mStateEditText = mRootView.findViewById(R.id.state);
        mMobilePhoneEditText = mRootView.findViewById(R.id.mobile_phone);
        mWorkPhoneEditText = mRootView.findViewById(R.id.work_phone);
        mHomePhoneEditText = mRootView.findViewById(R.id.home_phone);
        mGenderEditText = mRootView.findViewById(R.id.gender);
        mDobTextView = mRootView.findViewById(R.id.date_of_birth);
        mSsnEditText = mRootView.findViewById(R.id.ssn);
        mMrnEditText = mRootView.findViewById(R.id.enter_mrn);

        mZipCodeTil = mRootView.findViewById(R.id.zip_code_layout);
        mMobilePhoneTil = mRootView.findViewById(R.id.mobile_phone_layout);
        mWorkPhoneTil = mRootView.findViewById(R.id.work_phone_layout);
        mHomePhoneTil = mRootView.findViewById(R.id.home_phone_layout);
        mSsnTil = mRootView.findViewById(R.id.ssn_layout);

        // Dropdowns and listeners are set up only after every field lookup above, because the
        // handlers and watchers refer to several fields and layouts.
        setupDropdownLists();
        setListeners();
    }

    /**
     * Fills the legal sex dropdown from the choices, falling back to four built-in values when the
     * choices are null or their legal sex list is null or empty. It also installs click and focus
     * handlers that open the list.
     */
    public void setDemographicChoices(final OrionDemographicChoices choices) {
        mChoices = choices;

        String[] genderList;
        if (mChoices != null && mChoices.getLegalSexChoices() != null && mChoices.getLegalSexChoices().length > 0) {
            genderList = mChoices.getLegalSexChoices();
        } else {
            genderList = new String[]{"Male", "Female", "Nonbinary", "Unknown"};
        }

        ArrayAdapter<String> genderArrayAdapter = new ArrayAdapter<>(getContext(),
                R.layout.shc_dropdown_layout, genderList);
        mGenderEditText.setThreshold(0);
        mGenderEditText.setAdapter(genderArrayAdapter);
        mGenderEditText.setOnClickListener(view -> {
            // Keep dropdown visible on click
            if (isAttachedToWindow()) {
                requireWorkflowHost().getHostActivity()
                        .hideKeyboard();
                mGenderEditText.showDropDown();
                // After the first click the input type becomes TYPE_NULL, so the soft keyboard
                // stops opening and the field behaves as a pick-only list.
                mGenderEditText.setInputType(InputType.TYPE_NULL);
            }
        });
        mGenderEditText.setOnFocusChangeListener((view, hasFocus) -> {
            // Focus gets the same treatment as a click, so tabbing into the field also opens the
            // list instead of the keyboard.
            if (hasFocus && isAttachedToWindow()) {
                // Keep dropdown visible on focus
                requireWorkflowHost().getHostActivity()
                        .hideKeyboard();
                mGenderEditText.showDropDown();
                mGenderEditText.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Builds the state dropdown from the string array resource and gives it the same open-on-click
     * and open-on-focus, no-keyboard behaviour as the legal sex field.
     */
    private void setupDropdownLists() {
        // State dropdown
        final ArrayList<String> statesList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.states_names)));
        final ArrayAdapter<String> statesArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.shc_dropdown_layout, statesList);
        mStateEditText.setThreshold(0);
        mStateEditText.setAdapter(statesArrayAdapter);
        mStateEditText.setOnClickListener(view -> {
            // Keep dropdown visible on click
            if (isAttachedToWindow()) {
                requireWorkflowHost().getHostActivity()
                        .hideKeyboard();
                mStateEditText.showDropDown();
                mStateEditText.setInputType(InputType.TYPE_NULL);
            }
        });
        mStateEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && isAttachedToWindow()) {
                // Keep dropdown visible on focus
                requireWorkflowHost().getHostActivity()
                        .hideKeyboard();
                mStateEditText.showDropDown();
                mStateEditText.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Attaches the date picker handler, the text watchers that drive validation, the root focus
     * handler and the attach listener that manages the global layout listener.
     */
    private void setListeners() {
        // The picked date comes back through dateSelected, because this page is registered as the
        // picker's listener.
        mDobTextView.setOnClickListener(view -> {
            requireWorkflowHost().getHostActivity().hideKeyboard();
            SHCDatePickerFragment schDatePickerFragment = new SHCDatePickerFragment();
            schDatePickerFragment.setOnDateSetListener(this);
            schDatePickerFragment.show(requireWorkflowHost().getHostActivity().getSupportFragmentManager(), "datePicker");
        });

        mFirstNameEditText.addTextChangedListener(this);
        mLastNameEditText.addTextChangedListener(this);
        mAddressLineOneEditText.addTextChangedListener(this);
        // Zip watcher: it formats the text, shows or clears the zip error, then revalidates the
        // page. The formatter receives the watcher itself as well as the field.
        TextWatcher mZipCodeTW = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SHCValidationUtil.formatZipCode(mZipCodeEditText, this);
                // Check if it is valid
                if (editable.length() == 0 || SHCValidationUtil.isValidZip(mZipCodeEditText.getText().toString())) {
                    setSuccessStyle(mZipCodeEditText);
                    mZipCodeTil.setError(null);
                } else {
                    setErrorStyle(mZipCodeEditText);
                    mZipCodeTil.setError(getResources().getString(R.string.invalidZipCodeError));
                }
                validatePage();
            }
        };
        mZipCodeEditText.addTextChangedListener(mZipCodeTW);
        mCityEditText.addTextChangedListener(this);
        mStateEditText.addTextChangedListener(this);
        // The mobile, work and home phone watchers share one pattern: format the number, treat
        // empty or a valid US number as success, mark anything else with the phone error, then
        // revalidate. Only mobile is in the required list.
        TextWatcher mMobilePhoneNumTW = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SHCValidationUtil.formatPhoneNumber(mMobilePhoneEditText, this);
                // Check if it is valid
                if (editable.length() == 0 || SHCValidationUtil.isValidUsPhone(mMobilePhoneEditText.getText().toString())) {
                    setSuccessStyle(mMobilePhoneEditText);
                    mMobilePhoneTil.setError(null);
                } else {
                    setErrorStyle(mMobilePhoneEditText);
                    mMobilePhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                validatePage();
            }
        };
        mMobilePhoneEditText.addTextChangedListener(mMobilePhoneNumTW);

        // Work phone is optional: it affects the page only through the error it leaves on
        // mWorkPhoneTil, which validatePage checks.
        TextWatcher mWorkPhoneNumTW = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SHCValidationUtil.formatPhoneNumber(mWorkPhoneEditText, this);
                // Check if it is valid
                if (editable.length() == 0 || SHCValidationUtil.isValidUsPhone(mWorkPhoneEditText.getText().toString())) {
                    setSuccessStyle(mWorkPhoneEditText);
                    mWorkPhoneTil.setError(null);
                } else {
                    setErrorStyle(mWorkPhoneEditText);
                    mWorkPhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                validatePage();
            }
        };
        mWorkPhoneEditText.addTextChangedListener(mWorkPhoneNumTW);
        // Home phone is also optional and reaches validatePage only through the error on
        // mHomePhoneTil.
        TextWatcher mHomePhoneNumTW = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                SHCValidationUtil.formatPhoneNumber(mHomePhoneEditText, this);
                // Check if it is valid
                if (editable.length() == 0 || SHCValidationUtil.isValidUsPhone(mHomePhoneEditText.getText().toString())) {
                    setSuccessStyle(mHomePhoneEditText);
                    mHomePhoneTil.setError(null);
                } else {
                    setErrorStyle(mHomePhoneEditText);
                    mHomePhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                validatePage();
            }
        };
        mHomePhoneEditText.addTextChangedListener(mHomePhoneNumTW);

        mGenderEditText.addTextChangedListener(this);
        // Listening on the date text view means a picked date revalidates the page as soon as it
        // is displayed.
        mDobTextView.addTextChangedListener(this);

        TextWatcher mSsnTW = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // check validity
                if (editable.length() == 0 || editable.length() == 9) {
                    setSuccessStyle(mSsnEditText);
                    mSsnTil.setError(null);
                } else {
                    setErrorStyle(mSsnEditText);
                    mSsnTil.setError(getResources().getString(R.string.invalidSSNError));
                }
                validatePage();
            }
        };
        mSsnEditText.addTextChangedListener(mSsnTW);

        // Focus moves to the root when the user taps empty space; the root's focus handler uses
        // that moment to hide the keyboard.
        mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // If focus shifts to root (empty space) hide keyboard
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        // The global layout listener is registered on attach and removed on detach, so the page
        // gets layout callbacks only while its view tree is on screen.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // onGlobalLayout is called when the root view's layout changes, e.g. when the keyboard opens or closes
                mRootView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(SmsSignUpDemographicsPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mRootView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(SmsSignUpDemographicsPage.this);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {
            setNavigationButtonVisibility(false);
        } else {
            // Show the navigation buttons again once the keyboard is closed
            new Handler(Looper.getMainLooper()).post(() -> setNavigationButtonVisibility(true));
        }
    }

    /**
     * Fields handed to the base class for its required check. Date of birth is left out and
     * checked in validatePage instead; middle name, address line two, work and home phone, SSN and
     * the record number are not required.
     */
    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> requiredInputFields = new ArrayList<>();

        requiredInputFields.add(mFirstNameEditText);
        requiredInputFields.add(mLastNameEditText);
        requiredInputFields.add(mAddressLineOneEditText);
        requiredInputFields.add(mZipCodeEditText);
        requiredInputFields.add(mCityEditText);
        requiredInputFields.add(mStateEditText);
        requiredInputFields.add(mMobilePhoneEditText);
        requiredInputFields.add(mGenderEditText);
        return requiredInputFields;
    }

    /**
     * The base result decides first. If it passes, the page is Complete only when a date of birth
     * is shown, zip and mobile phone are valid, and no error is set on work phone, home phone or
     * SSN. The base result is returned unchanged, so the extra checks act only through the page
     * state.
     */
    @Override
    public ValidationResult validatePage() {

        ValidationResult validationResult = super.validatePage();

        if (validationResult.mPassed) {

            // An empty date text means no date has been picked yet.
            if (TextUtils.isEmpty(mDobTextView.getText().toString())) {
                setPageState(PageState.Incomplete);
            } else if (! SHCValidationUtil.isValidZip(getZipCode())) {
                setPageState(PageState.Incomplete);
            } else if (! SHCValidationUtil.isValidUsPhone(getMobilePhone())) {
                setPageState(PageState.Incomplete);
            } else if (mWorkPhoneTil.getError() != null ||
                    mHomePhoneTil.getError() != null ||
                    mSsnTil.getError() != null) {
                setPageState(PageState.Incomplete);
            } else {
                setPageState(PageState.Complete);
            }
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    /**
     * Shows the date as month/day/year in the default locale and stores it as year/month/day in
     * the US locale for getDob. Calendar months are zero-based, hence month + 1: 7 March 1985
     * shows as 03/07/1985 and is stored as 1985/03/07.
     */
    @Override
    public void dateSelected(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        // Setting this text fires the page's watcher, which revalidates before mDob is assigned.
        // validatePage reads only this text, so that order does not change the result.
        mDobTextView.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month + 1, day, year));
        mDob = String.format(Locale.US, "%d/%02d/%02d", year, month + 1, day);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shared watcher for first and last name, address line one, city, state, legal sex and the
     * date text; any change revalidates the page.
     */
    @Override
    public void afterTextChanged(Editable s) {
        validatePage();
    }

    /**
     * The getters read the live field text at the time of the call, including any formatting the
     * watchers applied.
     */
    public String getFirstName() {
        return mFirstNameEditText.getText().toString();
    }

    public String getMiddleName() {
        return mMiddleNameEditText.getText().toString();
    }

    public String getLastName() {
        return mLastNameEditText.getText().toString();
    }

    public String getAddressLineOne() {
        return mAddressLineOneEditText.getText().toString();
    }

    public String getAddressLineTwo() {
        return mAddressLineTwoEditText.getText().toString();
    }

    public String getCity() {
        return mCityEditText.getText().toString();
    }

    public String getState() {
        return mStateEditText.getText().toString();
    }

    public String getZipCode() {
        return mZipCodeEditText.getText().toString();
    }

    public String getMobilePhone() {
        return mMobilePhoneEditText.getText().toString();
    }

    public String getHomePhone() {
        return mHomePhoneEditText.getText().toString();
    }

    public String getWorkPhone() {
        return mWorkPhoneEditText.getText().toString();
    }

    public String getGender() {
        return mGenderEditText.getText().toString();
    }

    public String getSsn() {
        return mSsnEditText.getText().toString();
    }

    public String getMrn() {
        return mMrnEditText.getText().toString();
    }


    /**
     * Unlike the other getters this returns the stored year/month/day value, which is null until a
     * date has been picked.
     */
    public String getDob() {
        return mDob;
    }
}
