/*
 * Builds and validates the demographic form of a new-account workflow page. setPageView runs from
 * the constructor: it inflates the layout, caches each field and its TextInputLayout, wires the
 * state dropdown and attaches the text watchers. Every watched edit ends in validatePage, which
 * combines the base page's result with birth-date, zip, phone and SSN checks to mark the page
 * Complete or Incomplete. The zip, phone and SSN watchers set TextInputLayout errors that
 * validatePage later reads back, so those errors are state shared between the watchers and the
 * validation. Gender options arrive later through setDemographicChoices, the chosen birth date is
 * kept apart in mDob by the date-picker callback, and callers read the entered values through the
 * getters.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.lanvedor.myhealth.fragments.SHCDatePickerFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;

/**
 * The page is its own TextWatcher for the plain required fields, its own listener for picked dates
 * and its own global layout listener for tracking the soft keyboard.
 */
public class SHCNewAccountDemographicsPage extends WorkflowPage implements TextWatcher, SHCDatePickerFragment.DatePickerListener,
            ViewTreeObserver.OnGlobalLayoutListener
{

    /*
     * Curated choices for various fields of information
     */
    private OrionDemographicChoices mChoices;

    /**
     * Birth date in yyyy/MM/dd form with US digits, written only by dateSelected. It stays null
     * until a date is picked, it is what getDob returns, and the date field's click handler parses
     * it to preselect a date.
     */
    private String mDob;

    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mMiddleNameEditText;
    private EditText mAddressLineOneEditText;
    private EditText mAddressLineTwoEditText;
    private EditText mCityEditText;
    private AutoCompleteTextView mStateEditText;
    private EditText mZipCodeEditText;
    private EditText mHomePhoneEditText;
    private EditText mMobilePhoneEditText;
    private EditText mWorkPhoneEditText;
    private AutoCompleteTextView mGenderEditText;
    private TextView mDobTextView;
    private EditText mSsnEditText;
    private EditText mMrnEditText;

    /**
     * The watchers write field errors into these layouts, and validatePage treats any non-null
     * error on the phone or SSN layouts as blocking completion.
     */
    private TextInputLayout mZipCodeTil;
    private TextInputLayout mMobilePhoneTil;
    private TextInputLayout mHomePhoneTil;
    private TextInputLayout mWorkPhoneTil;
    private TextInputLayout mSsnTil;

    /**
     * Inflated form root; onGlobalLayout checks the keyboard against it, and its tree observer
     * holds the layout listener while the view is attached.
     */
    private View mRootView;

    /*
     * Public Methods
     * ------------------------------------
     */
    public SHCNewAccountDemographicsPage(@NonNull Context context, @NonNull String title,
                                         @NonNull WorkflowHost workflowHost)
    {
        super(context, title, workflowHost);
        // Building the view here means every cached field is set once construction returns, which
        // setDemographicChoices and the getters rely on.
        setPageView();
    }

    @Override
    public void setPageView() {
        // With attachToRoot false, the inflater only borrows the container's layout parameters and
        // returns the form root itself.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.shc_new_account_demographics_page,
                getPageContainerLayout(), false);
        setContentView(mRootView);
        ViewGroup rootLayout = mRootView.findViewById(R.id.root_layout);
        // Adding 0.5 before the int cast rounds the dimension to the nearest pixel: for example,
        // 31.6 px becomes 32 rather than 31.
        int paddingValue = (int) (getResources().getDimension(R.dimen.wp_general_margin_double)
                + 0.5);

        // Padding of views in the form
        rootLayout.setPadding(paddingValue, 0, paddingValue, paddingValue);
        // Focus landing on the layout itself, rather than on a field, hides the soft keyboard.
        rootLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });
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

        // For operations requiring text input layout (ex: changing error message)
        mZipCodeTil = mRootView.findViewById(R.id.zip_code_layout);
        mMobilePhoneTil = mRootView.findViewById(R.id.mobile_phone_layout);
        mWorkPhoneTil = mRootView.findViewById(R.id.work_phone_layout);
        mHomePhoneTil = mRootView.findViewById(R.id.home_phone_layout);
        mSsnTil = mRootView.findViewById(R.id.ssn_layout);

        // The global layout listener is registered on each attach and removed on each detach, so
        // keyboard tracking runs only while the form is on screen and registrations do not pile up
        // across attach cycles.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCNewAccountDemographicsPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCNewAccountDemographicsPage.this);
            }
        });

        // Set up the state dropdown
        setupDropdownLists();

        // Set the listeners
        setListeners();
    }

    /**
     * Takes the curated choices or null. A null object, a null array or an empty array each fall
     * back to the four built-in sex options. The gender adapter, threshold and listeners are
     * installed only here, so the gender dropdown has no options until this method runs.
     */
    public void setDemographicChoices(@Nullable OrionDemographicChoices demographicChoices)
    {
        mChoices = demographicChoices;
        /*
         * If no sex options are provided, use the defaults
         */
        String[] sexOptions;
        if (mChoices == null || mChoices.getLegalSexChoices() == null ||
                mChoices.getLegalSexChoices().length <= 0)
        {
            sexOptions = new String[]{ "Male",
                                       "Female",
                                       "Nonbinary",
                                       "Unknown" };
        }
        else
        {
            sexOptions = mChoices.getLegalSexChoices();
        }

        ArrayAdapter<String> genderAdapter =
                new ArrayAdapter<>(getContext(), R.layout.shc_dropdown_layout, sexOptions);
        // A threshold of 0, together with the showDropDown calls below, lets the full list open
        // without any typed text.
        mGenderEditText.setThreshold(0);
        mGenderEditText.setAdapter(genderAdapter);
        // Both a click and gaining focus open the list. TYPE_NULL then stops soft-keyboard input,
        // so the field acts as a picker. The isAttachedToWindow check keeps the host activity from
        // being used while the page is off screen.
        mGenderEditText.setOnClickListener(v -> {
            if (isAttachedToWindow())
            {
                requireWorkflowHost().getHostActivity().hideKeyboard();
                mGenderEditText.showDropDown();
                mGenderEditText.setInputType(InputType.TYPE_NULL);
            }
        });
        mGenderEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && isAttachedToWindow())
            {
                requireWorkflowHost().getHostActivity().hideKeyboard();
                mGenderEditText.showDropDown();
                mGenderEditText.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Fills the state dropdown from the states_names array. The values are copied into an
     * ArrayList so the adapter holds a modifiable list rather than the fixed-size Arrays.asList
     * view. Click and focus handling matches the gender field.
     */
    private void setupDropdownLists()
    {
        List<String> statesList =
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.states_names)));
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getContext(), R.layout.shc_dropdown_layout,
                statesList);
        mStateEditText.setThreshold(0);
        mStateEditText.setAdapter(stateAdapter);
        mStateEditText.setOnClickListener(v -> {
            if (isAttachedToWindow())
            {
                requireWorkflowHost().getHostActivity().hideKeyboard();
                mStateEditText.showDropDown();
                mStateEditText.setInputType(InputType.TYPE_NULL);
            }
        });
        mStateEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && isAttachedToWindow())
            {
                requireWorkflowHost().getHostActivity().hideKeyboard();
                mStateEditText.showDropDown();
                mStateEditText.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * The plain required fields share this page's afterTextChanged, while the zip field, the three
     * phone fields and the SSN field get their own watchers that set a field error before
     * revalidating.
     */
    private void setListeners()
    {
        // Opens a new picker preselected from mDob. The pattern here must match the one
        // dateSelected writes, and a parse failure leaves the initial date null.
        mDobTextView.setOnClickListener(v -> {
            requireWorkflowHost().getHostActivity().hideKeyboard();
            Date initialDate = null;
            if (!TextUtils.isEmpty(mDob))
            {
                try {
                    initialDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(mDob);
                } catch (ParseException ignored) {}
            }
            SHCDatePickerFragment newFragment = new SHCDatePickerFragment();
            newFragment.setInitialDate(initialDate);
            // Inside the lambda, this still refers to the page, so dateSelected receives the
            // picked date.
            newFragment.setOnDateSetListener(this);
            newFragment.show(requireWorkflowHost().getHostActivity().getSupportFragmentManager(), "datePicker");
        });

        mFirstNameEditText.addTextChangedListener(this);
        mLastNameEditText.addTextChangedListener(this);
        mAddressLineOneEditText.addTextChangedListener(this);

        TextWatcher zipCodeTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The formatter receives this watcher along with the field, and the check below
                // reads the field's text after formatting rather than s.
                SHCValidationUtil.formatZipCode(mZipCodeEditText, this);

                // Zip is required: empty text gets the required-field error, and non-empty text
                // that fails isValidZip gets the invalid-zip error.
                if (!SHCValidationUtil.isValidZip(mZipCodeEditText.getText().toString()))
                {
                    setErrorStyle(mZipCodeEditText);
                    mZipCodeTil.setError(s.length() != 0 ? getResources().getString(R.string.invalidZipCodeError)
                            : getResources().getString(R.string.requiredFieldError));
                }
                else
                {
                    setSuccessStyle(mZipCodeEditText);
                    mZipCodeTil.setError(null);
                }
                validatePage();
            }
        };
        mZipCodeEditText.addTextChangedListener(zipCodeTextWatcher);

        mCityEditText.addTextChangedListener(this);
        mStateEditText.addTextChangedListener(this);

        TextWatcher mobilePhoneTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                SHCValidationUtil.formatPhoneNumber(mMobilePhoneEditText, this);

                // Each phone is optional on its own: empty text clears the error, and only
                // non-empty text that fails isValidUsPhone is flagged. validatePage separately
                // demands at least one valid phone.
                if (s.length() != 0 && !SHCValidationUtil.isValidUsPhone(mMobilePhoneEditText.getText()
                        .toString()))
                {
                    setErrorStyle(mMobilePhoneEditText);
                    mMobilePhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                else
                {
                    setSuccessStyle(mMobilePhoneEditText);
                    mMobilePhoneTil.setError(null);
                }
                validatePage();
            }
        };
        mMobilePhoneEditText.addTextChangedListener(mobilePhoneTextWatcher);

        TextWatcher workPhoneTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                SHCValidationUtil.formatPhoneNumber(mWorkPhoneEditText, this);

                // Same rule as the mobile watcher, applied to the work number.
                if (s.length() != 0 && !SHCValidationUtil.isValidUsPhone(mWorkPhoneEditText.getText()
                        .toString()))
                {
                    setErrorStyle(mWorkPhoneEditText);
                    mWorkPhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                else
                {
                    setSuccessStyle(mWorkPhoneEditText);
                    mWorkPhoneTil.setError(null);
                }
                validatePage();
            }
        };
        mWorkPhoneEditText.addTextChangedListener(workPhoneTextWatcher);

        TextWatcher homePhoneTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                SHCValidationUtil.formatPhoneNumber(mHomePhoneEditText, this);

                // Same rule as the mobile watcher, applied to the home number.
                if (s.length() != 0 && !SHCValidationUtil.isValidUsPhone(mHomePhoneEditText.getText()
                        .toString()))
                {
                    setErrorStyle(mHomePhoneEditText);
                    mHomePhoneTil.setError(getResources().getString(R.string.invalidPhoneError));
                }
                else
                {
                    setSuccessStyle(mHomePhoneEditText);
                    mHomePhoneTil.setError(null);
                }
                validatePage();
            }
        };
        mHomePhoneEditText.addTextChangedListener(homePhoneTextWatcher);

        mGenderEditText.addTextChangedListener(this);
        // Text set by dateSelected also passes through this watcher, so choosing a date
        // revalidates the page.
        mDobTextView.addTextChangedListener(this);

        TextWatcher ssnTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: 0 or 9 characters pass, so any 9-character entry is
                // accepted, while 8 characters shows the SSN error.
                if (s.length() != 0 && s.length() != 9)
                {
                    setErrorStyle(mSsnEditText);
                    mSsnTil.setError(getResources().getString(R.string.invalidSSNError));
                }
                else
                {
                    setSuccessStyle(mSsnEditText);
                    mSsnTil.setError(null);
                }
                validatePage();
            }
        };
        mSsnEditText.addTextChangedListener(ssnTextWatcher);
    }

    /**
     * Called on layout changes; hides the bottom navigation button while the soft keyboard is open
     * and shows it again once the keyboard is closed.
     */
    @Override
    public void onGlobalLayout()
    {
        // Hiding happens at once whenever a layout pass finds the keyboard open. Showing is
        // posted, and a new Handler is created on every layout pass with the keyboard closed, so
        // each such pass posts another show request.
        if (SHCMiscUtilities.isKeyboardOpen(mRootView))
        {
            setNavigationButtonVisibility(false);
        }
        else
        {
            // Show the button again on a later pass of the main loop
            new Handler(Looper.getMainLooper()).post(() -> setNavigationButtonVisibility(true));
        }
    }

    @NonNull
    @Override
    protected ArrayList<View> getRequiredInputFields()
    {
        // Returned to the base page as the required fields. Middle name, address line two, the
        // phones, SSN, MRN and birth date are absent; the phones and birth date are checked in
        // validatePage instead.
        ArrayList<View> result = new ArrayList<>();
        result.add(mFirstNameEditText);
        result.add(mLastNameEditText);
        result.add(mAddressLineOneEditText);
        result.add(mZipCodeEditText);
        result.add(mCityEditText);
        result.add(mStateEditText);
        result.add(mGenderEditText);

        return result;
    }

    @Override
    public ValidationResult validatePage()
    {
        // Complete needs all of these: the base result passed, a birth date is displayed, the zip
        // is valid, at least one phone is valid, and no phone layout or the SSN layout carries an
        // error. For example, a valid mobile number with an empty work field and an 8-digit home
        // number still fails, because the home layout holds an error. The base result is returned
        // unchanged; only the page state reflects the extra checks.
        ValidationResult validationResult = super.validatePage();
        if (validationResult.mPassed && !TextUtils.isEmpty(mDobTextView.getText()
                .toString()) && SHCValidationUtil.isValidZip(getZipCode()) &&
                (SHCValidationUtil.isValidUsPhone(getMobilePhone()) ||
                        SHCValidationUtil.isValidUsPhone(getHomePhone()) ||
                        SHCValidationUtil.isValidUsPhone(getWorkPhone())
                ) && (mMobilePhoneTil.getError() == null && mWorkPhoneTil.getError() == null && mHomePhoneTil.getError() == null) && mSsnTil.getError() == null)
        {
            setPageState(PageState.Complete);
        }
        else
        {
            setPageState(PageState.Incomplete);
        }
        return validationResult;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Shared by the plain fields, which set no error of their own, so this only revalidates.
     */
    @Override
    public void afterTextChanged(Editable s) { validatePage(); }

    /*
     * SHCDatePickerFragment.DatePickerListener implementation
     */
    @Override
    public void dateSelected(Date selectedDate) {
        // Calendar months start at 0, hence the +1. For 5 March 1990 the field shows 03/05/1990 in
        // the default locale, while mDob becomes 1990/03/05 in US format, matching the pattern
        // parsed when the picker reopens. validatePage reads only the displayed text, so setting
        // mDob after setText does not affect that check.
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        mDobTextView.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month, day, year));
        mDob = String.format(Locale.US, "%d/%02d/%02d", year, month, day);
    }

    /*
     * Data getters
     * ------------------------------------
     */
    @NonNull
    public String getFirstName() { return mFirstNameEditText.getText().toString(); }

    @NonNull
    public String getMiddleName() { return mMiddleNameEditText.getText().toString(); }

    @NonNull
    public String getLastName() { return mLastNameEditText.getText().toString(); }

    @NonNull
    public String getAddressLineOne() { return mAddressLineOneEditText.getText().toString(); }

    @NonNull
    public String getAddressLineTwo() { return mAddressLineTwoEditText.getText().toString(); }

    @NonNull
    public String getCity() { return mCityEditText.getText().toString(); }

    @NonNull
    public String getState() { return mStateEditText.getText().toString(); }

    @NonNull
    public String getZipCode() { return mZipCodeEditText.getText().toString(); }

    @NonNull
    public String getMobilePhone() { return mMobilePhoneEditText.getText().toString(); }

    @NonNull
    public String getHomePhone() { return mHomePhoneEditText.getText().toString(); }

    @NonNull
    public String getWorkPhone() { return mWorkPhoneEditText.getText().toString(); }

    @NonNull
    public String getGender() { return mGenderEditText.getText().toString(); }

    /**
     * Returns the raw text, whose SSN check covers only its length.
     */
    @NonNull
    public String getSsn() { return mSsnEditText.getText().toString(); }

    @NonNull
    public String getMrn() { return mMrnEditText.getText().toString(); }

    /**
     * Unlike the text getters, this returns null before any date is chosen, and it gives the
     * yyyy/MM/dd form rather than the displayed text.
     */
    public String getDob() { return mDob; }

}
