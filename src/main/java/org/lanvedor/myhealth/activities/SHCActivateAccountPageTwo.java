/*
 * Runs the second step of account activation: it collects an email, a password, their
 * confirmations, a security question and an answer, then calls OrionApi.createWebAccount with
 * them. The starting intent must supply the question list, patient id and patient type. A shared
 * SHCTextWatcher calls onDataLoaded with a bundle of the current field text and an all-filled
 * flag. onDataLoaded stores the bundle, runs the validator for the focused field, copies the
 * values that onDoneClicked will send, and enables done only when the four validity flags and the
 * watcher flag are all true. Focus listeners also restyle fields and set the same flags.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionPatient;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;

/**
 * 
 * SHCActivateAccountPageTwo
 * 
 * Implementation page of activate account
 * 
 */
public class SHCActivateAccountPageTwo extends SHCAccountManagementBase implements SHCTextWatcher.SHCTextWatcherListener
{
    private EditText personalEMail;

    private EditText confirmEMail;
    
    private EditText myHealthPassword;

    private EditText confirmMyHealthPassword;
    
    /**
     * Filled only by onDataLoaded. email_userName holds the email field text, and password holds
     * the confirm-password text rather than the create-password text. These are the values
     * onDoneClicked sends.
     */
    private String email_userName,password;

    /**
     * These cached copies start as empty strings so the equals calls in the validators and focus
     * listeners never run on null before the first edit.
     */
    private String personalEmailStr = "";

    private String confirmEmailStr = "";

    private String myHealthPasswordStr = "";

    private String myHealthConfirmPasswordStr = "";
    
    private String selectedSecurityQuestion;
    
    private String securityAnswer;
    
    /**
     * PATIENT_ID, PATIENT_TYPE and SECURITY_QUESTIONS are instance fields used as intent extra
     * keys. The activity that starts this one must use the same key strings.
     */
    public String PATIENT_ID = "PatientId";

    public String PATIENT_TYPE = "PatientType";
    
    private String patientId, patientType;
    
    /**
     * Assigned only in onDataLoaded. The validate methods read from it, so they must not run
     * before the first watcher callback.
     */
    private Bundle userDetailsBundle;
    
    /**
     * All four flags start false, so done stays disabled until each field has passed its validator
     * at least once.
     */
    private boolean isEMailValid = false, isPasswordValid = false, isConfirmEMailValid = false, isConfirmPasswordValid = false;
    
    private SHCTextWatcher shcTextWatcher;
    
    private AutoCompleteTextView securityQuestion;
    
    private EditText securityQuestionAnswer;
    
    private ArrayList<String> securityQuestions;
    
    public String SECURITY_QUESTIONS = "securityquestions";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.getProgressIndicator(2, 2);
        
        View view = View.inflate(this, R.layout.shc_activateaccount_2, null);
        this.setView(view);
        
        final Intent intent = this.getIntent();
        // The three extras read here are the inputs from the previous step, and the security
        // questions populate the dropdown below.
        securityQuestions = intent.getStringArrayListExtra(SECURITY_QUESTIONS);
        
        patientId = intent.getStringExtra(PATIENT_ID);
        
        patientType = intent.getStringExtra(PATIENT_TYPE);

        actionBarTitle.setText(R.string.activateAccount);
        line_one.setText(R.string.newAccountInfo); 
        
        line_two.setText(R.string.emailAddressHint);
        personalEMail = (EditText) findViewById(R.id.personalEMail);
        confirmEMail = (EditText) findViewById(R.id.verifyEMail);
        myHealthPassword = (EditText) findViewById(R.id.createPassword);
        confirmMyHealthPassword = (EditText) findViewById(R.id.confirmPassword);
        
        securityQuestion = (AutoCompleteTextView) findViewById(R.id.selectSecurityQuestion);
        securityQuestionAnswer = (EditText) findViewById(R.id.ansForSecurityQuestion);
        
        ArrayAdapter adapter = new ArrayAdapter(SHCActivateAccountPageTwo.this,
                R.layout.shc_securityquestiondropdown, securityQuestions);
        // Android treats a threshold of zero or less as 1, so the list is opened with explicit
        // showDropDown calls in the click and focus listeners, not by typing.
        securityQuestion.setThreshold(0);
        securityQuestion.setAdapter(adapter);
        
        // This must run after the findViewById calls above, because it attaches the watcher to the
        // fields assigned there.
        setListeners();
        
