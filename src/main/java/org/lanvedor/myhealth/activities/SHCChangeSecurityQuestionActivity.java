/*
 * Lets a signed-in user replace their security question and answer. onCreate shows the question
 * last saved in default shared preferences, fetches the selectable questions from OrionApi into a
 * dropdown, and attaches one SHCTextWatcher to the password, question and answer fields. The form
 * values reach this class through onDataLoaded, which also enables or disables the done button.
 * onDoneClicked then sends the three stored values to OrionApi.changeSecurityQuestion. A
 * successful change writes the new question back under the same preference key, so the next launch
 * shows it as the current question.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCChangeSecurityQuestionActivity extends SHCPostLoginBaseActivity
        implements SHCTextWatcher.SHCTextWatcherListener {

    /**
     * Preference key read in onCreate and rewritten after a successful change; both places must
     * use this same key or the displayed current question goes stale.
     */
    private static String SHC_SECURITY_QUESTION = "securityQuestion";
    public static String TAG = "ChangeSecurityQuestionActivity";
    EditText currentPassword, newQuestion, newAnswer;
    TextView currentQuestion;
    AutoCompleteTextView securityQuestions;
    SHCTextWatcher shcTextWatcher;
    String question;
    protected TextView line_one;
    protected TextView line_two;
    /**
     * password, nquestion and nanswer hold the latest form values copied in onDataLoaded, and they
     * are what onDoneClicked sends; they stay null until a non-null form bundle arrives.
     */
    private String password;
    private String nquestion;
    private String nanswer;
    ArrayAdapter<String> adapter;
    /**
     * Filled by loadSecurityQuestions, and the adapter is built over this same list; each
     * completed load appends to it rather than replacing it.
     */
    ArrayList<String> sQuestions = new ArrayList<String>();
    LayoutInflater inflater;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.shc_changesecurityquestion, null);
        setView(view);

        setSHCActionBarTitle(getResources().getString(R.string.shc_change_security_question_title));

        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);
        line_one.setText(getResources().getText(R.string.shc_change_security_instructions));

        currentQuestion = (TextView) findViewById(R.id.cq_currentsecurityquestion);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        next_or_done.setText(getResources().getText(R.string.generic_done));

        frameLayout.setVisibility(View.VISIBLE);

        // An empty string is the default when nothing has been saved yet, so the current-question
        // label is blank rather than null.
        question = PreferenceManager.getDefaultSharedPreferences(this).getString(SHC_SECURITY_QUESTION, "");

        //Gets Current Security question
        currentQuestion.setText(question);

        securityQuestions = (AutoCompleteTextView) findViewById(R.id.cq_newSecurityQuestion);

        // Question loading is asynchronous; setListeners runs right away and does not wait for the
        // dropdown to be filled.
        loadSecurityQuestions();

        setListeners();
    }

    //Gets list of Security questions
    public void loadSecurityQuestions() {

        showLoadingDialog();
        OrionApi.getSecurityQuestion(new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                OrionSecurityQuestions questions;
                // Only a result with no connection error is parsed; on error the dropdown gets no
                // new choices and a message is shown instead.
                if (result.getConnectionError() == null) {
                    questions = result.responseObject.getResponse(new OrionSecurityQuestions());

                    for (String question: questions.getQuestions()) {
                        sQuestions.add(question);

                    }

                    adapter = new ArrayAdapter<String>(SHCChangeSecurityQuestionActivity.this, R.layout.shc_securityquestiondropdown, sQuestions);
                    // The adapter is attached only after the list is populated, and the click and
                    // focus handlers below open the dropdown explicitly, so the full list appears
                    // without the user typing.
                    securityQuestions.setThreshold(0);
                    securityQuestions.setAdapter(adapter);
                } else {
                    handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_error));
                }

            }
        });
    }

    public void setListeners() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.shc_changeSECURITYLayout);
        shcTextWatcher = SHCTextWatcher.getInstance(layout, this);

        currentPassword = (EditText) findViewById(R.id.cq_currentPassword);
        currentPassword.addTextChangedListener(shcTextWatcher);
       
        // This is the same view as securityQuestions, looked up again as an EditText so the shared
        // watcher also sees changes to the question.
        newQuestion = (EditText) findViewById(R.id.cq_newSecurityQuestion);
        newQuestion.addTextChangedListener(shcTextWatcher);

        newAnswer = (EditText) findViewById(R.id.cq_newSecurityAnswer);
        newAnswer.addTextChangedListener(shcTextWatcher);
        newAnswer.setHorizontallyScrolling(true);



        securityQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping hides the keyboard, opens the full list and sets TYPE_NULL, so the field
                // is used as a picker rather than for typing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                securityQuestions.showDropDown();
                securityQuestions.setInputType(InputType.TYPE_NULL);
            }
        });

        securityQuestions.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus does the same as a tap and also drops focus from the answer field.
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    securityQuestions.showDropDown();
                    newAnswer.clearFocus();
                    securityQuestions.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        // Runs after the watcher is attached, so pre-filling the current question also passes
        // through the watcher like user input.
        securityQuestions.setText(question);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDoneClicked(Context context) {
        showLoadingDialog();
        OrionApi.changeSecurityQuestion(password, nquestion, nanswer, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                if (result.getConnectionError()==null) {
                   // commit writes synchronously before the success dialog is shown, so the saved
                   // question matches what the server accepted.
                   PreferenceManager.getDefaultSharedPreferences(SHCChangeSecurityQuestionActivity.this).edit().putString(SHC_SECURITY_QUESTION, nquestion).commit();
                   handleChangeSecuritySuccess();


                } else {
                    if ((result.getConnectionError().isApiError())) {
                        // OrionRestErrorCodeUSER_INVALID_PASSWORD gets the password-specific message.
                        // Every other API error and every connection error gets the general
                        // message.
                        if (result.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_INVALID_PASSWORD) {
                            handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_question_password_error));
                        } else {
                            handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_general_error));
                        }
                    } else {
                        handleChangeSecurityError(result, getResources().getString(R.string.shc_change_security_general_error));
                    }
                }
            }
        });
    }



    /**
     * Every failure path from loading or changing the question ends here, with the given message
     * under the apology title.
     */
    private void handleChangeSecurityError(OrionAPIResult result, String message) {
        displayErrorMessage(message, getResources().getString(R.string.shc_we_are_sorry), false);
    }

    @Override
    public void onDataLoaded(boolean done, Bundle formData) {

        // A null bundle leaves the previously stored values untouched; only the done flag is
        // applied.
        if (formData != null) {
            password = formData.getString(getResources().getString(R.string.CurrentPassword));
            nquestion = formData.getString(getResources().getString(R.string.newSecurityQuestion));
            nanswer = formData.getString(getResources().getString(R.string.newSecurityAnswer));
        }

        // The done button follows the watcher's verdict, so it is clickable only while the last
        // callback reported done.
        if (done) {
            next_or_done.setEnabled(true);

        } else {
            next_or_done.setEnabled(false);

        }
    }

    protected void handleChangeSecuritySuccess() {
        displayInfoMessage(getResources().getString(R.string.shc_change_security_question_success), getResources().getString(R.string.shc_dialog_success_title), true);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
