/*
 * Lets a signed-in user change the password by entering the current password, a new one and a
 * confirmation. A shared SHCTextWatcher reports the three fields through onDataLoaded, which
 * caches their text, validates the focused field and gates the done button. The isnewPasswordValid
 * and isConfirmPasswordValid flags are shared by validatePassword, validateConfirmPassword and
 * onDataLoaded, and the last of these to run decides whether done is enabled. onDoneClicked sends
 * the cached current and new passwords to OrionApi.changePassword and shows a success dialog or
 * one of two error messages.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;

/**
 * 
 * SHCChangePasswordActivity
 * 
 * Activity that lets a signed-in user change the password.
 * 
 */

public class SHCChangePasswordActivity extends SHCPostLoginBaseActivity implements SHCTextWatcher.SHCTextWatcherListener
{
    EditText currentPassword, newPassword, confirmPassword;

    public static String TAG = "SHCChangePasswordActivity";

    /**
     * These fields are assigned from this activity's own layout in onCreate.
     */
    protected TextView line_one, line_two;

    SHCTextWatcher shcTextWatcher;

    private String currentPasswordStr, newPasswordStr, confirmPasswordStr;
    
    LayoutInflater inflater;
    
    String payload[] = new String[3];

    /**
     * Both flags start false, so done stays disabled until the new password and its confirmation
     * have each been validated.
     */
    boolean isnewPasswordValid = false, isConfirmPasswordValid = false;

    private String EMPTY_STRING = "";

