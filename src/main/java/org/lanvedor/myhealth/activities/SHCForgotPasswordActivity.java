/*
 * Collects an ID, a date of birth, a ZIP code and an email for the first step of password
 * recovery, then exchanges them for a reset ticket and a security question. SHCTextWatcher is
 * attached to all four fields. onDataLoaded receives the field values as a Bundle, copies them
 * into payload, and enables the next/done button only when its validated flag is set and the email
 * has passed its own check. Date of birth can only be entered through SHCDatePickerDialog: several
 * listeners open it, and onDateSelected fills the field. onDoneClicked sends payload to
 * OrionApi.forgotPassword and, on success, passes the ticket id and question to
 * SHCForgotPasswordProcessSecurityQuestionActivity and finishes.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;

import epic.mychart.customviews.WPAnimatedTextView;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;
import org.taltara.myhealth.orionapi.model.login.OrionTicket;
import org.taltara.myhealth.orionapi.model.login.OrionTicketWrapper;
import org.taltara.myhealth.orionapi.model.login.OrionUser;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;

/*
 * This class allows to fetch a ticket id for particular user.
 */
public class SHCForgotPasswordActivity extends SHCAccountManagementBase implements SHCTextWatcher.SHCTextWatcherListener,
        SHCDatePickerDialog.SHCDatePickerListener {

    /**
     * Intent extra key for the security question passed to the next step; the receiving activity
     * must read it under the same key.
     */
    private static final String QUESTION = "securityQuestion";

    /**
     * Intent extra key for the reset ticket; SHCForgotPasswordProcessPasswordsActivity reads its
     * ticket id under this same literal.
     */
    private static final String TICKET_ID = "ticketID";

    public static String TAG = "ForgotPasswordActivity";

    EditText fp_Email;

    EditText fp_Id;

    EditText fp_DateOfBirth;

    EditText fp_zipCode;

    /**
     * Set from the forgotPassword response and forwarded as an extra by loadSendReminderActivity;
     * it stays null until a call succeeds.
     */
    public String ticketId;

    public String userName = "";

    protected TextView line_one;

    protected TextView line_two;

    /**
     * Request values in fixed slots: 0 is the ID, 1 the processed date of birth, 2 the ZIP code
     * and 3 the email. The array is created with four slots, so the length check in onDoneClicked
     * always passes, and slots stay null until onDataLoaded fills them.
     */
    String[] payload = new String[4];

    WPAnimatedTextView fp_dateOfBirthLabel;

    SHCTextWatcher shcTextWatcher;

    String security_question;

    int base_Id;

    int base_Zip;

    int base_Dob;

    int base_Email;

    /**
     * Stops a second date picker from opening when the touch, click and key listeners fire for the
     * same gesture; only onDateSelected clears it.
     */
    private boolean isDatePickerVisible = false;

    LinearLayout lView;

    LayoutInflater inflater;

    protected TextView validationBar;


    /**
     * Starts false, so the next/done button stays disabled until validateEMail accepts an email.
     * onDataLoaded keeps the last result while the email field is not focused.
     */
    boolean isEmailValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lView = (LinearLayout) findViewById(R.id.up);


        this.getProgressIndicator(3, 1);
        View userview = View.inflate(this, epic.mychart.android.library.R.layout.shc_forgotpass_1, null);
        this.setView(userview);
        this.setupActionBar();
        this.setSHCActionBarTitle(getResources().getString(epic.mychart.android.library.R.string.shc_forgot_password_title));
        // Must run after setView, because it looks up the form fields that this layout supplies.
        this.setListeners();
        this.line_one = (TextView) findViewById(epic.mychart.android.library.R.id.shc_forgot_id_line_one);
        this.line_two = (TextView) findViewById(epic.mychart.android.library.R.id.shc_forgot_id_line_two);
        this.validationBar = (TextView)findViewById(epic.mychart.android.library.R.id.errorTextView);


        // Resizes the window when the soft keyboard opens, so the lower fields and the validation
        // bar stay on screen while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public void showBottomBar(boolean isShow)
    {
        if(isShow)
            validationBar.setVisibility(View.VISIBLE);
        else
            validationBar.setVisibility(View.GONE);

    }


    public void setListeners() {
        // One watcher is built over the whole form layout and then attached to each of the four
        // fields, so an edit in any field reaches this activity as the listener.
        this.shcTextWatcher = SHCTextWatcher.getInstance(
                (LinearLayout) this.findViewById(epic.mychart.android.library.R.id.shc_forgotPASSLayout), this);
        this.fp_Email = (EditText) this.findViewById(epic.mychart.android.library.R.id.fp_Email);
        this.fp_Id = (EditText) this.findViewById(epic.mychart.android.library.R.id.fp_Id);
        this.fp_DateOfBirth = (EditText) this.findViewById(epic.mychart.android.library.R.id.fp_DateOfBirth);
        this.fp_zipCode = (EditText) this.findViewById(epic.mychart.android.library.R.id.fp_zipCode);
        this.fp_Email.addTextChangedListener(this.shcTextWatcher);
        this.fp_Id.addTextChangedListener(this.shcTextWatcher);
        this.fp_DateOfBirth.addTextChangedListener(this.shcTextWatcher);
        this.fp_zipCode.addTextChangedListener(this.shcTextWatcher);
        this.fp_dateOfBirthLabel = (WPAnimatedTextView) this
                .findViewById(epic.mychart.android.library.R.id.fp_DateOfBirthLabel);
        base_Email = fp_Email.getBottom();
        base_Zip = fp_zipCode.getBottom();
        base_Dob = fp_DateOfBirth.getBottom();
        base_Id = fp_Id.getBottom();
        // Runs both when the field gains focus and when it loses it, so a malformed email is
        // flagged as soon as the field is entered or left. It only styles the field and sets
        // errorView; it never changes isEmailValid.
        this.fp_Email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //show error if email is checked inline
                if(SHCForgotPasswordActivity.this.fp_Email.getText() != null)
                {
                    if (!SHCValidationUtil.
                            isValidEMail(SHCForgotPasswordActivity.this.fp_Email.getText().toString()))
                    {
                        setErrorStyle(SHCForgotPasswordActivity.this.fp_Email);
                        SHCForgotPasswordActivity.this.errorView.setText(SHCForgotPasswordActivity.this.getResources().getString(epic.mychart.android.library.R.string.invalidEMailError));
                        SHCForgotPasswordActivity.this.errorView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        setSuccessStyle(SHCForgotPasswordActivity.this.fp_Email);
                        SHCForgotPasswordActivity.this.errorView.setVisibility(View.GONE);
                    }
                }

            }
        });
        // The label click, the field click, the field touch and the ID field's Enter key all
        // follow the same path: clear focus from the ID field, hide the keyboard, then open the
        // picker.
        this.fp_dateOfBirthLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SHCForgotPasswordActivity.this.fp_Id.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                showDatePickerDialog(view);
            }

        });
        this.fp_DateOfBirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SHCForgotPasswordActivity.this.fp_Id.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                showDatePickerDialog(view);
            }

        });
        this.fp_DateOfBirth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        SHCForgotPasswordActivity.this.fp_Id.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // TYPE_NULL keeps the field from raising the keyboard, so the date can
                        // only come from the picker.
                        SHCForgotPasswordActivity.this.fp_DateOfBirth
                                .setInputType(InputType.TYPE_NULL);
                        showDatePickerDialog(view);
                    }
                }
                // Returning false lets the click listener run as well; the isDatePickerVisible
                // guard keeps that second call from opening another dialog.
                return false;
            }
        });
        // On the keyboard's Next action, focus moves from ZIP to email and the validation bar is
        // shown. Any other action returns false and gets default handling.
        this.fp_zipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    SHCForgotPasswordActivity.this.fp_zipCode.clearFocus();

                    SHCForgotPasswordActivity.this.fp_Email.requestFocus();
                    adjustScroll(fp_Email, fp_zipCode.getBottom() + 100, true);
                    return true;
                }
                return false;
            }
        });
        this.fp_Id.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter on the ID field opens the date picker instead of inserting text; only the
                // key-down event is consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    SHCForgotPasswordActivity.this.fp_Id.clearFocus();
                    showDatePickerDialog(view);
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows or hides the bottom bar; the view and scroll offset are not used.
     */
    private void adjustScroll(final EditText view, final int scroll, final boolean scrollNow)
    {
        this.showBottomBar(scrollNow);
    }

    @Override
    public void onDoneClicked(Context context) {

        if (this.payload != null && this.payload.length == 4) {
            this.showLoadingDialog();
            String mrn = this.payload[0];
            String dob = this.payload[1];
            String zip = this.payload[2];
            String email = this.payload[3];
            // The argument order differs from the payload order: slots 0, 1, 3 and 2 supply the
            // ID, date of birth, email and ZIP.
            OrionApi.forgotPassword(mrn, dob, email, zip, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                    // The loading dialog is dismissed before the branch, so it closes on success
                    // and on failure alike.
                    SHCForgotPasswordActivity.this.dismissDialog();
                    if (orionAPIResult.getConnectionError() == null) {
                        // On success the response is read as a ticket wrapper. The ticket id and
                        // the security question are stored in fields because
                        // loadSendReminderActivity reads them from there.
                        OrionTicketWrapper response = orionAPIResult.responseObject
                                .getResponse(new OrionTicketWrapper());
                        OrionTicket ticket = response.getTicket();
                        SHCForgotPasswordActivity.this.ticketId = ticket.getTicketId();
                        OrionUser user = response.getUser();
                        SHCForgotPasswordActivity.this.security_question = user.getSecurityQuestion();
                        Log.d(SHCForgotPasswordActivity.TAG, "Security Question is "
                                + SHCForgotPasswordActivity.this.security_question);
                        loadSendReminderActivity();
                    } else {
                        // Both branches show the shc_forgot_password_items message under the
                        // shc_we_are_sorry title, because the OrionAPIResult overload ignores its
                        // argument.
                        if (!orionAPIResult.getConnectionError().isApiError()) {
                            handleForgotError(orionAPIResult);
                        } else {
                            handleForgotError(epic.mychart.android.library.R.string.shc_forgot_password_items);
                        }
                    }

                }
            });
        }

    }

    /**
     * Passes the ticket and the question to the security question step. finish removes this form,
     * so pressing Back in the next step does not return here.
     */
    public void loadSendReminderActivity() {
        Intent intent = new Intent(this, SHCForgotPasswordProcessSecurityQuestionActivity.class);
        intent.putExtra(SHCForgotPasswordActivity.TICKET_ID, this.ticketId);
        intent.putExtra(SHCForgotPasswordActivity.QUESTION, this.security_question);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ignores the result and always shows the generic shc_forgot_password_items message;
     * onDoneClicked uses it for errors that are not API errors.
     */
    private void handleForgotError(OrionAPIResult orionAPIResult) {
        String title = this.getResources().getString(epic.mychart.android.library.R.string.shc_we_are_sorry);
        String message = this.getResources().getString(epic.mychart.android.library.R.string.shc_forgot_password_items);
        this.displayErrorMessage(message, title, false);
    }

    @Override
    public void onDataLoaded(boolean validated, Bundle extras) {

        // Values are looked up with resource strings as Bundle keys, so each key string must match
        // the one the extras were stored under, or the slot becomes null.
        if(extras != null)
        {
            this.payload[0] = extras.getString(this.getResources().getString(epic.mychart.android.library.R.string.MyHealthId));
            this.payload[1] = extras.getString(this.getResources().getString(epic.mychart.android.library.R.string.DateOfBirth));
            // The date text is passed through process_date before it is stored, so payload[1]
            // holds that result rather than the raw field text.
            this.payload[1] = process_date(this.payload[1]);
            this.payload[2] = extras.getString(this.getResources().getString(epic.mychart.android.library.R.string.ZipCode));
            // Email is checked only while its field has focus, so edits in the other fields keep
            // the previous isEmailValid.
            if(this.fp_Email.hasFocus())
            {
                validateEMail(extras);
            }
            this.payload[3] = extras.getString(this.getResources().getString(epic.mychart.android.library.R.string.Email));
        }
        // Both conditions must hold. For example, if validated is true but the email was last
        // judged invalid, the button is still disabled.
        if(validated&&this.isEmailValid)
        {
            this.next_or_done.setEnabled(true);
        }
        else
            this.next_or_done.setEnabled(false);

    }

    public void validateEMail(Bundle data)
    {
        // If the Bundle has no email value, nothing changes, including isEmailValid.
        if(null != data.get(this.getResources().getString(epic.mychart.android.library.R.string.Email)))
        {
            if (!SHCValidationUtil.isValidEMail(data.get(this.getResources().getString(epic.mychart.android.library.R.string.Email)).toString()))
            {
                setErrorStyle(fp_Email);
                this.errorView.setText(this.getResources().getString(epic.mychart.android.library.R.string.invalidEMailError));
                this.errorView.setVisibility(View.VISIBLE);
                this.isEmailValid = false;
            }
            else
            {
                setSuccessStyle(fp_Email);
                this.errorView.setVisibility(View.GONE);
                this.isEmailValid = true;
            }
        }
    }


    @Override
    public void showDatePickerDialog(View view) {
        if (!this.isDatePickerVisible) {
            this.isDatePickerVisible = true;
            SHCDatePickerDialog.getInstance(this).show(this.getSupportFragmentManager(), "SHCDatePickerDialog");
        }
    }

    /**
     * Clears the guard so the picker can open again, writes the chosen date into the field, and
     * moves focus on to ZIP.
     */
    @Override
    public void onDateSelected(String dateString) {
        this.isDatePickerVisible = false;
        fp_DateOfBirth.setText(dateString);
        this.fp_zipCode.requestFocus();
    }

    /**
     * Shows the given message resource under the shc_we_are_sorry title; onDoneClicked uses it for
     * API errors.
     */
    protected void handleForgotError(int messageId) {
        String title = this.getResources().getString(epic.mychart.android.library.R.string.shc_we_are_sorry);
        String message = this.getResources().getString(messageId);
        this.displayErrorMessage(message, title, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
