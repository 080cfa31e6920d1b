/*
 * Lets the user enter and confirm a new password, showing field errors as they type. The page is
 * marked Complete only when the password passes the shared password rules and both entries match.
 * Both fields share one text watcher that restyles them and then revalidates, and getPassword
 * hands the flow the confirmed value for the update call. Navigation buttons hide while the soft
 * keyboard is open.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

@SuppressWarnings("FieldCanBeLocal")
public class SHCForgotPasswordResetPasswordPage extends WorkflowPage
        implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener  {

    private EditText mNewPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private TextInputLayout mNewPasswordTil;
    private TextInputLayout mConfirmPasswordTil;
    private View mRootView;

    /**
     * The constructor is package-private, so only code in this package can create the page.
     */
    SHCForgotPasswordResetPasswordPage(Context context,
                                              String pageId,
                                              WorkflowHost workflowHost) {
        super(context, pageId, workflowHost);
        setPageView();
    }

    @Override
    public void setPageView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mRootView = inflater.inflate(R.layout.shc_forgot_password_reset_password_page, getPageContainerLayout(), false);

        setContentView(mRootView);

        mNewPasswordEditText = mRootView.findViewById(R.id.new_password);
        mConfirmPasswordEditText = mRootView.findViewById(R.id.confirm_password);
        mNewPasswordTil = mRootView.findViewById(R.id.new_password_layout);
        mConfirmPasswordTil = mRootView.findViewById(R.id.confirm_password_layout);

        setListeners();
    }

    private void setListeners() {
        mNewPasswordEditText.addTextChangedListener(this);
        mConfirmPasswordEditText.addTextChangedListener(this);

        mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWorkflowHost().getHostActivity().hideKeyboard();
            }
        });

        // The layout listener is active only while the root is attached to a window.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(SHCForgotPasswordResetPasswordPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(SHCForgotPasswordResetPasswordPage.this);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Showing the buttons is posted to the main looper, so it runs after this layout callback
        // returns.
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

        ret.add(mNewPasswordEditText);
        ret.add(mConfirmPasswordEditText);

        return ret;
    }

    @Override
    public ValidationResult validatePage() {
        // The base result is returned unchanged; the checks below only set the page state.
        ValidationResult result = super.validatePage();

        // A password that passes the rules but has a confirm value differing by one character
        // still leaves the page Incomplete.
        if (!result.mPassed
                || SHCValidationUtil.isValidPassword(mNewPasswordEditText.getText().toString()) != SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid
                || !mNewPasswordEditText.getText().toString().equals(mConfirmPasswordEditText.getText().toString())) {
            setPageState(PageState.Incomplete);

        }
        else {
            setPageState(PageState.Complete);
        }

        return result;

    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Field styling is updated before the page state is recomputed.
        checkUserInput();
        validatePage();
    }

    private void checkUserInput() {
        // Styles change only while one of the two fields has focus. Text set without focus updates
        // the page state but not the error display.
        if (mNewPasswordEditText.isFocused()
                || mConfirmPasswordEditText.isFocused()) {
            // Validate the password
            String newPassword = mNewPasswordEditText.getText().toString();
            String confirmPassword = mConfirmPasswordEditText.getText().toString();
            SHCValidationUtil.SHCValidPasswordResponse response = SHCValidationUtil.isValidPassword(newPassword);

            // An empty new password gets success style and no error text, although validatePage
            // still keeps the page Incomplete.
            if (!TextUtils.isEmpty(newPassword) && response != SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid) {
                setErrorStyle(mNewPasswordEditText);
                mNewPasswordTil.setError(SHCValidationUtil.getPasswordErrorString(response));
            }
            else {
                setSuccessStyle(mNewPasswordEditText);
                mNewPasswordTil.setError(null);
            }

            // An empty confirm field is not flagged as a mismatch; the mismatch error appears once
            // the user types into it.
            if (!TextUtils.isEmpty(confirmPassword) && !confirmPassword.equals(newPassword)) {
                setErrorStyle(mConfirmPasswordEditText);
                mConfirmPasswordTil.setError(getContext().getString(R.string.passwordsDoNotMatch));
            }
            else {
                setSuccessStyle(mConfirmPasswordEditText);
                mConfirmPasswordTil.setError(null);
            }
        }
    }

    public String getPassword() {

        // This returns the confirm field, which equals the new password field whenever the page is
        // Complete.
        return mConfirmPasswordEditText.getText().toString();
    }

}
