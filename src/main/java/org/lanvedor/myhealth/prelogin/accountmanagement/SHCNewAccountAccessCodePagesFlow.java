/*
 * Drives two-page account activation: an activate page for access code, MRN and birth date, then
 * an AccountCreateCredentialsPage. Leaving the activate page looks up the access code, keeps the
 * returned patient id and type, and fetches security questions. Only then is the credentials page
 * filled with those questions and shown. Completing the flow from the credentials page creates the
 * web account from the stored patient fields and the entered credentials. The outcome is reported
 * through the host's success or error dialog.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.accountmanagement.AccountCreateCredentialsPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.OrionPatient;
import org.taltara.myhealth.orionapi.model.new_account.OrionCreatedAccount;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

public class SHCNewAccountAccessCodePagesFlow extends WorkflowPagesFlow {

    /**
     * Page ids are random UUIDs fixed at construction; tryToAdvancePage and completeFlow compare
     * against them to tell which page is current.
     */
    private final String mNewAccountAccessCodeActivatePageId;
    private final AccountCreateCredentialsPage mAccountCreateCredentialsPage;
    private final String mNewAccountAccessCodeCredentialsPageId;

    /**
     * Set from the access-code lookup response and read later by createWebAccount.
     */
    private String mPatientId;
    private String mPatientType;

    public SHCNewAccountAccessCodePagesFlow(Context context, WorkflowHost workflowHost) {
        super(context, "NewAccountAccessCodeFlow", workflowHost);

        mNewAccountAccessCodeActivatePageId = UUID.randomUUID().toString();
        // Insertion into mPageIds sets the order: activate page first, credentials page second.
        mWorkflowPages.put(mNewAccountAccessCodeActivatePageId, new SHCNewAccountAccessCodeActivatePage(context, mNewAccountAccessCodeActivatePageId, workflowHost));
        mPageIds.add(mNewAccountAccessCodeActivatePageId);

        mNewAccountAccessCodeCredentialsPageId = UUID.randomUUID().toString();
        // Kept in a field so createWebAccount can read the credentials directly.
        mAccountCreateCredentialsPage = new AccountCreateCredentialsPage(context, mNewAccountAccessCodeCredentialsPageId, workflowHost);
        mWorkflowPages.put(mNewAccountAccessCodeCredentialsPageId, mAccountCreateCredentialsPage);
        mPageIds.add(mNewAccountAccessCodeCredentialsPageId);
    }

    @Override
    protected void tryToAdvancePage(@Nullable WorkflowPage currentPage, @NonNull WorkflowPage nextPage) {

        SHCNewAccountAccessCodeActivatePage activatePage;

        // A null currentPage advances at once. The activate page triggers the server calls
        // below before advancing. Any other page does nothing here.
        if (currentPage == null) {

            mCurrentPage = nextPage;
            requireWorkflowHost().setPageView(mCurrentPage);

        } else if (currentPage.getPageId().equals(mNewAccountAccessCodeActivatePageId)) {
            requireWorkflowHost().showSpinner();
            activatePage = (SHCNewAccountAccessCodeActivatePage) currentPage;

            // Read at advance time; getAccessCode returns the code stored by the page's
            // onDataLoaded, not the live field text.
            String accessCode = activatePage.getAccessCode();
            String mrn = activatePage.getMrn();
            String dob = activatePage.getDob();

            // The lookup must return no connection error, ok true and not expired before questions
            // are requested. Every failure shows shc_activate_access_fail and leaves the activate
            // page current.
            OrionApi.accessCodeLookup(accessCode, mrn, dob, result -> {
                // the request finished successfully
                if (result.getConnectionError() == null) {

                    OrionPatient patient = result.getResponseObject().getResponse(new OrionPatient());

                    // Stored before ok and expired are checked, so a rejected lookup still
                    // overwrites the patient id and type.
                    mPatientId = patient.getPatientId().getId();
                    mPatientType = patient.getPatientId().getType();
                    Boolean ok = patient.getOk();
                    Boolean isExpired = patient.getExpired();

                    if(ok && !isExpired) {
                        OrionApi.getSecurityQuestion(questionResult -> {
                            requireWorkflowHost().hideSpinner();

                            if (questionResult.getConnectionError() == null) {

                                OrionSecurityQuestions securityQuestions = questionResult.getResponseObject().getResponse(new OrionSecurityQuestions());

                                // mCurrentPage moves only after the questions arrive, and the
                                // credentials page is filled by setupLayout before it is shown.
                                mCurrentPage = nextPage;
                                AccountCreateCredentialsPage credentialsPage =
                                        (AccountCreateCredentialsPage) nextPage;

                                credentialsPage.setupLayout(securityQuestions);

                                requireWorkflowHost().setPageView(mCurrentPage);
                            } else {
                                handleError(R.string.shc_activate_access_fail);
                            }
                        });
                    } else {
                        handleError(R.string.shc_activate_access_fail);
                    }
                } else {
                    handleError(R.string.shc_activate_access_fail);
                }
            });
        }
    }

    @Override
    protected void completeFlow() {
        // Completion from any other page throws IllegalStateException instead of creating an
        // account.
        if (!mCurrentPage.getPageId().equals(mNewAccountAccessCodeCredentialsPageId)) {
            throw new IllegalStateException("We are supposed to be on AccountCreateCredentialsPage");
        }
        createWebAccount();
    }

    private void createWebAccount() {

        String email = mAccountCreateCredentialsPage.getEmail();
        String password = mAccountCreateCredentialsPage.getPassword();
        String securityQuestion = mAccountCreateCredentialsPage.getSecurityQuestion();
        String securityQuestionAnswer = mAccountCreateCredentialsPage.getSecurityQuestionAnswer();

        requireWorkflowHost().showSpinner();

        // The email is passed in two argument positions, alongside the patient id and type saved
        // during the lookup.
        OrionApi.createWebAccount(mPatientId,
                mPatientType,
                email,
                password,
                email,
                securityQuestion,
                securityQuestionAnswer,
                response -> {
                    requireWorkflowHost().hideSpinner();

                    if(response.getConnectionError() == null) {
                        OrionResponse orionResponse = response.getResponseObject();

                        // A patient response reading ok means success; otherwise the same response
                        // is read again as an OrionCreatedAccount to pick a specific message.
                        OrionPatient patient = orionResponse.getResponse(new OrionPatient());

                        if(patient != null && patient.getOk()) {
                            handleSuccess(R.string.shc_account_activate_success);
                        } else {
                            handleCreatedAccount(orionResponse.getResponse(new OrionCreatedAccount()));
                        }
                    } else {
                        // A connection error here uses a different message from the lookup-stage
                        // failures.
                        handleError(R.string.shc_activate_access_fail_page_two);
                    }
                });
    }

    private void handleCreatedAccount(OrionCreatedAccount createdAccount) {
        // Every branch overwrites -1, and the checks run in order, so the first match wins. For
        // example, web and SSO both created gives success whatever the other flags say. Web
        // created but SSO not, with no user name found and a login mismatch, gives the mismatch
        // error.
        int message = -1;

        if (createdAccount.isCreationOfWebAccount() && createdAccount.isCreationOfSSOAccount()) {
            message = R.string.new_account_creation_success;
            handleSuccess(message);
        } else if (createdAccount.isUserNameFoundInMyHealth() || createdAccount.isUserNameFoundInSSO()) {
            message = R.string.new_account_creation_user_name_error;
            handleError(message);
        } else if (createdAccount.isLoginMismatch()) {
            message = R.string.new_account_creation_login_mismatch_error;
            handleError(message);
        } else {
            message = R.string.new_account_creation_error;
            handleError(message);
        }
    }

    private void handleSuccess(int message) {
        // Success dialogs pass true and error dialogs pass false as the host's third argument;
        // errors also pass the ErrorDialog type.
        requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.dialog_title_success), mContext.getString(message), true);
    }

    private void handleError(int message) {
        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(message), false, SHCMessageDialog.DialogType.ErrorDialog);
    }
}
