/*
 * Shows the last four digits of the phone number the server found and asks the user to type the
 * full number. The page is marked Complete only when the typed text is a valid US phone and
 * matches the stored number after normalization. setPageView, called from the constructor,
 * inflates the layout, adds a text watcher that formats and revalidates on every edit, and
 * registers the global layout listener only while the view is attached. The flow calls setupLayout
 * with the server's number once its lookup succeeds, and that number is what validatePage compares
 * against.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * Represents the phone number verification page of Sms Sign up flow. User is asked to confirm a phone number
 */
public class SmsSignUpPhoneNumberVerificationPage extends WorkflowPage implements ViewTreeObserver.OnGlobalLayoutListener {

    // The View for this page.
    private View mRootView;
    // The TextView to display phone number
    private TextView mMaskedPhoneNumberTextView;
    // The PhoneNumber edit text object.
    private EditText mPhoneNumberEditText;
    // Layout for the phoneNumberEditText
    private TextInputLayout mPhoneNumberTil;
    // This will store patient's phone number
    private String mPhoneNumber;


    /**
     * Used to construct an instance of the page
     */
    public SmsSignUpPhoneNumberVerificationPage(Context context, String id, WorkflowHost host) {
        super(context, id, host);
        // Views are built in the constructor so they already exist when the flow later calls
        // setupLayout.
        setPageView();
    }

    /**
     * Sets up the layout for this page.
     */
    @Override
    public void setPageView() {
        // The layout is inflated against the page container without attaching, and it becomes both
        // the page content and mRootView in one step.
        setContentView(mRootView = LayoutInflater.from(getContext()).inflate(R.layout.sms_sign_up_phone_number_verification_page, getPageContainerLayout(), false));

        mMaskedPhoneNumberTextView = mRootView.findViewById(R.id.masked_phone_number_textview);
        mPhoneNumberEditText = mRootView.findViewById(R.id.phone_number_edittext);
        mPhoneNumberTil = mRootView.findViewById(R.id.phone_number_layout);

        TextWatcher inputTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formatting runs before the validity check, so the check and validatePage see the
                // formatted text.
                SHCValidationUtil.formatPhoneNumber(mPhoneNumberEditText, this);

                // There is text, but it's an invalid phone.
                if (s.length() != 0 && !SHCValidationUtil.isValidUsPhone(mPhoneNumberEditText.getText().toString())) {
                    // A non-empty invalid number gets the error style and the error text under the
                    // field.
                    setErrorStyle(mPhoneNumberEditText);
                    mPhoneNumberTil.setError(getContext().getString(R.string.invalidPhoneError));
                }
                // Otherwise it's valid (or empty)
                else {
                    // An empty field is treated like a valid one here, but validatePage still
                    // leaves the page Incomplete because the number won't match.
                    setSuccessStyle(mPhoneNumberEditText);
                    mPhoneNumberTil.setError(null);
                }

                // Revalidating on each edit keeps the page state current as the user types.
                validatePage();
            }
        };

        mPhoneNumberEditText.addTextChangedListener(inputTextWatcher);

        // Hide the keyboard when losing focus
        mPhoneNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                requireWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        // Hide the keyboard when the page itself gains focus
        mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        //Register the layout listener
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // The listener is added on attach and removed on detach, so layout callbacks only
                // arrive while the page is in a window.
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SmsSignUpPhoneNumberVerificationPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SmsSignUpPhoneNumberVerificationPage.this);
            }
        });
    }

    /**
     * Extracts only the last 4 digits of the phone number and fills the mMaskedPhoneNumberTextView
     * @param phoneNumber the patient's phone number
     */
    public void setupLayout(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        // Shows only the last four characters. For example, "5551234567" gives "4567". A number
        // shorter than four characters would make substring throw.
        mMaskedPhoneNumberTextView.setText(getContext().getString(R.string.sms_verification_phone_number_page_masked_phone_number, phoneNumber.substring(phoneNumber.length()-4)));
    }

    /**
     * Respond to changes (transitions) in the phone keyboard.
     */
    @Override
    public void onGlobalLayout() {
        // While the keyboard is open the navigation buttons are hidden.
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {
            // Code to execute when keyboard becomes visible
            setNavigationButtonVisibility(false);
        } else {
            // Show the navigation buttons on the next pass of the main looper
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting to the main looper shows the buttons on a later pass rather than during this
            // layout callback.
            handler.post(() -> {
                setNavigationButtonVisibility(true);
            });
        }
    }

    /**
     * Return the field that should be validated when trying to go to the next page
     *
     * @return An array list of the required input fields for this page
     */
    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> inputFields = new ArrayList<>();
        // Only the phone field goes to the base validation.
        inputFields.add(mPhoneNumberEditText);
        return inputFields;
    }

    /**
     * Do the regular validation, then perform additional validations.
     * Only allow transition if the entered phone number matches the one from the server
     *
     * @return Result of the validation
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = super.validatePage();

        // All three conditions must hold: base validation passed, the text is a valid US phone,
        // and it equals the stored number once both are normalized. For example, "(555) 123-4567"
        // and "5551234567" both normalize to "5551234567" and match.
        if (validationResult.mPassed &&
                SHCValidationUtil.isValidUsPhone(mPhoneNumberEditText.getText().toString()) &&
                PhoneNumberUtils.normalizeNumber(mPhoneNumber).equals(PhoneNumberUtils.normalizeNumber(mPhoneNumberEditText.getText().toString()))) {

            setPageState(WorkflowPage.PageState.Complete);
        } else {
            setPageState(WorkflowPage.PageState.Incomplete);
        }

        // The base result is returned unchanged; the extra checks only affect the page state.
        return validationResult;
    }
}