        SHCActivateAccountPageTwo.this.next_or_done.setText(R.string.generic_done);
        
        setValidationListeners();
    }

    private void setValidationListeners()
    {
        // hasFocus is not checked, so this validates the live field text both when the field gains
        // focus and when it loses it.
        personalEMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(personalEMail.getText() != null){
                    if(!SHCValidationUtil.isValidEMail(personalEMail.getText().toString())){
                        setErrorStyle(personalEMail);
                        errorView.setText(getResources().getString(R.string.invalidEMailError));
                        errorView.setVisibility(View.VISIBLE);
                        isEMailValid = false;
                    }else{
                        setSuccessStyle(personalEMail);
                        errorView.setVisibility(View.GONE);isEMailValid = true;
                    }
                }
            }
        });
        confirmEMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!personalEmailStr.equals(confirmEmailStr)){
                    errorView.setText(getResources().getString(R.string.emailMatchError));
                    errorView.setVisibility(View.VISIBLE);
                    setErrorStyle(confirmEMail);
                    isConfirmEMailValid = false;
                }else{
                    errorView.setVisibility(View.GONE);
                    setSuccessStyle(confirmEMail);
                    isConfirmEMailValid = true;
                }
            }
        });
        
        myHealthPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the empty case is handled here. A non-empty password leaves its style and
                // isPasswordValid to validatePassword.
                if(myHealthPassword.getText() == null
                        || (myHealthPassword.getText().toString().equals(""))){
                    setErrorStyle(myHealthPassword);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getResources()
                            .getString(R.string.passwordTooShort));
                    isPasswordValid = false;
                }
            }
        });
        
        securityQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //Close the soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                //on click of textView show the dropdown.
                securityQuestion.showDropDown();
                // TYPE_NULL blocks typed input, so the question can only be set by picking a
                // dropdown entry.
                securityQuestion.setInputType(InputType.TYPE_NULL);
            }
        });
        
        securityQuestion.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus listener acts only on gaining focus, whereas the click listener above
                // also handles taps while the field already has focus.
                if(hasFocus){
                    //Close the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    //on focus of textview show the dropdown.
                    securityQuestion.showDropDown();
                    securityQuestionAnswer.clearFocus();
                    securityQuestion.setInputType(InputType.TYPE_NULL);
                }
            }
        });
    }
    

    /**
     * Registers the shared text watcher on all input fields.
     */
    private void setListeners()
    {
        // All six fields share this one watcher, rooted at the page layout, and it reports back to
        // this activity through onDataLoaded.
        shcTextWatcher = SHCTextWatcher.getInstance((LinearLayout) this.findViewById(R.id.shc_activateAccount_2), this);
        
        this.personalEMail.addTextChangedListener(shcTextWatcher);
        this.confirmEMail.addTextChangedListener(shcTextWatcher);
        
        this.myHealthPassword.addTextChangedListener(shcTextWatcher);
        this.confirmMyHealthPassword.addTextChangedListener(shcTextWatcher);
        this.securityQuestion.addTextChangedListener(shcTextWatcher);
        this.securityQuestionAnswer.addTextChangedListener(shcTextWatcher);
    }
    

    /**
     * Creates the web account when the done button is clicked.
     */
    @Override
    public void onDoneClicked(Context context)
    {
        showLoadingDialog();
        // email_userName is passed both as the user name and as the email. All values are the ones
        // last copied in onDataLoaded.
        OrionApi.createWebAccount(patientId,patientType,email_userName,password,email_userName,
                selectedSecurityQuestion,securityAnswer,new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult apiResult) {
                        // With no connection error, the response is parsed as an OrionPatient and
                        // its ok flag decides between success and failure. Both branches dismiss
                        // the loading dialog before showing a message.
                        if(apiResult.getConnectionError() == null)
                        {
                            dismissDialog();
                            OrionPatient organization = apiResult.responseObject.getResponse(new OrionPatient());
                            if(organization.getOk()){
                                displayInfoMessage(SHCActivateAccountPageTwo.this.getResources().getString(
                                R.string.shc_account_activate_success), SHCActivateAccountPageTwo.this
                                .getResources().getString(R.string.shc_dialog_success_title), true);
                        } else{
                            handleError(apiResult);
                        }
                    }else{
                        dismissDialog();
                        handleError(apiResult);
                    }
                    }
                }
                );
    }

    /**
     * Connection errors and a not-ok response both end here and show the same generic failure
     * dialog.
     */
    private void handleError(OrionAPIResult apiResult)
    {
        displayErrorMessage(getResources().getString(R.string.shc_activate_access_fail_page_two),
                getResources().getString(R.string.shc_we_are_sorry), false);
        
    }
    
    public void validateEMail()
    {
        // The email checks run only when the bundle holds an email entry. Otherwise
        // personalEmailStr keeps its previous value.
        if (userDetailsBundle.get(getResources().getString(R.string.personalEMail)) != null)
        {
            personalEmailStr = userDetailsBundle.get(getResources().getString(R.string.personalEMail)).toString();
            
            if(!SHCValidationUtil.isValidEMail(personalEmailStr)){
                setErrorStyle(personalEMail);
                errorView.setText(getResources().getString(R.string.invalidEMailError));
                errorView.setVisibility(View.VISIBLE);
                isEMailValid = false;
            }else{
            setSuccessStyle(personalEMail);
                errorView.setVisibility(View.GONE);isEMailValid = true;}

            // The confirmation is re-checked only when one has been typed, so changing the email
            // restyles an existing confirmation. This comparison is case-sensitive.
            if (confirmEmailStr != null && !confirmEmailStr.equals(""))
            {
                if(!personalEmailStr.equals(confirmEmailStr))
                {
                    setErrorStyle(confirmEMail);
                    // On a mismatch here the error text is cleared and its visibility left as it
                    // was, so only the field style signals the problem.
                    errorView.setText(EMPTY_STRING);
                    isConfirmEMailValid = false;
                }
                else
                {
                    setSuccessStyle(confirmEMail);
                    isConfirmEMailValid = true;
                }
            }
        }

        // Runs on every email change, even without a bundle entry. The password flag becomes true
        // only when the password differs from the email, ignoring case, and passes the strength rules.
        if(!personalEmailStr.equalsIgnoreCase(myHealthPasswordStr)){
            if(SHCValidationUtil.isValidPassword(myHealthPasswordStr) == SHCValidationUtil.SHCValidPasswordResponse.PasswordIsValid){
                setSuccessStyle(myHealthPassword);
                isPasswordValid = true;
            }
        }else{
            setErrorStyle(myHealthPassword);
            isPasswordValid = false;
        }
           
        
    }

    public void validateConfirmEMail()
    {
        // This runs only when the bundle has a confirm-email entry. The comparison below ignores
        // case, unlike the comparisons in the confirm-email focus listener and in validateEMail.
        if (userDetailsBundle.get(getResources().getString(R.string.verifyEMail)) != null)
        {
            confirmEmailStr = userDetailsBundle.get(getResources().getString(R.string.verifyEMail)).toString();
            
            if(!confirmEmailStr.equalsIgnoreCase(personalEmailStr))
            {
                setErrorStyle(confirmEMail);
                errorView.setText(R.string.emailMatchError);
                errorView.setVisibility(View.VISIBLE);
                isConfirmEMailValid = false;
            }
            else
            {
                setSuccessStyle(confirmEMail);
                errorView.setVisibility(View.GONE);
                isConfirmEMailValid = true;
            }
            
        }
        
    }

    public void validatePassword()
    {
        // This expects the create-password key in the bundle, because toString on a missing entry
        // would throw a NullPointerException.
        myHealthPasswordStr = userDetailsBundle.get(getResources().getString(R.string.createPassword)).toString();
        SHCValidationUtil.SHCValidPasswordResponse response = SHCValidationUtil.isValidPassword(myHealthPasswordStr);
        // The flag is cleared first, so only the PasswordIsValid branch with a password that
        // differs from the email can set it true.
        isPasswordValid = false;
        switch (response)
        {
            case PasswordTooShort:
                setErrorStyle(myHealthPassword);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources()
                        .getString(R.string.passwordTooShort));
                break;
                
            case PasswordTooLong:
                setErrorStyle(myHealthPassword);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources()
                        .getString(R.string.passwordTooLong));
                break;
                
            case PasswordMustContainNumber:
                setErrorStyle(myHealthPassword);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources()
                        .getString(R.string.passwordMustHaveNumber));
                break;

            case PasswordIsValid:
                // This compares the live field text with the cached email, ignoring case. The
                // error branch sets the text but not the visibility, so the error view keeps
                // whatever visibility it already had.
                if(myHealthPassword.getText().toString().equalsIgnoreCase(personalEmailStr))
                {
                    setErrorStyle(myHealthPassword);
                    errorView.setText(R.string.passwordCannotMatchEmail);
                }
                else
                {
                    setSuccessStyle(myHealthPassword);
                    errorView.setVisibility(View.GONE);
                    isPasswordValid = true;
                }
                break;
            
            case PasswordMustContainChar:
                setErrorStyle(myHealthPassword);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources()
                        .getString(R.string.passwordMustHaveChar));
                break;
                
            // Any other response, such as PasswordCannotFormatLikeEmail, shows no message and
            // leaves isPasswordValid false.
            default:
                break;
        }
        
        // The confirmation is re-checked only when it is non-empty, so editing the password after
        // confirming updates the confirm field's style and flag.
        if (myHealthConfirmPasswordStr != null && !myHealthConfirmPasswordStr.equals(""))
        {
            if(!myHealthConfirmPasswordStr.equals(myHealthPasswordStr))
            {
                setErrorStyle(confirmMyHealthPassword);
                isConfirmPasswordValid = false;
            }
            else
            {
                setSuccessStyle(confirmMyHealthPassword);
                isConfirmPasswordValid = true;
            }
        }
    }

    public void validateConfirmPassword()
    {
        // Like validatePassword, this expects its key in the bundle. The exact, case-sensitive
        // match decides isConfirmPasswordValid.
        myHealthConfirmPasswordStr = userDetailsBundle.get(getResources().getString(R.string.confirmPassword)).toString();
        
        if(myHealthConfirmPasswordStr.equals(myHealthPasswordStr))
        {
            errorView.setVisibility(View.GONE);
            setSuccessStyle(confirmMyHealthPassword);
            isConfirmPasswordValid = true;
        }
        else
        {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(getResources().getString(R.string.passwordsDoNotMatch));
            setErrorStyle(confirmMyHealthPassword);
            isConfirmPasswordValid = false;
        }
    }
    
    @Override
    public void onDataLoaded(boolean allValid, Bundle userDetailsBundle)
    {
        // A null bundle skips validation and copying, but the enable check below still runs on the
        // flags already set.
        if (userDetailsBundle != null)
        {
            this.userDetailsBundle = userDetailsBundle;
            
            /**
             * To highlight what area of the screen has error once the user 
             * has moved to another field. 
             */
            if(personalEMail.hasFocus()){
                validateEMail();
            }
            
            if(confirmEMail.hasFocus()){
                validateConfirmEMail();
            }
            
            if(myHealthPassword.hasFocus()){
                validatePassword();
            }
            
            if(confirmMyHealthPassword.hasFocus()){
                validateConfirmPassword();
            }
            
            // Each value is copied only when its key is present, so a missing entry keeps the
            // previously captured value.
            if(userDetailsBundle.get(getResources().getString(R.string.ansForSecurityQuestion)) != null){
                securityAnswer = userDetailsBundle.get(getResources().getString(R.string.ansForSecurityQuestion)).toString();
            }
            
            if(userDetailsBundle.get(getResources().getString(R.string.selectSecurityQuestion)) != null){
                selectedSecurityQuestion = userDetailsBundle.get(getResources().getString(R.string.selectSecurityQuestion)).toString();
            }
            
            if (userDetailsBundle.get(getResources().getString(R.string.personalEMail)) != null)
            {
                email_userName = userDetailsBundle.get(getResources().getString(R.string.personalEMail)).toString();
            }
            
            if (userDetailsBundle.get(getResources().getString(R.string.confirmPassword)) != null)
            {
                // Done is enabled only when isConfirmPasswordValid is true, which requires this
                // text to equal the create-password text at that moment.
                password = userDetailsBundle.get(getResources().getString(R.string.confirmPassword)).toString();
            }
        }
        
        // Enable the done button only if all fields are filled and every field validated.
        if (allValid && isEMailValid && isConfirmEMailValid && isPasswordValid && isConfirmPasswordValid)
        {
            next_or_done.setEnabled(true);
            // The label is set again along with enabling, keeping it as the done text set in
            // onCreate.
            next_or_done.setText(getResources().getString(R.string.generic_done));
        }
        else
        {
            next_or_done.setEnabled(false);
        }
    }
}