    /**
     * Creates the activity and sets it's view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        View view = View.inflate(this, R.layout.shc_changepass, null);
        setView(view);
        setupActionBar();
        setSHCActionBarTitle(getResources().getString(R.string.shc_change_password_title));
        
        // setListeners finds the three fields itself, so it has no ordering dependency on the
        // lines that follow.
        setListeners();
        
        next_or_done.setText(getResources().getString(R.string.generic_done));
        
        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_one.setText(getResources().getString(R.string.shc_forgot_password_text_two));
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);
        line_two.setText(getResources().getString(R.string.passwordChangeInfoText));
        
        frameLayout.setVisibility(View.VISIBLE);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the fields and the
        // done button stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Registers the text watcher on the password fields and configures their focus events.
     */
    public void setListeners()
    {
        shcTextWatcher = SHCTextWatcher.getInstance((LinearLayout) this.findViewById(R.id.shc_changePASSLayout), this);

        currentPassword = (EditText) findViewById(R.id.cp_currentPassword);
        currentPassword.addTextChangedListener(shcTextWatcher);
     
        newPassword = (EditText) findViewById(R.id.cp_newPassword);
        newPassword.addTextChangedListener(shcTextWatcher);

        confirmPassword = (EditText) findViewById(R.id.cp_confirmPassword);
        confirmPassword.addTextChangedListener(shcTextWatcher);
        
        // This handles only an empty new password, showing the too-short message and disabling
        // done. Non-empty input is validated through onDataLoaded.
        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(newPassword.getText() == null
                        || (newPassword.getText().toString().equals("")))
                {
                    setErrorStyle(newPassword);
                    errorView.setText(getResources()
                            .getString(R.string.passwordTooShort));
                    next_or_done.setEnabled(false);
                }
            }
        });
        
        // This runs on both gaining and losing focus and works from the cached strings, not the
        // live field text.
        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus)
            {
                validateConfirmPassword();
            }
        });
    }

    /**
     * Validates the new password: it must not equal the current password and must pass the
     * password strength rules. Also re-checks the confirmation field against it.
     */
    public void validatePassword()
    {
        SHCValidationUtil.SHCValidPasswordResponse response = SHCValidationUtil.isValidPassword(newPasswordStr);
        // The flag is cleared first, so only the PasswordIsValid branch with a password that
        // differs from the current one sets it true.
        isnewPasswordValid = false;
        switch (response)
        {
            case PasswordTooShort:
                setErrorStyle(newPassword);
                errorView.setText(getResources().getString(R.string.passwordTooShort));
                break;

            case PasswordTooLong:
                setErrorStyle(newPassword);
                errorView.setText(getResources().getString(R.string.passwordTooLong));
                break;

            case PasswordMustContainNumber:
                setErrorStyle(newPassword);
                errorView.setText(getResources().getString(R.string.passwordMustHaveNumber));
                break;
                
            case PasswordIsValid:
                // The comparison with the current password is case-sensitive. For example,
                // "Secret1" against "secret1" is accepted as a different password.
                if(newPasswordStr.equals(currentPasswordStr)){
                    setErrorStyle(newPassword);
                    errorView.setText(getResources().getString(R.string.newPasswordCannotMatchCurrent));
                    isnewPasswordValid = false;
                    break;
                }else{
                    setSuccessStyle(newPassword);
                    errorView.setVisibility(View.GONE);
                    errorView.setText(EMPTY_STRING);
                    isnewPasswordValid = true;
                }

                break;

            // In this activity this response gets its own message, while every other case except
            // PasswordIsValid just shows its strength error.
            case PasswordCannotFormatLikeEmail:
                setErrorStyle(newPassword);
                errorView.setText(getResources().getString(R.string.passwordCannotMatchEmail));
                break;
                
            case PasswordMustContainChar:
                setErrorStyle(newPassword);
                errorView.setText(getResources()
                        .getString(R.string.passwordMustHaveChar));
                break;
                
            default:
                break;
        }
        
        // The confirm field is restyled only when the new password has text. confirmPasswordStr
        // is null while the confirm field is empty.
        if (newPasswordStr != null && !newPasswordStr.equals(EMPTY_STRING))
        {
            if (confirmPasswordStr != null && !confirmPasswordStr.equalsIgnoreCase(EMPTY_STRING)
                    && confirmPasswordStr.equals(newPasswordStr))
            {
                // On a match, done is enabled and isConfirmPasswordValid is left unchanged. On a
                // mismatch, both the button and that flag are cleared.
                setSuccessStyle(confirmPassword);next_or_done.setEnabled(true);
            }
            else
            {
                setErrorStyle(confirmPassword);next_or_done.setEnabled(false);
                isConfirmPasswordValid = false;
            }
        }
    }

    public void validateConfirmPassword()
    {
        // Done is disabled first and turned back on only when both flags hold after this check.
        next_or_done.setEnabled(false);
        // confirmPasswordStr is null while the confirm field is empty, which counts as no match.
        if(confirmPasswordStr != null && confirmPasswordStr.equals(newPasswordStr))
        {
            setSuccessStyle(confirmPassword);
            isConfirmPasswordValid = true;
        }
        else
        {
            errorView.setText(getResources().getString(R.string.passwordsDoNotMatch));
            setErrorStyle(confirmPassword);
            isConfirmPasswordValid = false;
        }
        if(isnewPasswordValid && isConfirmPasswordValid){
            next_or_done.setEnabled(true);
        }
    }

    /**
     * Performs necessary actions when done button is clicked.
     */
    @Override
    public void onDoneClicked(Context context)
    {
        showLoadingDialog();
        // The passwords sent are the ones cached by the last onDataLoaded, not read from the
        // fields.
        OrionApi.changePassword(currentPasswordStr, newPasswordStr, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                // The dialog is dismissed before branching, so the success path and both error
                // paths close the loading indicator.
                dismissDialog();
                if(apiResult.getConnectionError() == null)
                {
                    handleChangePassSuccess();
                }
                else 
                {
                    // Non-API errors, and every API error code except
                    // OrionRestErrorCodeUSER_INVALID_OLD_PASSWORD, get the generic message.
                    if(!apiResult.getConnectionError().isApiError()){
                        handleChangePassError(apiResult,
                                getResources().getString(R.string.shc_change_security_error));
                    }else{
                        if(apiResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_INVALID_OLD_PASSWORD)
                            handleChangePassError(apiResult,
                                    getResources().getString(R.string.shc_change_security_question_password_error));
                        else handleChangePassError(apiResult,
                                getResources().getString(R.string.shc_change_security_error));
                    }
                    
                }
                
            }
        });
    }

    /**
     * Handles error and displays error message.
     */
    private void handleChangePassError(OrionAPIResult apiResult, String message)
    {
        // The dialog title is fixed, and only the message differs between the invalid-old-password
        // case and all other failures.
        displayErrorMessage(message, getResources().getString(R.string.shc_we_are_sorry), false);
    }

    /**
     * Displays confirmation of successful change password.
     */
    protected void handleChangePassSuccess()
    {
        displayInfoMessage(getResources().getString(R.string.shc_forgot_password_confirm_positive), getResources()
                .getString(R.string.shc_dialog_success_title), true);
    }
    
    /**
     * Callback method which is called whenever the text changes in any of the field.
     * 
     * @param allvalid true if all text fields are valid.
     * @param inputTextArray bundle holding the current text of the fields.
     */
    @Override
    public void onDataLoaded(boolean allvalid, Bundle inputTextArray)
    {
        if(inputTextArray != null){
            // Bundle.getString returns null for a missing key, which is why the validators test
            // these strings for null.
            confirmPasswordStr = inputTextArray.getString(getResources().getString(R.string.ConfirmPassword));
            newPasswordStr = inputTextArray.getString(getResources().getString(R.string.NewPassword));
            currentPasswordStr = inputTextArray.getString(getResources().getString(R.string.CurrentPassword));
        }
        
        // Editing the current password reruns validatePassword when a new password exists, keeping
        // the "new must differ from current" check up to date.
        if(currentPassword.hasFocus()){
            if((currentPasswordStr != null && newPasswordStr != null)
                    && (!EMPTY_STRING.equalsIgnoreCase(newPasswordStr))){
                validatePassword();
            }
        }
        
        // This gate runs before the focused-field validators below, which can then enable or
        // disable done themselves. Whatever they set is the final state for this callback.
        if (allvalid && isnewPasswordValid && isConfirmPasswordValid)
        {
            next_or_done.setEnabled(true);
        }
        else
        {
            next_or_done.setEnabled(false);
        }
        if(newPassword.hasFocus()){
            validatePassword();
        }
        if(confirmPassword.hasFocus()){
            validateConfirmPassword();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
