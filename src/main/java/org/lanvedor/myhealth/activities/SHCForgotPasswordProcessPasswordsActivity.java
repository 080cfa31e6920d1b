/*
 * Final step of password recovery: takes the reset ticket from the launching intent, collects a
 * new password and its confirmation, and submits them with OrionApi.updatePassword. onDataLoaded
 * receives both values and runs the check for whichever field has focus. validatePassword grades
 * the new password against the SHCValidationUtil rules, and validateConfirmPassword compares the
 * two values. The done button is enabled only when they match and the new password is valid.
 * onDoneClicked checks the match again, sends the request, and maps the outcome to a success
 * message or one of three error messages.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;

/*
 * This class allows resetting password for particular user.
 */
public class SHCForgotPasswordProcessPasswordsActivity extends SHCAccountManagementBase implements
        SHCTextWatcher.SHCTextWatcherListener, SHCDatePickerDialog.SHCDatePickerListener {

    /**
     * Must match the key the ticket was stored under when this activity was started;
     * SHCForgotPasswordActivity uses the same literal.
     */
    private static final String TICKET_ID = "ticketID";


    public static String TAG = "ForgotPasswordPasswords";


    EditText fp_npassword;

    EditText fp_cpassword;

    public String ticketId;

    public String securityQuestion;

    protected TextView line_one;

    protected TextView line_two;

    /**
     * Value of the new-password field, set in onDataLoaded.
     */
    private String npassword;

    /**
     * Despite its name, this holds the confirmation field's value, and it is the value sent to
     * updatePassword.
     */
    private String password;

    SHCTextWatcher shcTextWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getProgressIndicator(3, 3);
        View userview = View.inflate(this, R.layout.shc_forgotpass_3, null);
        this.setView(userview);
        this.setupActionBar();

        // The ticket from the previous step is kept here and later sent as is with the new
        // password.
        this.ticketId = this.getIntent().getStringExtra(TICKET_ID);
        this.setListeners();
        this.setSHCActionBarTitle(this.getResources().getString(R.string.shc_forgot_password_title));
        this.processHeaders();
        // Relabels the base class's next/done button as Done, since this is the last step.
        this.next_or_done.setText(this.getResources().getString(R.string.generic_done));
    }

    public void processHeaders() {
        this.line_one = (TextView) this.findViewById(R.id.shc_forgot_id_line_one);
        this.line_two = (TextView) this.findViewById(R.id.shc_forgot_id_line_two);

        this.line_one.setText(this.getResources().getString(R.string.shc_forgot_password_text_two));
        this.line_two.setText(this.getResources().getString(R.string.shc_forgot_new_password_requirements));
    }

    public void setListeners() {

        this.shcTextWatcher = SHCTextWatcher.getInstance(
                (LinearLayout) this.findViewById(R.id.shc_forgotPASS3Layout), this);
        this.fp_npassword = (EditText) this.findViewById(R.id.fp_npassword);
        this.fp_cpassword = (EditText) this.findViewById(R.id.fp_cpassword);
        this.fp_cpassword.addTextChangedListener(this.shcTextWatcher);
        this.fp_npassword.addTextChangedListener(this.shcTextWatcher);
        // Flags an empty new password as too short on any focus change, before the full rules in
        // validatePassword run.
        this.fp_npassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(SHCForgotPasswordProcessPasswordsActivity.this.fp_npassword.getText() == null || SHCForgotPasswordProcessPasswordsActivity.this.fp_npassword.getText().toString().equals(""))
                {
                    setErrorStyle(SHCForgotPasswordProcessPasswordsActivity.this.fp_npassword);
                    SHCForgotPasswordProcessPasswordsActivity.this.errorView.setVisibility(View.VISIBLE);
                    SHCForgotPasswordProcessPasswordsActivity.this.errorView.setText(SHCForgotPasswordProcessPasswordsActivity.this.getResources().getString(R.string.passwordTooShort));
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDoneClicked(Context context) {

        // The match is checked again here with trimming, so "abc1 " and "abc1" pass; the untrimmed
        // confirmation value is what gets sent.
        if ((this.npassword != null) && (this.password != null)
                && this.npassword.trim().equals(this.password.trim())) {
            this.showLoadingDialog();
            OrionApi.updatePassword(this.ticketId, this.password, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    SHCForgotPasswordProcessPasswordsActivity.this.dismissDialog();
                    if (orionAPIResult.getConnectionError() == null) {
                        handleForgotSuccess(orionAPIResult);
                    } else if (!orionAPIResult.getConnectionError().isApiError()) {
                        handleForgotError(R.string.shc_forgot_password_items, orionAPIResult);
                    } else if (orionAPIResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_PREVIOUS_PASSWORD_MATCH) {
                        handleForgotError(R.string.shc_forgot_password_confirm_negative_two, orionAPIResult);
                    } else {
                        handleForgotError(R.string.shc_forgot_password_confirm_negative, orionAPIResult);
                    }
                }
            });
        }

    }

    public void validatePassword()
    {
        // Each rule failure styles the field and shows its own message; a valid result hides
        // errorView.
        SHCValidationUtil.SHCValidPasswordResponse response = SHCValidationUtil.isValidPassword(this.npassword);
        switch(response)
        {
            case PasswordTooShort:
                setErrorStyle(this.fp_npassword);
                this.errorView.setVisibility(View.VISIBLE);
                this.errorView.setText(this.getResources().getString(R.string.passwordTooShort));
                break;
            case PasswordTooLong:
                setErrorStyle(this.fp_npassword);
                this.errorView.setVisibility(View.VISIBLE);
                this.errorView.setText(this.getResources().getString(R.string.passwordTooLong));
                break;
            case PasswordMustContainNumber:
                setErrorStyle(this.fp_npassword);
                this.errorView.setVisibility(View.VISIBLE);
                this.errorView.setText(this.getResources().getString(R.string.passwordMustHaveNumber));
                break;
            case PasswordIsValid:
                setSuccessStyle(this.fp_npassword);
                this.errorView.setVisibility(View.GONE);
                break;
            case PasswordMustContainChar:
                setErrorStyle(this.fp_npassword);
                this.errorView.setVisibility(View.VISIBLE);
                this.errorView.setText(this.getResources().getString(R.string.passwordMustHaveChar));
                break;
            default:
                break;

        }
        //confirm password if needed

        if(this.npassword != null && !this.npassword.equals("")) {
            // For a non-empty new password, a mismatch disables done without setting a message,
            // and a match enables done only if the rules passed. For example, new "abc1" with
            // confirmation "abc" styles the confirmation as an error.
            if (!this.password.equals(this.npassword)) {
                setErrorStyle(this.fp_cpassword);
                this.next_or_done.setEnabled(false);
            } else {
                setSuccessStyle(this.fp_cpassword);
                this.next_or_done.setEnabled(response == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid);
            }
        }


    }

    public void validateConfirmPassword()
    {
        // Compares exactly, without trimming, so "abc1 " and "abc1" count as a mismatch here even
        // though onDoneClicked would accept them.
        if(this.password.equals(this.npassword))
        {
            this.errorView.setVisibility(View.GONE);
            setSuccessStyle(this.fp_cpassword);
            // A match alone is not enough; the new password must also pass SHCValidationUtil.
            this.next_or_done.setEnabled(SHCValidationUtil.isValidPassword(this.npassword) == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid);
        }
        else
        {
            this.errorView.setVisibility(View.VISIBLE);
            this.errorView.setText(this.getResources().getString(R.string.passwordsDoNotMatch));
            setErrorStyle(this.fp_cpassword);
            this.next_or_done.setEnabled(false);
        }

    }

    @Override
    public void onCancelClicked(Context context) {

        // Leaves this step without calling the server.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void handleForgotSuccess(OrionAPIResult orionAPIResult) {
        // The title is a fixed literal, while the message comes from resources.
        String title = "Success";
        String message = this.getResources().getString(R.string.shc_forgot_password_confirm_positive);
        this.displayInfoMessage(message, title, true);
    }

    /**
     * The validated flag is not read; only the two validate methods enable or disable done.
     */
    @Override
    public void onDataLoaded(boolean validated,Bundle extras) {

        if(extras != null)
        {

            this.password = extras.getString(this.getResources().getString(R.string.ConfirmPassword));
            this.npassword = extras.getString(this.getResources().getString(R.string.NewPassword));
        }
        // Only the focused field is checked, so typing in one field does not restyle the other.
        if(this.fp_npassword.hasFocus())
           validatePassword();
        if(this.fp_cpassword.hasFocus())
           validateConfirmPassword();

    }

    /**
     * The result argument is ignored; messageId alone decides the text.
     */
    protected void handleForgotError(int messageId, OrionAPIResult orionAPIResult) {
        String title = this.getResources().getString(R.string.shc_we_are_sorry);
        String message = this.getResources().getString(messageId);
        this.displayErrorMessage(message, title, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Required by SHCDatePickerListener; this screen has no date field, so the method does
     * nothing.
     */
    @Override
    public void onDateSelected(String dateString) {

    }

}
