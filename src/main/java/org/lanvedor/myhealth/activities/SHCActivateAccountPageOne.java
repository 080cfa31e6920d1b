/*
 * First step of account activation: the user enters an access code, MRN and date of birth, and a
 * shared text watcher reports through onDataLoaded, which copies the values into accessPayload and
 * enables the done button. The access code field reformats itself into dash-separated groups of
 * five, and the date of birth comes only from the date picker. Done sends the access code lookup;
 * for a patient that is ok and not expired it fetches the security questions and hands them, with
 * the patient id and type, to SHCActivateAccountPageTwo, then finishes.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.fragments.SHCDatePickerDialog;
import org.taltara.myhealth.orionapi.model.OrionPatient;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCActivateAccountPageOne extends SHCAccountManagementBase implements SHCTextWatcher.SHCTextWatcherListener,
        SHCDatePickerDialog.SHCDatePickerListener {

    private SHCTextWatcher shcTextWatcher;
    private EditText tv_accessCode;
    private EditText tv_mrn;
    private EditText tv_dateOfBirth;
    /**
     * Slot 0 holds the upper-cased access code without dashes, slot 1 the MRN and slot 2 the birth
     * date as yyyy/mm/dd; onDataLoaded fills them and onDoneClicked reads slots 1 and 2.
     */
    private String[] accessPayload = new String[3];


    private static String TAG = "SHCActivateAccountOne";
    private ArrayList<String> securityQuestions = new ArrayList<String>();
    /**
     * Extra keys for the page-two intent; the receiving activity has to read the same keys.
     */
    public String SECURITY_QUESTIONS = "securityquestions";
    public String PATIENT_ID  = "PatientId";
    public String PATIENT_TYPE = "PatientType";
    private String patientId;
    private String patientType;
    private boolean isDataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two steps with the first filled marks this as page one of two.
        getProgressIndicator(2, 1);
        // The page is inflated with no parent, so the findViewById calls below only find its
        // fields after setView adds it to the frame.
        View childView_1 = View.inflate(this, R.layout.shc_activateaccount_1, null);
        setView(childView_1);
        actionBarTitle.setText(R.string.activateAccount);
        line_one.setText(R.string.pleaseIdentify);
        line_two.setText(R.string.shc_forgot_text_two);

        tv_accessCode = (EditText) findViewById(R.id.accessCode);
        setAccessCodeInputFilters();
        tv_mrn = (EditText) findViewById(R.id.mrn);
        tv_dateOfBirth = (EditText) findViewById(R.id.dob);

        errorView.setVisibility(View.GONE);
        setListeners();
    }

    /**
     * Limits the access code to 17 characters and upper case
     */
    public void setAccessCodeInputFilters() {
        InputFilter[] filters = new InputFilter[2];
        // 17 fits three groups of five plus two dashes, for example ABCDE-FGHIJ-KLMNO.
        filters[0] = new InputFilter.LengthFilter(17);
        filters[1] = new InputFilter.AllCaps();
        tv_accessCode.setFilters(filters);
    }

    @Override
    public void onDoneClicked(Context context) {
        showLoadingDialog();
        // The field text is sent as shown, dashes included, while the MRN and birth date come from
        // accessPayload.
        String accessCode = tv_accessCode.getText().toString();
        String mrn = accessPayload[1];
        String dob = accessPayload[2];
        OrionApi.accessCodeLookup(accessCode, mrn, dob, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                // Dismissed once, before any branch, so every outcome of the lookup closes the
                // loading dialog.
                dismissDialog();
                if (result.getConnectionError() == null) {
                    final OrionPatient myPatient = result.responseObject.getResponse(new OrionPatient());
                    Boolean ok = myPatient.getOk();
                    Boolean expired = myPatient.getExpired();
                    // A patient that isn't ok or is expired gets the same generic error as a
                    // connection failure.
                    if (!ok || expired)
                    {
                        handleError(result);
                    }
                    else
                    {
                        // Questions are fetched only after a valid lookup; myPatient is final so
                        // this inner callback can read its id.
                        OrionApi.getSecurityQuestion(new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult securityQuestionsResult)
                            {
                                if (securityQuestionsResult.getConnectionError() == null)
                                {
                                    OrionSecurityQuestions secQ = securityQuestionsResult.responseObject
                                            .getResponse(new OrionSecurityQuestions());
                                    patientId = myPatient.getPatientId().getId();
                                    patientType = myPatient.getPatientId().getType();
                                    String[] secQuestions = secQ.getQuestions();

                                    // The questions must be in the list before the intent is
                                    // built, since loadPageTwoActivity puts the list into it.
                                    loadQuestions(secQuestions);
                                    loadPageTwoActivity();
                                }
                                else
                                    handleError(securityQuestionsResult);
                            }
                        });
                    }
                }
                else
                    handleError(result);
            }
        });

    }

    public void loadPageTwoActivity() {
        Intent intent = new Intent(this, SHCActivateAccountPageTwo.class);
        intent.putStringArrayListExtra(SECURITY_QUESTIONS,securityQuestions);
        intent.putExtra(PATIENT_ID,patientId);
        intent.putExtra(PATIENT_TYPE,patientType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public ArrayList<String> getSecurityQuestions(){
        return securityQuestions;
    }

    public void loadQuestions(String[] questions) {
        for (int i = 0; i < questions.length; i++) {
            securityQuestions.add(questions[i]);
        }
    }

    /**
     * The result is not inspected; every failure shows the same non-warning message.
     */
    private void handleError(OrionAPIResult result) {
        String confirmMsg = getResources().getString(
                R.string.shc_activate_access_fail);
        String title = getResources().getString(
                R.string.shc_we_are_sorry);
        boolean isWarning = false;
        displayErrorMessage(confirmMsg, title, isWarning);
    }

    private void setListeners() {

        // One SHCTextWatcher for the page layout with this activity as its listener; the MRN and
        // birth date share it, while the access code gets its own watcher.
        shcTextWatcher = SHCTextWatcher.getInstance((LinearLayout) findViewById(R.id.shc_activateAccount_1), this);
        accessCodeTextChangeListener();

        tv_mrn.addTextChangedListener(shcTextWatcher);
        tv_dateOfBirth.addTextChangedListener(shcTextWatcher);
        tv_mrn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // There is no action check here, so both the key-down and key-up of Enter reach
                // this branch; isDatePickerVisible makes the second showDatePickerDialog call do
                // nothing. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    tv_mrn.clearFocus();
                    showDatePickerDialog(v);
                    return true;
                }

                return false;
            }
        });
        tv_dateOfBirth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event acts; TYPE_NULL keeps the keyboard from opening so the date
                // comes from the picker, and returning false lets normal touch handling go on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_mrn.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    tv_dateOfBirth.setInputType(InputType.TYPE_NULL);
                    showDatePickerDialog(v);
                }
                return false;
            }
        });
    }

    @Override
    public void onDateSelected(String date) {
        // Clearing the flag lets the picker open again. Setting the text fires the shared text
        // watcher, and the date later goes to process_date, which expects mm/dd/yyyy.
        isDatePickerVisible = false;
        tv_dateOfBirth.setText(date);
        tv_mrn.clearFocus();
    }

    @Override
    public void onDataLoaded(boolean bLoaded, Bundle data) {
        isDataLoaded = bLoaded;
        if (data != null) {
            // Keys are string resources; with a non-null bundle the access code must be present.
            // Example: "abcde-fghij" becomes "ABCDE-FGHIJ" and then "ABCDEFGHIJ".
            String accessCode = data.getString(getResources().getString(R.string.accessCode)).toUpperCase();
            String enteredAccessCode = accessCode;
            accessCode = accessCode.replaceAll("-","");
            accessPayload[0] = accessCode;
            accessPayload[1] = data.getString(getResources().getString(R.string.mrn));
            accessPayload[2] = data.getString(getResources().getString(R.string.DateOfBirth));
            String processedDate = process_date(accessPayload[2]);
            accessPayload[2] = processedDate;
            if (!enteredAccessCode.matches("[0-9A-Za-z]{5}")) {
                Log.d("TAG","MATCHESSS");
            }
        }

        if (bLoaded == true) {
            next_or_done.setEnabled(true);
        } else {
            next_or_done.setEnabled(false);
        }
    }

    private void accessCodeTextChangeListener() {
        if (tv_accessCode == null)
            return;

        tv_accessCode.addTextChangedListener(new TextWatcher() {
            private boolean isDashDeleted = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // True only when one character is removed, nothing replaces it and that character
                // is a dash, as with backspace on "ABCDE-" at start 5.
                isDashDeleted = after < count && count == 1 && s.charAt(start + count - 1) == '-';
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                String fullText = charSequence.toString();
                //Enable the next button only when an access code is entered and the other fields are loaded.
                if (!fullText.equals("") && isDataLoaded == true)
                    next_or_done.setEnabled(true);
                else
                    next_or_done.setEnabled(false);

                // Matches masked text made of four-star groups joined by dashes, such as "****-**"
                // or "****-****-****-****"; an empty field matches too.
                String testMatch = "^((?:(?:\\*{4}-){0,3}\\*{0,3})|(?:\\*{4}-){3}\\*{4})$";
                //If text matches the masked star pattern, just leave it, which means they cant edit.
                if (fullText.matches(testMatch))
                    return;

                // Backspace over a dash also drops the character before it: "ABCDE-" becomes
                // "ABCDE" with start 5, so fullText becomes "ABCD". Without this, the reformat
                // below would add the dash straight back.
                if (isDashDeleted) {
                    fullText = fullText.substring(0, start - 1); //Drop the character before the deleted dash as well.
                    if (start < charSequence.length())
                        fullText = fullText + charSequence.subSequence(start, charSequence.length()); //Append everything after the edit position.
                }


                String withoutDash = fullText.replaceAll("\\-", ""); //Remove any dashes
                int textLength = Math.min(withoutDash.length(), 17); //Only allow max of 17 characters

                StringBuilder dashedText = new StringBuilder();

                // Pass i = 5 needs at least 5 characters and i = 10 at least 10. Example: the 7
                // characters ABCDEFG give "ABCDE-" here and the remainder "FG" below, so
                // "ABCDE-FG"; exactly 10 characters give "ABCDE-FGHIJ-".
                for (int i = 5; i < 15 && textLength > i - 1; i += 5) { //Add a dash after each of the first two complete groups of five characters.
                    dashedText.append(withoutDash.substring(i - 5, i));
                    dashedText.append('-');
                }

                // Lengths of 11 and 12 take the branch below instead; 15 characters give
                // "ABCDE-FGHIJ-" plus "KLMNO".
                if (textLength > 12) { //Past 12 characters, append everything after the second group.
                    dashedText.append(withoutDash.substring(10, withoutDash.length()));
                } else if (textLength % 5 != 0) { //Append the characters of the incomplete group not yet added.
                    int oddPosition = (textLength / 5) * 5;
                    dashedText.append(withoutDash.substring(oddPosition, textLength));
                }
                // setText fires this watcher again; on that pass the text already equals its
                // formatted form, so nothing is set twice, and the cursor is then moved to the
                // end.
                if (!charSequence.toString().equals(dashedText.toString())) {
                    findPosition(start, before, count);
                    tv_accessCode.setText(dashedText);
                    tv_accessCode.setSelection(tv_accessCode.getText().length());
                }
            }

            private int findPosition(int start, int before, int count) {
                int deletes = isDashDeleted ? 1 : 0;

                //Cursor position after the edit, accounting for inserted and deleted dashes.
                return start + count + Math.max(((start + 1)%5 + count)/5, (start%5+count)/5) - deletes;
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    private void handleAccessFail(OrionAPIResult result) {
    }
}
