/*
 * Drives a four-page sign-up flow: authorization, demographics, credit-card check and account
 * credentials. Each page is registered under a random ID in mWorkflowPages and listed in display
 * order in mPageIds. tryToAdvancePage looks at the page being left to decide which OrionApi
 * request must finish before the next page shows, and updates mCurrentPage accordingly.
 * completeFlow runs only on the credentials page; it looks up the patient and then creates the
 * account, reading both requests from the page objects held in final fields. Every server outcome
 * ends in a page change or in a success or error dialog shown through the workflow host.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.accountmanagement.AccountCreateCredentialsPage;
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
import org.taltara.myhealth.orionapi.model.new_account.OrionCreatedAccount;
import org.taltara.myhealth.orionapi.model.new_account.OrionCreditCardVerification;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

public class SHCNewAccountCreditCardPagesFlow extends WorkflowPagesFlow {

    public SHCNewAccountCreditCardPagesFlow(Context context, WorkflowHost workflowHost) {
        super(context, "NewAccountCreditCardFlow", workflowHost);

        // Add SHCNewAccountAuthorizationPage
        mWorkflowPages.put(mSHCNewAccountAuthorizationPageId, new SHCNewAccountAuthorizationPage(context, mSHCNewAccountAuthorizationPageId, workflowHost));
        // mSHCNewAccountAuthorizationPageId comes from a field initializer. That initializer runs
        // right after super returns, so the ID is already set here, while the other three IDs are
        // created in this body.
        mPageIds.add(mSHCNewAccountAuthorizationPageId);

        // Add SHCNewAccountDemographicsPage
        mSHCNewAccountDemographicsPageId = UUID.randomUUID().toString();
        // The demographics page is kept in a field because its getters supply the person's data
        // for the card check, the lookup and the create request.
        mSHCNewAccountDemographicsPage = new SHCNewAccountDemographicsPage(context, mSHCNewAccountDemographicsPageId, workflowHost);
        mWorkflowPages.put(mSHCNewAccountDemographicsPageId, mSHCNewAccountDemographicsPage);
        mPageIds.add(mSHCNewAccountDemographicsPageId);

        // Add SHCNewAccountVerifyCreditCardPage
        mSHCNewAccountVerifyCreditCardPageId = UUID.randomUUID().toString();
        // Kept in a field so the card number can be read when the user leaves this page.
        mSHCNewAccountVerifyCreditCardPage = new SHCNewAccountVerifyCreditCardPage(context, mSHCNewAccountVerifyCreditCardPageId, workflowHost);
        mWorkflowPages.put(mSHCNewAccountVerifyCreditCardPageId, mSHCNewAccountVerifyCreditCardPage);
        mPageIds.add(mSHCNewAccountVerifyCreditCardPageId);

        // Add AccountCreateCredentialsPage
        mAccountCreateCredentialsPageId = UUID.randomUUID().toString();
        // Kept in a field so setupLayout can load the security questions into it, and so its
        // email, password and security answer can feed createPatient.
        mAccountCreateCredentialsPage = new AccountCreateCredentialsPage(context, mAccountCreateCredentialsPageId, workflowHost);
        mWorkflowPages.put(mAccountCreateCredentialsPageId, mAccountCreateCredentialsPage);
        mPageIds.add(mAccountCreateCredentialsPageId);


    }

    /**
     * Chooses what must happen before destinationPage is shown, keyed on the ID of currentPage. A
     * current page that matches none of the branches, such as the credentials page, leaves the
     * flow where it is.
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage destinationPage) {

        // A null current page means the flow is just starting, so the destination is shown at once
        // with no server call.
        if (currentPage == null) {
            mCurrentPage = destinationPage;
            requireWorkflowHost().setPageView(destinationPage);
        } else if (currentPage.getPageId().equals(mSHCNewAccountAuthorizationPageId)) {

            // Leaving the authorization page needs no check, so the current page moves before any
            // request is sent.
            mCurrentPage = destinationPage;

            requireWorkflowHost().dismissLoadingSpinnerView();

            // Move on to next screen
            if (destinationPage.getPageId().equals(mSHCNewAccountDemographicsPageId)) {

                // Only the step into demographics loads the dropdown choices; any other
                // destination from here is shown directly.
                requireWorkflowHost().showSpinner();
                OrionApi.getREaLOptionsForDemographics(new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {

                        // hideSpinner runs on both outcomes, balancing the showSpinner call made
                        // just before the request.
                        requireWorkflowHost().hideSpinner();

                        // On a connection error the demographics page is still shown, just with
                        // empty choices, so a failed request does not block this step.
                        if (result.getConnectionError() == null) {

                            OrionDemographicChoices orionDemographicChoices = result.responseObject.getResponse(new OrionDemographicChoices());

                            ((SHCNewAccountDemographicsPage) destinationPage).setDemographicChoices(orionDemographicChoices);

                            requireWorkflowHost().setPageView(destinationPage);

                        } else {

                            // leave drop downs empty
                            requireWorkflowHost().setPageView(destinationPage);

                        }
                    }
                });
            } else {

                requireWorkflowHost().setPageView(destinationPage);
            }
        } else if (currentPage.getPageId().equals(mSHCNewAccountDemographicsPageId)) {

            // Leaving demographics sends nothing. Its values are read later, when the user leaves
            // the credit-card page and again in createAccountFromPatientLookup.
            mCurrentPage = destinationPage;

            requireWorkflowHost().setPageView(destinationPage);

        } else if (currentPage.getPageId().equals(mSHCNewAccountVerifyCreditCardPageId)) {

            // Leaving the credit-card page chains two requests: first card verification, using the
            // demographics plus the card number, then the security questions. The spinner shown
            // here stays up across both requests and is hidden once on each exit path.
            requireWorkflowHost().showSpinner();
            OrionCompletionHandler getSecurityQuestionsHandler = result -> {

                requireWorkflowHost().hideSpinner();

                if (result.getConnectionError() == null) {

                    OrionSecurityQuestions orionSecurityQuestions = result.responseObject.getResponse(new OrionSecurityQuestions());

                    // mCurrentPage moves only after both requests succeed. On any failure the user
                    // stays on the credit-card page and sees an error dialog.
                    mCurrentPage = destinationPage;

                    ((AccountCreateCredentialsPage) destinationPage).setupLayout(orionSecurityQuestions);

                    requireWorkflowHost().setPageView(destinationPage);

                } else {
                    handleError(R.string.shc_echeckinGenericServerError);
                }

            };

            OrionCompletionHandler completionHandler = result -> {

                if (result.getConnectionError() == null) {

                    OrionCreditCardVerification ccVerification = result.responseObject.getResponse(new OrionCreditCardVerification());

                    // A reply that arrives with a false status gets the card-identity message;
                    // only connection errors get the generic server message.
                    if (ccVerification.getStatus()) {

                        // The spinner is left showing here; getSecurityQuestionsHandler hides it
                        // when the questions arrive.
                        OrionApi.getSecurityQuestion(getSecurityQuestionsHandler);

                    } else {

                        requireWorkflowHost().hideSpinner();
                        handleError(R.string.verify_cc_identity_error);
                    }

                } else {

                    requireWorkflowHost().hideSpinner();
                    handleError(R.string.shc_echeckinGenericServerError);
                }
            };

            // Both handlers are defined first and this request is sent last. The getters are read
            // now, so any edits made before leaving the card page are included.
            OrionApi.verifyCreditCard(mSHCNewAccountDemographicsPage.getFirstName(), mSHCNewAccountDemographicsPage.getMiddleName(), mSHCNewAccountDemographicsPage.getLastName(), mSHCNewAccountDemographicsPage.getAddressLineOne(), mSHCNewAccountDemographicsPage.getAddressLineTwo(), mSHCNewAccountDemographicsPage.getCity(), mSHCNewAccountDemographicsPage.getState(), mSHCNewAccountDemographicsPage.getZipCode(), mSHCNewAccountDemographicsPage.getHomePhone(), mSHCNewAccountDemographicsPage.getMobilePhone(), mSHCNewAccountDemographicsPage.getWorkPhone(), mSHCNewAccountDemographicsPage.getDob(), mSHCNewAccountDemographicsPage.getGender(), mSHCNewAccountVerifyCreditCardPage.getCreditCardNumber(), completionHandler);

        }
    }

    @Override
    protected void completeFlow() {

        // Account creation reads the credentials page, so completing from any other page throws
        // instead of sending any request.
        if (!mCurrentPage.getPageId().equals(mAccountCreateCredentialsPageId)) {
            throw new IllegalStateException("We are supposed to be on AccountCreateCredentialsPage");
        }

        createAccountFromPatientLookup();
    }

    private void createAccountFromPatientLookup() {

        // One spinner covers both the lookup and the create call. It is hidden in
        // completionHandlerCreatePatient, or here if the lookup itself fails.
        requireWorkflowHost().showSpinner();

        OrionCompletionHandler completionHandlerCreatePatient = result -> {

            requireWorkflowHost().hideSpinner();

            if (result.getConnectionError() == null) {

                OrionCreatedAccount createdAccount = result.responseObject.getResponse(new OrionCreatedAccount());

                handleCreatedAccount(createdAccount);

            } else {
                handleError(R.string.shc_echeckinGenericServerError);
            }

        };

        OrionCompletionHandler completionHandler = result -> {

            if (result.getConnectionError() == null) {

                OrionPatientLookup orionPatientLookup = result.responseObject.getResponse(new OrionPatientLookup());

                // A found record supplies its patient ID and the flag stays false. With no record,
                // the ID stays null and the flag becomes true, so a miss ends as
                // createPatient(..., true, null, handler).
                boolean isPatientRecordCouldBeCreated = false;
                OrionId orionId = null;

                if (orionPatientLookup.isFound()) {
                    orionId = orionPatientLookup.getPatientId();
                } else {
                    isPatientRecordCouldBeCreated = true;
                }

                // Both lookup outcomes lead to createPatient; the lookup only decides the flag and
                // ID sent with it.
                OrionApi.createPatient(
                    //DEMOGRAPHIC INFO
                    mSHCNewAccountDemographicsPage.getFirstName(),
                    mSHCNewAccountDemographicsPage.getMiddleName(),
                    mSHCNewAccountDemographicsPage.getLastName(),
                    mSHCNewAccountDemographicsPage.getAddressLineOne(),
                    mSHCNewAccountDemographicsPage.getAddressLineTwo(),
                    mSHCNewAccountDemographicsPage.getCity(),
                    mSHCNewAccountDemographicsPage.getState(),
                    mSHCNewAccountDemographicsPage.getZipCode(),
                    mSHCNewAccountDemographicsPage.getHomePhone(),
                    mSHCNewAccountDemographicsPage.getMobilePhone(),
                    mSHCNewAccountDemographicsPage.getWorkPhone(),
                    mSHCNewAccountDemographicsPage.getDob(),
                    mSHCNewAccountDemographicsPage.getGender(),
                    mSHCNewAccountDemographicsPage.getSsn(),
                    //NEW USER NAME INFO
                    mAccountCreateCredentialsPage.getEmail(),
                    mAccountCreateCredentialsPage.getPassword(),
                    mAccountCreateCredentialsPage.getSecurityQuestion(),
                    mAccountCreateCredentialsPage.getSecurityQuestionAnswer(),
                    isPatientRecordCouldBeCreated,
                    orionId,
                    completionHandlerCreatePatient
                );

            } else {
                requireWorkflowHost().hideSpinner();
                handleError(R.string.shc_echeckinGenericServerError);
            }
        };

        // The lookup sends the SSN and the MRN along with the demographics. createPatient later
        // sends the SSN but not the MRN.
        OrionApi.lookupPatient(
            mSHCNewAccountDemographicsPage.getFirstName(),
            mSHCNewAccountDemographicsPage.getMiddleName(),
            mSHCNewAccountDemographicsPage.getLastName(),
            mSHCNewAccountDemographicsPage.getAddressLineOne(),
            mSHCNewAccountDemographicsPage.getAddressLineTwo(),
            mSHCNewAccountDemographicsPage.getCity(),
            mSHCNewAccountDemographicsPage.getState(),
            mSHCNewAccountDemographicsPage.getZipCode(),
            mSHCNewAccountDemographicsPage.getHomePhone(),
            mSHCNewAccountDemographicsPage.getMobilePhone(),
            mSHCNewAccountDemographicsPage.getWorkPhone(),
            mSHCNewAccountDemographicsPage.getDob(),
            mSHCNewAccountDemographicsPage.getGender(),
            mSHCNewAccountDemographicsPage.getSsn(),
            mSHCNewAccountDemographicsPage.getMrn(),
            completionHandler
        );
    }

    private void handleCreatedAccount(OrionCreatedAccount createdAccount) {

        // Success requires both the web and the SSO account to be created. Otherwise the checks
        // run in order, so a user-name clash wins over a login mismatch. For example, web true,
        // SSO false and the user name found in SSO gives the user-name error.
        if (createdAccount.isCreationOfWebAccount() && createdAccount.isCreationOfSSOAccount()) {

            handleSuccess(R.string.new_account_creation_success);

        } else if (createdAccount.isUserNameFoundInMyHealth() || createdAccount.isUserNameFoundInSSO()) {

            handleError(R.string.new_account_creation_user_name_error);

        } else if (createdAccount.isLoginMismatch()) {

            handleError(R.string.new_account_creation_login_mismatch_error);

        } else {

            handleError(R.string.new_account_creation_error);
        }
    }


    private void handleSuccess(int scenarioType) {
        // mContext turns both resource IDs into text. The true flag here, and the false flag in
        // handleError, go to the host unchanged.
        requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.dialog_title_success), mContext.getString(scenarioType), true);
    }

    private void handleError(int errorType) {
        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(errorType), false, SHCMessageDialog.DialogType.ErrorDialog);
    }

    /**
     * IDs are random for each flow instance and are compared with equals when routing in
     * tryToAdvancePage, so they only need to be unique within one flow.
     */
    private final String mSHCNewAccountAuthorizationPageId = UUID.randomUUID().toString();
    private final String mSHCNewAccountDemographicsPageId;
    private final String mSHCNewAccountVerifyCreditCardPageId;
    private final String mAccountCreateCredentialsPageId;

    private final SHCNewAccountDemographicsPage mSHCNewAccountDemographicsPage;
    private final SHCNewAccountVerifyCreditCardPage mSHCNewAccountVerifyCreditCardPage;
    private final AccountCreateCredentialsPage mAccountCreateCredentialsPage;
}
