/*
 * Collects an access code, an MRN and a date of birth for account activation. The page is marked
 * Complete once the base validation of the required fields passes and a birth date is present.
 * Each field edit runs validatePage through this page's own TextWatcher, while a separate
 * SHCTextWatcher also watches the access code field. The birth date is entered only through a date
 * picker, opened by touching that field or pressing Enter in the MRN field. The code returned by
 * getAccessCode is produced in onDataLoaded, which rewrites the field into dash-separated groups
 * of five.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import epic.mychart.android.library.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanvedor.myhealth.fragments.SHCDatePickerFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class SHCNewAccountAccessCodeActivatePage extends WorkflowPage
        implements TextWatcher, SHCTextWatcher.SHCTextWatcherListener, SHCDatePickerFragment.DatePickerListener, ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;
    private SHCTextWatcher mShcTextWatcher;
    private EditText mTvAccessCode;
    private EditText mTvMrn;
    private EditText mTvDateOfBirth;

    /**
     * Set only in onDataLoaded and only when its arguments bundle is non-null, so getAccessCode
     * returns null until that has happened.
     */
    private String mAccessCode;
    /**
     * Held in the yyyy/MM/dd form that dateSelected writes and openDatePicker parses, separate
     * from the displayed text, whose format differs.
     */
    private String mDateOfBirth;

    public SHCNewAccountAccessCodeActivatePage(Context context, String pageId, WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);

        setPageView();
    }

    @Override
    public void setPageView() {

        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.shc_new_account_access_code_activate_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        ViewGroup viewGroup = mRootView.findViewById(R.id.shc_new_account_access_code_activate_page);
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 31.6 becomes 32 rather
        // than 31; the value pads left, right and bottom while the top stays 0.
        int topBottomMargin = (int) (getResources().getDimension(R.dimen.wp_general_margin_double) + 0.5);
        viewGroup.setPadding(topBottomMargin, 0, topBottomMargin, topBottomMargin);

        // Focus on the container itself, not on a field, closes the soft keyboard.
        viewGroup.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        mTvAccessCode = findViewById(R.id.accessCode);
        mTvMrn = findViewById(R.id.mrn);
        mTvDateOfBirth = findViewById(R.id.dob);

        setListeners();

    }

    private void setListeners() {
        // The access code field gets two watchers: the SHCTextWatcher, which reports to this page
        // as its listener, and the page itself, which revalidates on each edit.
        mShcTextWatcher = new SHCTextWatcher((ViewGroup) findViewById(R.id.shc_new_account_access_code_activate_page), this);
        mTvAccessCode.addTextChangedListener(mShcTextWatcher);
        mTvAccessCode.addTextChangedListener(this);
        mTvMrn.addTextChangedListener(this);
        mTvDateOfBirth.addTextChangedListener(this);

        // Enter on key-down in the MRN field moves straight to the date picker and consumes the
        // key; other keys and key-up events are left to the field.
        mTvMrn.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                mTvMrn.clearFocus();
                requireWorkflowHost().getHostActivity().hideKeyboard();
                openDatePicker();
                return true;
            }
            return false;
        });

        // Setting TYPE_NULL keeps the soft keyboard from opening for this field, and returning
        // false still lets the touch reach the EditText.
        mTvDateOfBirth.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTvMrn.clearFocus();
                requireWorkflowHost().getHostActivity().hideKeyboard();

                mTvDateOfBirth.setInputType(InputType.TYPE_NULL);

                openDatePicker();
            }
            return false;
        });

        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCNewAccountAccessCodeActivatePage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCNewAccountAccessCodeActivatePage.this);
            }
        });
    }

    private void openDatePicker() {
        // hide keyboard to prevent it from showing behind the date picker dialog
        requireWorkflowHost().getHostActivity().hideKeyboard();

        SHCDatePickerFragment datePicker = new SHCDatePickerFragment();

        // A missing or unparseable stored date leaves date null for setInitialDate. A date picked
        // earlier, e.g. "2001/03/07", is parsed back with the same pattern and Locale.US that
        // dateSelected used.
        Date date = null;
        if (!TextUtils.isEmpty(mDateOfBirth)) {
            try {
                date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(mDateOfBirth);
            } catch (ParseException ignored) {
            }
        }
        datePicker.setInitialDate(date);
        datePicker.setOnDateSetListener(this);
        // Shown through the host activity's support fragment manager under the tag "datePicker".
        datePicker.show(requireWorkflowHost().getHostActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onGlobalLayout() {
        // if the soft keyboard is open
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {

            setNavigationButtonVisibility(false);

        } else {

            // we must use handler since onGlobalLayout() will be called from within the context
            // of a layout pass, and we can't ask the system to layout something while it's doing layout.
            // the runnable is executed once layout is finished
            new Handler(Looper.getMainLooper()).post(() -> setNavigationButtonVisibility(true));
        }
    }

    @Override
    protected ArrayList<View> getRequiredInputFields() {
        // Handed to the base class as the page's required inputs; the date field is also checked
        // separately in validatePage.
        ArrayList<View> requiredInputFields = new ArrayList<>();

        requiredInputFields.add(mTvAccessCode);
        requiredInputFields.add(mTvMrn);
        requiredInputFields.add(mTvDateOfBirth);

        return requiredInputFields;
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = super.validatePage();

        // Complete needs both a passing base result and non-empty date text; the base result is
        // returned unchanged either way.
        if (validationResult.mPassed && !TextUtils.isEmpty(mTvDateOfBirth.getText().toString())) {
            setPageState(PageState.Complete);
        } else {
            setPageState(PageState.Incomplete);
        }

        return validationResult;
    }

    @Override
    public void onDataLoaded(boolean modifiersLoaded, Bundle listenerArguments) {
        if (listenerArguments != null) {
            // The formatted code is stored only here, so later edits to the field do not reach
            // mAccessCode until onDataLoaded runs again with non-null arguments.
            mAccessCode = formatAccessCode(mTvAccessCode, mShcTextWatcher);
        }
    }

    private String formatAccessCode(EditText editText, SHCTextWatcher textWatcher) {
        String code = editText.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            // Dashes are stripped and letters upper-cased before regrouping, so formatting an
            // already grouped code yields the same string.
            String formattedCode = code.replace("-", "").toUpperCase();

            // remove text changed watcher to avoid looping here because it resets the access code
            editText.removeTextChangedListener(textWatcher);

            // group the code into sections of five characters separated by dashes
            if (formattedCode.length() > 5) {
                // For example, "abcde12345xy" becomes "ABCDE12345XY", which is over 10 characters
                // and splits into "ABCDE-12345-XY". "abc-de12" becomes "ABCDE12" (7 characters)
                // and then "ABCDE-12". Five characters or fewer get no dash.
                if (formattedCode.length() > 10) {
                    formattedCode = formattedCode.replaceFirst("(\\w{5})(\\w{5})(\\w+)", "$1-$2-$3");
                } else {
                    formattedCode = formattedCode.replaceFirst("(\\w{5})(\\w+)", "$1-$2");
                }
            }

            // The text is rewritten only when it changed, so an already formatted code keeps its
            // cursor. The page's own watcher stays attached, so setText still triggers
            // validatePage.
            if (!formattedCode.equals(code)) {
                editText.setText(formattedCode);
                // Moves the cursor to the end after the rewrite.
                editText.setSelection(formattedCode.length());
                code = formattedCode;
            }
            // Re-added in every non-empty case, including when the text was left unchanged.
            editText.addTextChangedListener(textWatcher);
        }
        // An empty field returns "" without the watcher ever being removed.
        return code;
    }

    @Override
    public void dateSelected(Date date) {
        // Calendar.MONTH is zero-based, hence month + 1 in both strings. For example, 7 March 2001
        // shows as "03/07/2001" and is stored as "2001/03/07".
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Setting the text fires afterTextChanged, which revalidates now that a date exists. The
        // display uses the default locale, while the stored form uses Locale.US so openDatePicker
        // can parse it.
        mTvDateOfBirth.setText(String.format(Locale.getDefault(), "%02d/%02d/%d", month + 1, day, year));
        mDateOfBirth = String.format(Locale.US, "%d/%02d/%02d", year, month + 1, day);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public void afterTextChanged(Editable s) {
        validatePage();
    }

    /**
     * Read live from the field, unlike the access code and date, which come from stored values.
     */
    public String getMrn() {
        return mTvMrn.getText().toString();
    }

    public String getAccessCode() {
        return this.mAccessCode;
    }

    public String getDob() {
        return this.mDateOfBirth;
    }
}
