/*
 * First of two screens for recovering a forgotten user ID: the user enters first name, last name,
 * date of birth and zip code, and the account is looked up on the server. A shared SHCTextWatcher
 * reports the four fields through onDataLoaded, which copies them into the payload array and
 * enables Done when the watcher passes true. onDoneClicked sends that array to
 * OrionApi.forgotUserName. On success the returned ticket ID and phone numbers are passed to
 * SHCSendReminderActivity, and on failure an error chosen by its type is shown. The date of birth
 * is entered through a date picker, opened from the label, the field itself or Enter on the last
 * name.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.WPAnimatedTextView;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;
import org.taltara.myhealth.orionapi.model.OrionPerson;
import org.taltara.myhealth.orionapi.model.login.OrionTicket;
import org.taltara.myhealth.orionapi.model.login.OrionTicketWrapper;
import org.taltara.myhealth.orionapi.model.login.OrionUser;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCForgotIdActivity extends SHCAccountManagementBase implements SHCTextWatcher.SHCTextWatcherListener, SHCDatePickerDialog.SHCDatePickerListener {

    public static String TAG = "SHCForgotIdActivity";
    /**
     * Intent extra keys under which the phone list and the ticket ID are passed to
     * SHCSendReminderActivity.
     */
    private static final String USER_PHONE_LIST = "UserPhoneList";
    private static final String TICKET_ID = "ticketID";
    SHCTextWatcher shcTextWatcher;
    EditText fp_FirstName;
    EditText fp_LastName;
    EditText fp_DateOfBirth;
    WPAnimatedTextView fp_dateOfBirthLabel;
    EditText fp_zipCode;
    public String ticketId;
    public ArrayList<String> allPhones;
    public String userName = "";
    /**
     * Holds first name, last name, processed date of birth and zip code at indexes 0 to 3, the
     * order in which forgotUserName takes them.
     */
    String[] payload = new String[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Two steps in total, with this screen as the first.
        getProgressIndicator(2, 1);

        View view = View.inflate(this, R.layout.shc_forgotid_1, null);
        setView(view);

        setListeners();

        // Assigned after setView so that line_one and line_two point at this layout's text views.
        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);

    }

    public void setListeners() {


        // Set up the listeners
        LinearLayout layout = (LinearLayout) findViewById(R.id.shc_forgotIDLayout);
        shcTextWatcher = SHCTextWatcher.getInstance(layout, this);

        fp_FirstName = (EditText) findViewById(R.id.fp_firstName);
        fp_LastName = (EditText) findViewById(R.id.fp_lastName);
        fp_DateOfBirth = (EditText) findViewById(R.id.fp_DateOfBirth);
        fp_zipCode = (EditText) findViewById(R.id.fp_zipCode);

        fp_FirstName.addTextChangedListener(shcTextWatcher);
        fp_LastName.addTextChangedListener(shcTextWatcher);
        fp_DateOfBirth.addTextChangedListener(shcTextWatcher);
        fp_zipCode.addTextChangedListener(shcTextWatcher);

        fp_dateOfBirthLabel = (WPAnimatedTextView) findViewById(R.id.fp_DateOfBirthLabel);
        // Clears focus from the last name and hides the keyboard before opening the picker.
        fp_dateOfBirthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fp_LastName.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                showDatePickerDialog(v);
            }
        });

        fp_DateOfBirth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Only ACTION_DOWN opens the picker, and TYPE_NULL stops the keyboard from opening
                // for this field. Returning false leaves the touch to the field's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fp_LastName.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        fp_DateOfBirth.setInputType(InputType.TYPE_NULL);
                        showDatePickerDialog(v);
                        break;
                }


                return false;
            }
        });

        fp_LastName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on the last name goes straight to the date picker and is consumed by
                // returning true, while other keys pass on to default handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        fp_LastName.clearFocus();
                        showDatePickerDialog(v);
                        return true;
                }

                return false;
            }
        });


    }

    @Override
    public void onDateSelected(String date) {
        // Clears the picker-visible flag, then sets the text, which fires the attached watcher so
        // onDataLoaded can run with the new date. Focus then moves to the zip code.
        isDatePickerVisible = false;
        fp_DateOfBirth.setText(date);
        fp_zipCode.requestFocus();
    }


    @Override
    public void onDataLoaded(boolean isEnabled, Bundle bundle) {

        if (bundle != null) {

            payload[0] = bundle.getString(getResources().getString(R.string.FirstName));
            payload[1] = bundle.getString(getResources().getString(R.string.LastName));
            payload[2] = bundle.getString(getResources().getString(R.string.DateOfBirth));

            // The entered date passes through process_date before it is stored, so the request
            // carries the converted form rather than the displayed text.
            String date_str = process_date(payload[2]);
            payload[2] = date_str;
            payload[3] = bundle.getString(getResources().getString(R.string.ZipCode));
        }

        if (isEnabled) {

            next_or_done.setEnabled(true);

        } else {

            next_or_done.setEnabled(false);
        }
    }


    @Override
    public void onDoneClicked(Context context) {

        showLoadingDialog();

        OrionApi.forgotUserName(payload[0], payload[1], payload[2], payload[3], new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {

                // The loading dialog is dismissed at the top of the callback, before either
                // branch.
                dismissDialog();

                if (result.getConnectionError() == null) {

                    // The response is read into a wrapper holding the ticket and the user, which
                    // supply the ticket ID, user name and phone list.
                    OrionTicketWrapper wrapper = result.responseObject.getResponse(new OrionTicketWrapper());
                    OrionTicket ticket = wrapper.getTicket();
                    ticketId = ticket.getTicketId();

                    OrionUser orionUser = wrapper.getUser();
                    OrionPerson person = orionUser.getPersonDetails();
                    userName = orionUser.getuserName();

                    // Without person details, allPhones keeps its earlier value (null on a first
                    // attempt), and that value is passed on.
                    if (person != null) {
                        allPhones = person.getPhoneNumberList();
                    }

                    //load on screen 2
                    loadSendReminderActivity();


                } else {

                    // Non-API failures use the generic server message.
                    if (!result.getConnectionError().isApiError()) {

                        handleForgotIdError(R.string.shc_generic_server_error, result);

                    } else {
                        // OrionRestErrorCodeUSER_MISSING_ERROR shows the missing-user message. Other
                        // API errors and connection errors show the generic one.
                        if (result.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_MISSING_ERROR) {

                            handleForgotIdError(R.string.shc_forgot_id_user_missing, result);


                        } else {
                            handleForgotIdError(R.string.shc_generic_server_error, result);
                        }
                    }

                }

            }
        });


    }

    public void loadSendReminderActivity() {

        //send User to Screen 2
        Intent shcActivityToStart = new Intent(SHCForgotIdActivity.this, SHCSendReminderActivity.class);
        shcActivityToStart.putStringArrayListExtra(USER_PHONE_LIST, allPhones);
        shcActivityToStart.putExtra(TICKET_ID, ticketId);
        shcActivityToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SHCForgotIdActivity.this.startActivity(shcActivityToStart);
        // Finishing after starting the next screen removes this form from the back stack.
        SHCForgotIdActivity.this.finish();

    }


    private void handleForgotIdError(int errorMessage, OrionAPIResult result) {

        // The error resource id becomes the message title, and a fixed apology string becomes the
        // button text.
        String title = getResources().getString(errorMessage);
        String buttonString = getResources().getString(R.string.shc_we_are_sorry);
        displayErrorMessage(title, buttonString, false);

    }


}
