/*
 * Runs a four-page sign-up sequence (demographics, phone number confirmation, SMS code entry,
 * credential creation) and advances only after the server call for the current step succeeds. The
 * constructor registers each page under a random id in the inherited page map and ordered id list.
 * tryToAdvancePage branches on the origin page's id to choose the remote call. completeFlow may
 * run only from the credentials page; it looks up the patient and then creates the account.
 * mPhoneNumber and mToken carry state between steps: the demographics lookup sets both, the
 * send-code step replaces mToken with the activation code, and the validation step sends mToken
 * back to the server.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.lanvedor.myhealth.accountmanagement.AccountCreateCredentialsPage;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;
import org.taltara.myhealth.orionapi.model.OrionId;
import org.taltara.myhealth.orionapi.model.OrionPatientLookup;
import org.taltara.myhealth.orionapi.model.OrionSendActivationCodeResponse;
import org.taltara.myhealth.orionapi.model.OrionSmsPatientLookup;
import org.taltara.myhealth.orionapi.model.new_account.OrionCreatedAccount;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

public class SmsSignUpPagesFlow extends WorkflowPagesFlow {

    /**
     * Page ids are random UUID strings made per flow instance; tryToAdvancePage and completeFlow
     * compare against them to know which page is involved.
     */
    private final String mVerifyDemographicsPageId;
    private final String mSmsVerificationPhoneNumberPageId;
    private final String mSmsVerificationCodePageId;
    private final String mAccountCreateCredentialsPageId;

    /**
     * Kept as typed fields because completeFlow reads the demographic and credential getters
     * directly, long after those pages were left.
     */
    private final SmsSignUpDemographicsPage mSmsSignUpDemographicsPage;
    private final AccountCreateCredentialsPage mAccountCreateCredentialsPage;
    /**
     * Set from the SMS patient lookup response, then passed to the phone confirmation page and the
     * code page.
     */
    private String mPhoneNumber;
    /**
     * Holds the lookup token until the send-code step overwrites it with the activation code,
     * which validateVerificationCode then receives.
     */
    private String mToken;
    private OrionSecurityQuestions mOrionSecurityQuestions;


    public SmsSignUpPagesFlow(Context context, WorkflowHost workflowHost) {
        super(context, "SmsSignUpPagesFlow", workflowHost);
        mVerifyDemographicsPageId = UUID.randomUUID().toString();
        // Pages get mContext from the base class, which the super call has just set.
        mSmsSignUpDemographicsPage = new SmsSignUpDemographicsPage(mContext, mVerifyDemographicsPageId, workflowHost);
        mWorkflowPages.put(mVerifyDemographicsPageId, mSmsSignUpDemographicsPage);
        // The order of mPageIds additions fixes the order in which pages appear: demographics,
        // phone, code, credentials.
        mPageIds.add(mVerifyDemographicsPageId);

        // Add the SmsSignUp Sms verification phone number page
        mSmsVerificationPhoneNumberPageId = UUID.randomUUID().toString();
        SmsSignUpPhoneNumberVerificationPage phoneNumberVerificationPage = new SmsSignUpPhoneNumberVerificationPage(mContext, mSmsVerificationPhoneNumberPageId, workflowHost);
        mWorkflowPages.put(mSmsVerificationPhoneNumberPageId, phoneNumberVerificationPage);
        mPageIds.add(mSmsVerificationPhoneNumberPageId);

        // Add the SmsSignUp Sms verification code page
        mSmsVerificationCodePageId = UUID.randomUUID().toString();
        // Only the code page receives a reference to this flow.
        SmsSignUpCodeVerificationPage smsVerificationPage = new SmsSignUpCodeVerificationPage(mContext, mSmsVerificationCodePageId, workflowHost, this);
        mWorkflowPages.put(mSmsVerificationCodePageId, smsVerificationPage);
        mPageIds.add(mSmsVerificationCodePageId);

        // Add the SmsSignUp create account page
        mAccountCreateCredentialsPageId = UUID.randomUUID().toString();
        mAccountCreateCredentialsPage = new AccountCreateCredentialsPage(mContext, mAccountCreateCredentialsPageId, workflowHost);
        mWorkflowPages.put(mAccountCreateCredentialsPageId, mAccountCreateCredentialsPage);
        mPageIds.add(mAccountCreateCredentialsPageId);
    }

    /**
     * Completes the Sms Sign up flow
     */
    @Override
    protected void completeFlow() {
        // Guards against completion from any other page, because the account call needs the
        // credentials entered on the last page.
        if (!mCurrentPage.getPageId().equals(mAccountCreateCredentialsPageId)) {
            throw new IllegalStateException("We are supposed to be on AccountCreateCredentialsPage");
        }

        // The spinner is shown here and is hidden only in whichever handler ends the chain.
        createAccountFromPatientLookup();
    }

    /**
     * Creates account from patient lookup information
     */
    private void createAccountFromPatientLookup() {
        // Second-stage handler: hides the spinner shown before the lookup and turns the creation
        // response into a success or error dialog.
        OrionCompletionHandler orionCompletionHandler = result -> {
            requireWorkflowHost().hideSpinner();

            if (result.getConnectionError() == null) {
                // A successful response is parsed into OrionCreatedAccount, and
                // handleCreatedAccount picks the message from its flags.
                OrionCreatedAccount creationResponse = result.responseObject.getResponse(new OrionCreatedAccount());
                this.handleCreatedAccount(creationResponse);
            } else {
                this.handleError(R.string.shc_echeckinGenericServerError);
            }
        };

        // Look up whether the patient already exists, then create the account
        OrionCompletionHandler patientLookupCompletionHandler = result -> {
            // On a good lookup the patient id and new-patient flag are chosen, then createPatient
            // is chained with the final handler.
            if (result.getConnectionError() == null) {
                OrionPatientLookup patientLookupResponse = result.responseObject.getResponse(new OrionPatientLookup());
                OrionId patientId;
                boolean isNewPatient;
                // Found means an existing record: its id is passed and isNewPatient is false.
                // Otherwise the id is null and isNewPatient is true.
                if (patientLookupResponse.isFound()) {
                    patientId = patientLookupResponse.getPatientId();
                    isNewPatient = false;
                } else {
                    isNewPatient = true;
                    patientId = null;
                }

                // Demographics come from the first page and email, password and security answer
                // from the credentials page, so both pages must still hold their input.
                OrionApi.createPatient(
                        mSmsSignUpDemographicsPage.getFirstName(), mSmsSignUpDemographicsPage.getMiddleName(), mSmsSignUpDemographicsPage.getLastName(),
                        mSmsSignUpDemographicsPage.getAddressLineOne(), mSmsSignUpDemographicsPage.getAddressLineTwo(), mSmsSignUpDemographicsPage.getCity(),
                        mSmsSignUpDemographicsPage.getState(), mSmsSignUpDemographicsPage.getZipCode(),
                        mSmsSignUpDemographicsPage.getHomePhone(), mSmsSignUpDemographicsPage.getMobilePhone(), mSmsSignUpDemographicsPage.getWorkPhone(),
                        mSmsSignUpDemographicsPage.getDob(), mSmsSignUpDemographicsPage.getGender(), mSmsSignUpDemographicsPage.getSsn(),
                        mAccountCreateCredentialsPage.getEmail(), mAccountCreateCredentialsPage.getPassword(), mAccountCreateCredentialsPage.getSecurityQuestion(), mAccountCreateCredentialsPage.getSecurityQuestionAnswer(),
                        isNewPatient, patientId,
                        orionCompletionHandler
                );
            } else {
                // The spinner is hidden here because the final handler never runs when the lookup
                // fails.
                requireWorkflowHost().hideSpinner();
                this.handleError(R.string.shc_echeckinGenericServerError);
            }
        };

        requireWorkflowHost().showSpinner();
        // The lookup sends the same demographic fields as the create call, plus the MRN.
        OrionApi.lookupPatient(
                mSmsSignUpDemographicsPage.getFirstName(), mSmsSignUpDemographicsPage.getMiddleName(), mSmsSignUpDemographicsPage.getLastName(),
                mSmsSignUpDemographicsPage.getAddressLineOne(), mSmsSignUpDemographicsPage.getAddressLineTwo(), mSmsSignUpDemographicsPage.getCity(),
                mSmsSignUpDemographicsPage.getState(), mSmsSignUpDemographicsPage.getZipCode(),
                mSmsSignUpDemographicsPage.getHomePhone(), mSmsSignUpDemographicsPage.getMobilePhone(), mSmsSignUpDemographicsPage.getWorkPhone(),
                mSmsSignUpDemographicsPage.getDob(), mSmsSignUpDemographicsPage.getGender(), mSmsSignUpDemographicsPage.getSsn(), mSmsSignUpDemographicsPage.getMrn(),
                patientLookupCompletionHandler
        );
    }

    /**
     * Attempts to advance to destination page. Every page on Sms Sign up flow is validated before transitioning to destination page
     *
     * @param originPage      the {@link WorkflowPage} where we are trying to advance from
     * @param destinationPage the destination to move to
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage originPage, WorkflowPage destinationPage) {
        // There is no origin set
        if (originPage == null) {
            // With no origin, mCurrentPage is set before any network call, unlike the other
            // branches, which set it only after success.
            mCurrentPage = destinationPage;
            // Demographics page is the first page of the flow.
            // So we need to get real demographic options before we show the first page
            if (destinationPage.getPageId().equals(mVerifyDemographicsPageId)) {
                // The host's loading view is replaced by the spinner for the demographic options
                // request.
                requireWorkflowHost().dismissLoadingSpinnerView();
                requireWorkflowHost().showSpinner();
                OrionApi.getREaLOptionsForDemographics(new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {
                        // Whether or not the options arrive, the page is shown; only on success
                        // are the choices set on it first.
                        requireWorkflowHost().hideSpinner();
                        if (result.getConnectionError() == null) {
                            // The cast on the next line assumes the demographics page id belongs
                            // to a SmsSignUpDemographicsPage, which the constructor guarantees.
                            OrionDemographicChoices orionREaLDemographicOptions = result.responseObject.getResponse(new OrionDemographicChoices());
                            ((SmsSignUpDemographicsPage) destinationPage).setDemographicChoices(orionREaLDemographicOptions);
                            requireWorkflowHost().setPageView(destinationPage);
                        } else {
                            // If Orion cannot be reached, we still show the page (without REaL options)
                            requireWorkflowHost().setPageView(destinationPage);
                        }
                    }
                });

            } else {
                // Any other first page is shown straight away without a request.
                requireWorkflowHost().setPageView(destinationPage);
            }
        }
        // If user is on the demographics page, we look up the patient's mobile phone and token
        else if (originPage.getPageId().equals(mVerifyDemographicsPageId)) {
            // Leaving demographics requires the server to find a matching patient with a mobile
            // phone before the phone page is shown.
            requireWorkflowHost().showSpinner();
            SmsSignUpDemographicsPage signUpDemographicsPage = (SmsSignUpDemographicsPage) originPage;
            OrionApi.smsPatientLookup(signUpDemographicsPage.getFirstName(), signUpDemographicsPage.getMiddleName(), signUpDemographicsPage.getLastName(),
                    signUpDemographicsPage.getAddressLineOne(), signUpDemographicsPage.getAddressLineTwo(), signUpDemographicsPage.getCity(),
                    signUpDemographicsPage.getState(), signUpDemographicsPage.getZipCode(),
                    signUpDemographicsPage.getHomePhone(), signUpDemographicsPage.getMobilePhone(), signUpDemographicsPage.getWorkPhone(),
                    signUpDemographicsPage.getDob(), signUpDemographicsPage.getGender(), signUpDemographicsPage.getSsn(), signUpDemographicsPage.getMrn(), result -> {
                        // The spinner is hidden first so every outcome below, including the error
                        // dialogs, shows without it.
                        requireWorkflowHost().hideSpinner();
                        if (result.getConnectionError() == null) {
                            OrionSmsPatientLookup response = result.responseObject.getResponse(new OrionSmsPatientLookup());
                            // Set the phone and token to the phone verification page object
                            if (response.isFound()) {
                                // mCurrentPage moves only when the patient is found, so on either
                                // error dialog the user stays on the demographics page.
                                mPhoneNumber = response.getMobilePhone().getPhoneNumber();
                                mToken = response.getToken();
                                mCurrentPage = destinationPage;
                                ((SmsSignUpPhoneNumberVerificationPage) mCurrentPage).setupLayout(mPhoneNumber);
                                requireWorkflowHost().setPageView(destinationPage);
                            } else {
                                // Show failed to retrieve phone number Dialog
                                requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.sms_verification_verify_demographics_page_error_message), false, SHCMessageDialog.DialogType.ErrorDialog);
                            }
                        } else {
                            // Show generic server error Dialog
                            requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_generic_server_error), false, SHCMessageDialog.DialogType.ErrorDialog);
                        }
                    }
            );
        }
        // if user is on the phone number confirmation page, we need to send the activation code to her phone
        else if (originPage.getPageId().equals(mSmsVerificationPhoneNumberPageId)) {
            // The token saved by the demographics lookup is sent here, so this branch relies on
            // that step having succeeded first.
            requireWorkflowHost().showSpinner();
            // Send an activation code using the token from the patient lookup
            OrionApi.sendActivationCode(mToken, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    requireWorkflowHost().hideSpinner();
                    if (result.getConnectionError() == null) {
                        OrionSendActivationCodeResponse sendActivationCodeResponse;
                        try {
                            sendActivationCodeResponse = new OrionSendActivationCodeResponse();
                            // currentTime and the validity threshold are read from the top-level
                            // JSON, while the activation code comes from the nested "response"
                            // object.
                            long currentTime = result.getResponseObject().getOrionResponseJSONObject().getLong("currentTime");
                            int smsValidityPeriod = result.getResponseObject().getOrionResponseJSONObject().getInt("signupActivationTokenExpirationThreshold");
                            sendActivationCodeResponse.setJSONObject(result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response"));
                            // mToken now holds the activation code, and the code validation step
                            // sends this value.
                            mToken = sendActivationCodeResponse.getActivationCode();

                            // Prepare and set the code verification page
                            mCurrentPage = destinationPage;
                            ((SmsSignUpCodeVerificationPage) destinationPage).setupLayout(mPhoneNumber, mToken, currentTime, smsValidityPeriod);
                            // The code page gets the phone number, token, server time and validity
                            // period together, before it is shown.
                            requireWorkflowHost().setPageView(destinationPage);
                        } catch (JSONException e) {
                            // If any key is missing, the exception is printed and nothing else
                            // happens; the spinner is already hidden and the phone page stays
                            // shown.
                            e.printStackTrace();
                        }
                    } else {
                        // Show failed to send code dialog
                        SHCMessageDialog msgDlg = new SHCMessageDialog.Builder(mContext)
                                .setTitle(mContext.getString(R.string.dialog_title_we_are_sorry))
                                .setMessage(mContext.getString(R.string.sms_verification_phone_number_page_send_code_error_message))
                                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                .applySpan(false)
                                .create();

                        // The send-failure dialog offers only one button, which opens
                        // SHCNewAccountActivity.
                        MessageDlgButtonDescriptor useAnotherMethodButtonDescriptor = new MessageDlgButtonDescriptor();
                        useAnotherMethodButtonDescriptor.title = mContext.getString(R.string.sms_verification_code_page_invalid_code_dialog_use_another_method_button_title);
                        useAnotherMethodButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                        useAnotherMethodButtonDescriptor.listener = v -> {
                            msgDlg.dismiss();
                            Intent intent = new Intent(mContext, SHCNewAccountActivity.class);
                            mContext.startActivity(intent);
                        };

                        ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
                        buttonDescriptors.add(useAnotherMethodButtonDescriptor);
                        PopupButtonListAdapter buttonsAdapter = new PopupButtonListAdapter(mContext, msgDlg, buttonDescriptors);
                        msgDlg.getButtonListView().setAdapter(buttonsAdapter);
                        // mCurrentPage is still the phone page here, so the dialog is anchored to
                        // that page's root view.
                        msgDlg.showWindow(mCurrentPage.getRootView());
                    }
                }
            });
        }
        // We need to verify the code before going to the next page
        else if (originPage.getPageId().equals(mSmsVerificationCodePageId)) {
            // The spinner stays up across the validation call and, on success, the security
            // question call that follows.
            requireWorkflowHost().showSpinner();
            // mCurrentPage is the code page here because the send-code branch set it before
            // showing that page.
            String verificationCode = ((SmsSignUpCodeVerificationPage) mCurrentPage).getVerificationCode();
            OrionApi.validateVerificationCode(mToken, verificationCode, result -> {
                // The expired flag is read even when there is a connection error; a missing
                // response or missing key counts as not expired.
                boolean expiredToken = false;
                if (result.getResponseObject() != null && result.getResponseObject().getOrionResponseJSONObject() != null) {
                    expiredToken = result.getResponseObject().getOrionResponseJSONObject().optBoolean("expired", false);
                }
                // Now that the patient code passed the validation
                // We need get security questions
                if (result.getConnectionError() == null && !expiredToken) {
                    // Security questions are fetched only after the code passes, and the
                    // credentials page is set up with them before it is shown.
                    OrionApi.getSecurityQuestion(result1 -> {
                        requireWorkflowHost().hideSpinner();
                        if (result1.getConnectionError() == null) {
                            // The questions are stored on the flow, and setupLayout then receives
                            // them.
                            mOrionSecurityQuestions = result1.responseObject.getResponse(new OrionSecurityQuestions());
                            mCurrentPage = destinationPage;
                            ((AccountCreateCredentialsPage) mCurrentPage).setupLayout(mOrionSecurityQuestions);
                            // The code page's timer is cancelled only after the credentials page
                            // has been shown.
                            requireWorkflowHost().setPageView(destinationPage);
                            ((SmsSignUpCodeVerificationPage) originPage).cancelTimer();
                        } else {
                            // On failure mCurrentPage is unchanged, so the user stays on the code
                            // page.
                            requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                        }
                    });
                    // The entered verification code is incorrect
                } else {
                    // Reached on a connection error or an expired token; both show the same
                    // invalid-code dialog.
                    requireWorkflowHost().hideSpinner();
                    // Show invalid code dialog
                    SHCMessageDialog msgDlg = new SHCMessageDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.dialog_title_we_are_sorry))
                            .setMessage(mContext.getString(R.string.sms_verification_code_page_invalid_code_error_message))
                            .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                            .applySpan(false)
                            .create();

                    // Three buttons, added in this order: re-enter (primary, just dismisses), send
                    // a new code, and use another method.
                    MessageDlgButtonDescriptor reenterCodeButtonDescriptor = new MessageDlgButtonDescriptor();
                    reenterCodeButtonDescriptor.title = mContext.getString(R.string.sms_verification_code_page_invalid_code_dialog_reenter_code_button_title);
                    reenterCodeButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                    reenterCodeButtonDescriptor.listener = v -> msgDlg.dismiss();

                    MessageDlgButtonDescriptor sendNewCodeButtonDescriptor = new MessageDlgButtonDescriptor();
                    sendNewCodeButtonDescriptor.title = mContext.getString(R.string.sms_verification_code_page_invalid_code_dialog_new_code_button_title);
                    sendNewCodeButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                    // Asks the code page to send a new code; the dialog is dismissed first.
                    sendNewCodeButtonDescriptor.listener = v -> {
                        msgDlg.dismiss();
                        ((SmsSignUpCodeVerificationPage) mCurrentPage).sendNewCode();
                    };

                    MessageDlgButtonDescriptor useAnotherMethodButtonDescriptor = new MessageDlgButtonDescriptor();
                    useAnotherMethodButtonDescriptor.title = mContext.getString(R.string.sms_verification_code_page_invalid_code_dialog_use_another_method_button_title);
                    useAnotherMethodButtonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                    useAnotherMethodButtonDescriptor.listener = v -> {
                        msgDlg.dismiss();
                        Intent intent = new Intent(mContext, SHCNewAccountActivity.class);
                        mContext.startActivity(intent);
                    };

                    ArrayList<MessageDlgButtonDescriptor> buttonDescriptors = new ArrayList<>();
                    buttonDescriptors.add(reenterCodeButtonDescriptor);
                    buttonDescriptors.add(sendNewCodeButtonDescriptor);
                    buttonDescriptors.add(useAnotherMethodButtonDescriptor);
                    PopupButtonListAdapter buttonsAdapter = new PopupButtonListAdapter(mContext, msgDlg, buttonDescriptors);
                    msgDlg.getButtonListView().setAdapter(buttonsAdapter);
                    // Anchored to the code page, which mCurrentPage still holds.
                    msgDlg.showWindow(mCurrentPage.getRootView());
                }
            });
        }
    }

    /**
     * Flags are checked in order: both accounts created means success; otherwise a username found
     * in either system wins over a login mismatch, and anything else gets the generic error. For
     * example, web created, SSO not created and no other flag set gives the generic creation
     * error.
     */
    private void handleCreatedAccount(OrionCreatedAccount orionCreatedAccount) {
        if (orionCreatedAccount.isCreationOfWebAccount() && orionCreatedAccount.isCreationOfSSOAccount()) {
            this.handleSuccess(R.string.new_account_creation_success);
        } else if (orionCreatedAccount.isUserNameFoundInMyHealth() || orionCreatedAccount.isUserNameFoundInSSO()) {
            this.handleError(R.string.new_account_creation_user_name_error);
        } else if (orionCreatedAccount.isLoginMismatch()) {
            this.handleError(R.string.new_account_creation_login_mismatch_error);
        } else {
            this.handleError(R.string.new_account_creation_error);
        }
    }

    private void handleSuccess(int id) {
        // The trailing argument is true here but false in handleError.
        requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.dialog_title_success), mContext.getString(id), true);
    }

    private void handleError(int errorStringResId) {
        // Every error uses the same title and dialog type; only the message resource varies.
        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(errorStringResId), false, SHCMessageDialog.DialogType.ErrorDialog);
    }

    @Override
    public void onDestroy() {
        // The base cleanup runs first; then the code page's timer is cancelled whether or not that
        // page was ever reached.
        super.onDestroy();
        // If the timer is still running, we need to cancel it in order to release the code verification page reference
        SmsSignUpCodeVerificationPage codeVerificationPage = (SmsSignUpCodeVerificationPage) mWorkflowPages.get(mSmsVerificationCodePageId);
        // The null check covers a missing map entry for the code page id.
        if (codeVerificationPage != null) {
            codeVerificationPage.cancelTimer();
        }
    }

    /**
     * Sets the token used for the code verification
     */
    public void setToken(String token) {
        // Replaces the value that the next validation or send-code call will use.
        mToken = token;
    }
}
