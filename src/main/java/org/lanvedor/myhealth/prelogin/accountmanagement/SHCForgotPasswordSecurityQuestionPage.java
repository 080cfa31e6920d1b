/*
 * Shows a forgot-password step where the user either answers a displayed security question or asks
 * to be sent a reset link instead. It keeps the page's Complete or Incomplete state in step with
 * that choice. The constructor inflates the layout and wires the listeners. A caller then passes
 * the question text through setupLayout and later reads getAnswer and isSecurityQuestionChecked.
 * Radio changes and every edit of the answer both end in validatePage, so the state follows the
 * latest choice and text.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class SHCForgotPasswordSecurityQuestionPage extends WorkflowPage
        implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

    private View mRootView;
    private RadioGroup mRadioGroup;
    private EditText mSecurityAnswerEditText;
    private TextView mSecurityQuestionTextView;

    /**
     * Starts true, so the page counts as the answer-the-question choice until the radio group
     * reports otherwise; validatePage and isSecurityQuestionChecked both read it.
     */
    private boolean mSecurityQuestionChecked = true;

    public SHCForgotPasswordSecurityQuestionPage(Context context, String pageId, WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);

        setPageView();
    }

    @Override
    public void setPageView() {

        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.shc_forgot_password_security_question_page, getPageContainerLayout(), false);
        setContentView(mRootView);

        mSecurityQuestionTextView = mRootView.findViewById(R.id.fp_question);
        mSecurityAnswerEditText = mRootView.findViewById(R.id.fp_securityquestion);

        mRadioGroup = mRootView.findViewById(R.id.radioGroup);
        RadioButton checkedRadioButton = mRootView.findViewById(R.id.radioButtonSecurityQuestion);
        RadioButton uncheckedRadioButton = mRootView.findViewById(R.id.radioButtonSendLink);

        // One semibold typeface is applied to both radio buttons so the two choices render alike.
        Typeface customFont = SHCCustomFont.fromString("sanspro_semibold", getContext());

        checkedRadioButton.setTypeface(customFont);
        uncheckedRadioButton.setTypeface(customFont);

        setListeners();
    }

    public void setListeners() {
        mSecurityAnswerEditText.addTextChangedListener(this);
        // A checked id that matches neither button leaves the flag as it was, but the page is
        // still revalidated.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioButtonSecurityQuestion) {
                mSecurityQuestionChecked = true;
            } else if (checkedId == R.id.radioButtonSendLink) {
                mSecurityQuestionChecked = false;
            }
            validatePage();
        });

        // Focus landing on the root view itself, rather than on the answer field, closes the soft
        // keyboard.
        mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        // The global layout listener is registered on attach and removed on detach, so keyboard
        // checks run only while the page is in a window and a detached tree's observer stops
        // calling back into this page.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCForgotPasswordSecurityQuestionPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCForgotPasswordSecurityQuestionPage.this);
            }
        });
    }

    public void setupLayout(String securityQuestionString) {
        mSecurityQuestionTextView.setText(securityQuestionString);
    }

    @Override
    public void onGlobalLayout() {
        // if the soft keyboard is open
        if (SHCMiscUtilities.isKeyboardOpen(mRootView)) {

            // With the keyboard open the navigation buttons are hidden at once; only showing them
            // again is deferred.
            setNavigationButtonVisibility(false);

        } else {

            // we must use handler since onGlobalLayout() will be called from within the context
            // of a layout pass, and we can't ask the system to layout something while it's doing layout.
            // the runnable is executed once layout is finished
            new Handler(Looper.getMainLooper()).post(() -> setNavigationButtonVisibility(true));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit revalidates, so clearing the answer flips the page back to Incomplete.
        validatePage();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        return;
    }

    @Override
    public ValidationResult validatePage() {
        // The returned result is a fresh default ValidationResult; the outcome is carried by
        // setPageState.
        ValidationResult validationResult = new ValidationResult();

        // Incomplete only when the question option is chosen and the answer is empty. For example,
        // flag true with "" gives Incomplete, while flag false with "" gives Complete.
        if (mSecurityQuestionChecked && TextUtils.isEmpty(mSecurityAnswerEditText.getText().toString())) {
            setPageState(PageState.Incomplete);
        } else {
            setPageState(PageState.Complete);
        }

        return validationResult;
    }

    /**
     * Returns the text as typed, untrimmed, so leading or trailing spaces go to the caller.
     */
    public String getAnswer() {
        return mSecurityAnswerEditText.getText().toString();
    }

    public boolean isSecurityQuestionChecked() {
        return mSecurityQuestionChecked;
    }
}
