/*
 * Handles the security-question step of password recovery. onCreate reads a ticket ID and the
 * question text from the launching intent, shows the question, and attaches a text watcher to the
 * answer field. The watcher reports back through onDataLoaded, which stores the answer from its
 * bundle and enables or disables the next/done control. Pressing done sends the ticket ID and
 * answer to OrionApi.securityAnswer. On success the same ticket ID is forwarded to the
 * new-password screen and this one closes; on failure an error dialog is chosen by the kind of
 * error.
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
import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCForgotPasswordProcessSecurityQuestionActivity extends SHCAccountManagementBase implements
        SHCTextWatcher.SHCTextWatcherListener,
        SHCDatePickerDialog.SHCDatePickerListener

{
    /**
     * Intent extra keys; the TICKET_ID key read in onCreate is also the one written in
     * loadNextActivity when the ticket is passed on.
     */
    private static final String TICKET_ID = "ticketID";
    private static final String QUESTION = "securityQuestion";
    public String ticketId;
    public static String TAG = "ForgotPasswordSecurity";
    EditText fp_SecurityAnswer;
    private TextView fp_question;
    public String securityQuestion;
    /**
     * Latest answer text delivered by onDataLoaded; it stays null until the watcher sends a
     * bundle, and it is what onDoneClicked submits.
     */
    private String answer;
    protected TextView line_one;
    protected TextView line_two;

    SHCTextWatcher shcTextWatcher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getProgressIndicator(3, 2);
        View view = View.inflate(this, R.layout.shc_forgotpass_2, null);
        setView(view);


        setupActionBar();

        Intent intent = getIntent();
        ticketId = intent.getStringExtra(TICKET_ID);
        securityQuestion = intent.getStringExtra(QUESTION);
        // Both extras must be read before this call, because setListeners copies securityQuestion
        // into the question view.
        setListeners();
        setSHCActionBarTitle(getResources().getString(R.string.shc_forgot_password_title));

        processHeaders();

    }

    public void processHeaders() {
        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);


        line_one.setText(getResources().getString(R.string.shc_forgot_password_security_question_txt));
        line_two.setText(getResources().getString(R.string.shc_forgot_password_security_warning));


    }

    public void setListeners() {
        // The watcher is built over the whole form layout with this activity as listener, so its
        // reports arrive in onDataLoaded.
        shcTextWatcher = SHCTextWatcher.getInstance((LinearLayout) findViewById(R.id.shc_forgotPASS2Layout), this);

        fp_question = (TextView) findViewById(R.id.fp_question);
        fp_question.setText(securityQuestion);
        fp_SecurityAnswer = (EditText) findViewById(R.id.fp_securityquestion);
        fp_SecurityAnswer.addTextChangedListener(shcTextWatcher);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDoneClicked(Context context) {
        showLoadingDialog();
        OrionApi.securityAnswer(ticketId, answer, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                // A null connection error means the answer was accepted; API errors get the
                // security-answer message, and any other failure gets the generic server error.
                if (result.getConnectionError() == null) {
                    loadNextActivity();
                } else {
                    if (result.getConnectionError().isApiError()) {
                       handleForgotError(R.string.shc_forgot_security_answer,result);
                    } else {
                        displayErrorMessage(getResources().getString(R.string.shc_generic_server_error), getResources().getString(R.string.shc_we_are_sorry), false);
                    }
                }
            }
        });
    }

    public void loadNextActivity() {
        Intent myintent = new Intent(this, SHCForgotPasswordProcessPasswordsActivity.class);
        myintent.putExtra(TICKET_ID, ticketId);
        // finish() removes this screen so back does not return to the answered question, and
        // CLEAR_TOP drops any activities above an existing password screen instance.
        myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myintent);
        finish();
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }


    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedObj) {
        return true;
    }


    @Override
    protected void packInstanceState(Bundle state) {
    }


    @Override
    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancelClicked(Context context) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataLoaded(boolean loaded, Bundle extraData) {
        // The answer is only replaced when a bundle comes with the report; a null bundle keeps the
        // previous answer, while the loaded flag still drives the button.
        if (extraData != null) {
            answer = extraData.getString(getResources().getString(R.string.securityanswer));

        }
        if (loaded) {
            next_or_done.setEnabled(true);
        } else {
            next_or_done.setEnabled(false);
        }
    }


    @Override
    public void showDatePickerDialog(View v) {
        // Opens the shared date picker with this activity as listener; the chosen date comes back
        // to onDateSelected, which does nothing on this screen.
        SHCDatePickerDialog myfrag = SHCDatePickerDialog.getInstance(this);
        myfrag.show(getSupportFragmentManager(), "SHCDatePickerDialog");
    }

    @Override
    public void onDateSelected(String date) {

    }

    /**
     * Used for API errors: the message comes from the caller's resource ID and the title is the
     * shared apology string.
     */
    protected void handleForgotError(int id,OrionAPIResult result )
    {

        displayErrorMessage(getResources().getString(id), getResources().getString(R.string.shc_we_are_sorry), false);
    }

}
