/*
 * Collects a user name, ZIP code, date of birth and email for the first step of a password reset,
 * and keeps the page's Complete/Incomplete state current as the user types. Each field's text
 * watcher restyles its own field and then calls validatePage. The date comes only from a date
 * picker dialog, whose callback fills both the visible text and the separate mDob value that the
 * flow reads through getDob. Navigation buttons are hidden while the soft keyboard is open.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanvedor.myhealth.fragments.SHCDatePickerFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

@SuppressWarnings("FieldCanBeLocal")
public class SHCForgotPasswordDemographicsPage extends WorkflowPage implements TextWatcher,
        SHCDatePickerFragment.DatePickerListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private EditText mUserNameEditText;
    private EditText mZipCodeEditText;
    private TextInputLayout mZipCodeTil;
    private TextView mDobTextView;
    private EditText mEmailEditText;
    private TextInputLayout mEmailTil;
    private View mRootView;
    /**
     * Date of birth in request format; it is null until a date has been picked, so getDob returns
     * null before that.
     */
    private String mDob;

    public SHCForgotPasswordDemographicsPage(Context context,
                                                  String pageId,
                                                  WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);
        // setPageView runs in the constructor, so every view field and listener exists before the
        // flow can call any getter.
        setPageView();
    }

    @Override
    public void setPageView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated with attachToRoot false and then handed to setContentView, which
        // places it on the page.
        mRootView = inflater.inflate(R.layout.shc_forgot_password_demographics_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        mUserNameEditText = mRootView.findViewById(R.id.user_name);
        mZipCodeEditText = mRootView.findViewById(R.id.zip_code);
        mDobTextView = mRootView.findViewById(R.id.date_of_birth);
        mEmailEditText = mRootView.findViewById(R.id.email);
        mZipCodeTil = findViewById(R.id.zip_code_layout);
        mEmailTil = findViewById(R.id.email_layout);

        setListeners();
    }

    private void setListeners() {

        // The date of birth is never typed; tapping the field opens the picker.
        mDobTextView.setOnClickListener(view -> openDatePicker());

        mUserNameEditText.addTextChangedListener(this);

        mUserNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the user name field moves on to the date picker and consumes only the
                // ACTION_DOWN event. Other keys return false, so normal typing continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mUserNameEditText.clearFocus();
                    openDatePicker();
                    return true;
                }
                return false;
            }
        });

        TextWatcher mEmailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The email error is shown or cleared on every edit and the page state is then
                // recomputed, so the error and the Complete flag change together.
                if (SHCValidationUtil.isValidEMail(getEmail())) {
                    mEmailTil.setError(null);
                    setSuccessStyle(mEmailEditText);
                }
                else {
                    mEmailTil.setError(getContext().getString(R.string.invalidEMailError));
                    setErrorStyle(mEmailEditText);
                }

                validatePage();
            }
        };

        mEmailEditText.addTextChangedListener(mEmailWatcher);

        final TextWatcher mZipCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do here
            }

            @Override
            public void afterTextChanged(Editable s) {
                // formatZipCode receives the field and this watcher. The validity check then reads
                // the field's text as it stands after formatting.
                SHCValidationUtil.formatZipCode(mZipCodeEditText, this);
                if (SHCValidationUtil.isValidZip(mZipCodeEditText.getText().toString())) {
                    mZipCodeTil.setError(null);
                    setSuccessStyle(mZipCodeEditText);
                }
                else {
                    mZipCodeTil.setError(getContext().getString(R.string.invalidZipCodeError));
                    setErrorStyle(mZipCodeEditText);
                }

                validatePage();
            }
        };
        mZipCodeEditText.addTextChangedListener(mZipCodeWatcher);

        // The date text changes only through dateSelected, and this watcher turns that change into
        // a validatePage call.
        mDobTextView.addTextChangedListener(this);

        mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // When the root itself takes focus, no field is being edited, so the keyboard is
                // closed.
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The global layout listener is registered only while the root is attached. It is
                // removed on detach so the page stops getting layout callbacks from a window it
                // has left.
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCForgotPasswordDemographicsPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCForgotPasswordDemographicsPage.this);
            }
        });
    }

    private void openDatePicker() {

        // The keyboard is closed before the dialog is shown; the fragment is added under the tag
        // "datePicker".
        requireWorkflowHost().getHostActivity().hideKeyboard();

        SHCDatePickerFragment newFragment = new SHCDatePickerFragment();
        newFragment.setOnDateSetListener(this);
        newFragment.show(requireWorkflowHost().getHostActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onGlobalLayout() {
        // This runs on every layout pass and hides the navigation buttons while the keyboard is
        // open. Showing them again is posted to the main looper, so it happens in a later message
        // rather than inside this layout callback.
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {
            setNavigationButtonVisibility(false);
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> setNavigationButtonVisibility(true));
        }
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        ArrayList<View> ret = new ArrayList<>();

        // The date text view is not in this list, which is why validatePage checks its text
        // separately.
        ret.add(mUserNameEditText);
        ret.add(mZipCodeEditText);
        ret.add(mEmailEditText);

        return ret;
    }

    @Override
    public ValidationResult validatePage() {
        // The base result is returned unchanged, and the extra checks below only set the page
        // state. So result.mPassed can be true while the page is still Incomplete.
        ValidationResult result = super.validatePage();

        if (!result.mPassed
                || TextUtils.isEmpty(mDobTextView.getText().toString())
                || !SHCValidationUtil.isValidZip(getZipCode())
                || !SHCValidationUtil.isValidEMail(getEmail())) {
            setPageState(PageState.Incomplete);
        }
        else {
            setPageState(PageState.Complete);
        }

        return result;
    }

    @Override
    public void dateSelected(Date date) {
        // Shown as MM/dd/yyyy, kept for the request as yyyy/MM/dd
        final Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0. A picked 5 March 1980 gives month 2, shown as 03/05/1980
        // and stored as 1980/03/05.
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Setting the text fires afterTextChanged, so picking a date revalidates the page. The
        // display uses the device locale, while Locale.US keeps the stored digits ASCII on any
        // device.
        mDobTextView.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month+1, day, year));
        mDob = String.format(Locale.US, "%d/%02d/%02d", year, month+1, day);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The user name and date fields share this handler.
        validatePage();
    }

    /**
     * Each getter reads the live field text at the moment it is called.
     */
    public String getUserName() { return mUserNameEditText.getText().toString(); }
    public String getZipCode() { return mZipCodeEditText.getText().toString(); }
    public String getDob() { return mDob; }
    public String getEmail() { return mEmailEditText.getText().toString(); }
}
