/*
 * Drives the forgot-password steps: verify demographics, then answer or skip a security question,
 * then either set a new password or get a reset link by email. The constructor registers three
 * pages under random UUID ids. tryToAdvancePage makes the server call for the current page and
 * moves on only when that call succeeds, and completeFlow makes the final call. The ticket id from
 * the first response and the security-question choice are kept in fields and reused by later
 * calls, so the steps must run in order.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.model.login.OrionTicketWrapper;

public class SHCForgotPasswordPagesFlow extends WorkflowPagesFlow {

    private final String mVerifyDemographicsPageId;
    private final String mSecurityQuestionPageId;
    private final String mResetPasswordPageId;
    /**
     * This is set only when the user skips the security question; it is null otherwise.
     */
    private String mSendResetLinkPageId;
    /**
     * The ticket comes from the demographics response and is sent with every later server call.
     */
    private String mTicketId;
    private String mEmail;

    /**
     * This flag picks between the password update and the reset-link call in completeFlow.
     */
    private boolean mIsSecurityQuestionChecked;

    public SHCForgotPasswordPagesFlow(@NonNull Context context,
                                     @NonNull WorkflowHost workflowHost) {
        super(context, "ForgotPasswordFlow", workflowHost);

        // Verify Demographics page
        mVerifyDemographicsPageId = UUID.randomUUID().toString();
        WorkflowPage verifyDemographicsPage = new SHCForgotPasswordDemographicsPage(mContext, mVerifyDemographicsPageId, workflowHost);
        // Each page is stored by id, and its id is appended to mPageIds. That gives the page
        // order: demographics, then security question, then reset password.
        mWorkflowPages.put(mVerifyDemographicsPageId, verifyDemographicsPage);
        mPageIds.add(mVerifyDemographicsPageId);

        // Verify Security Question
        mSecurityQuestionPageId = UUID.randomUUID().toString();
        WorkflowPage securityQuestionPage = new SHCForgotPasswordSecurityQuestionPage(mContext, mSecurityQuestionPageId, workflowHost);
        mWorkflowPages.put(mSecurityQuestionPageId, securityQuestionPage);
        mPageIds.add(mSecurityQuestionPageId);

        // Change Password
        mResetPasswordPageId = UUID.randomUUID().toString();
        WorkflowPage resetPasswordPage = new SHCForgotPasswordResetPasswordPage(mContext, mResetPasswordPageId, workflowHost);
        mWorkflowPages.put(mResetPasswordPageId, resetPasswordPage);
        mPageIds.add(mResetPasswordPageId);
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage) {
        // Initial page
        if (currentPage == null) {
            // A null current page means the flow is starting, so the first page is shown with no
            // server call.
            this.mCurrentPage = nextPage;
            requireWorkflowHost().setPageView(nextPage);
            return;
        }

        if (currentPage.getPageId().equals(mVerifyDemographicsPageId)) {
            // Every callback below hides the spinner first, whatever the outcome.
            requireWorkflowHost().showSpinner();

            SHCForgotPasswordDemographicsPage forgotPasswordPage = (SHCForgotPasswordDemographicsPage) currentPage;
            String userName = forgotPasswordPage.getUserName();
            String dob = forgotPasswordPage.getDob();
            String email = forgotPasswordPage.getEmail();
            String zipCode = forgotPasswordPage.getZipCode();

            // The step succeeds only if there is no connection error and the response has both a
            // ticket and a user. In every other case mCurrentPage is left unchanged and the user
            // stays on the demographics page.
            OrionApi.forgotPassword(userName, dob, email, zipCode, result -> {
                requireWorkflowHost().hideSpinner();
                if (result.getConnectionError() == null) {
                    OrionTicketWrapper response = result.responseObject.getResponse(new OrionTicketWrapper());
                    if (response != null && response.getTicket() != null  && response.getUser() != null) {
                        mTicketId = response.getTicket().getTicketId();
                        String securityQuestion = response.getUser().getSecurityQuestion();
                        // The email is kept for the send reset link page, in case the user
                        // doesn't choose the security question
                        mEmail = ((SHCForgotPasswordDemographicsPage) currentPage).getEmail();
                        // The cast relies on the constructor's page order, which makes the next
                        // page the security-question page here.
                        SHCForgotPasswordSecurityQuestionPage forgotPasswordSecurityQuestionPage = (SHCForgotPasswordSecurityQuestionPage) nextPage;
                        forgotPasswordSecurityQuestionPage.setupLayout(securityQuestion);
                        // This response gets a security question that, depending on the option
                        // the user picks, will lead the user to the password reset page, or will
                        // require going to their email to reset their password
                        this.mCurrentPage = nextPage;
                        requireWorkflowHost().setPageView(nextPage);
                    } else {
                        handleForgotError(mContext.getString(R.string.shc_change_security_error));
                    }
                } else {
                    // API errors get the shc_forgot_password_items message; other connection
                    // failures get the same message as a response missing its ticket or user.
                    if (result.getConnectionError().isApiError()) {
                        handleForgotError(mContext.getString(R.string.shc_forgot_password_items));
                    } else {
                        handleForgotError(mContext.getString(R.string.shc_change_security_error));
                    }
                }
            });
        } else if (currentPage.getPageId().equals(mSecurityQuestionPageId)) {
            requireWorkflowHost().showSpinner();

            SHCForgotPasswordSecurityQuestionPage forgotPasswordSecurityQuestionPage =
                    (SHCForgotPasswordSecurityQuestionPage) currentPage;

            // This checks the option selected by the user and decides the next page.
            // If the user selected the security question, the answer is sent to the server
            // and the reset password page follows. Otherwise, the send reset link page is shown.
            mIsSecurityQuestionChecked = forgotPasswordSecurityQuestionPage.isSecurityQuestionChecked();
            // The choice is saved in a field because completeFlow needs it later to pick the final
            // call.
            if (mIsSecurityQuestionChecked) {
                String answer = forgotPasswordSecurityQuestionPage.getAnswer();
                // On success the reset password page follows. On any failure the user stays on the
                // question page.
                OrionApi.securityAnswer(mTicketId, answer, result -> {
                    requireWorkflowHost().hideSpinner();
                    if (result.getConnectionError() == null) {
                        this.mCurrentPage = nextPage;
                        requireWorkflowHost().setPageView(nextPage);
                    }
                    else {
                        if (result.getConnectionError().isApiError()) {
                            handleForgotError(mContext.getString(R.string.shc_forgot_security_answer));
                        }
                        else {
                            // Failures that are not API errors show the generic server error.
                            requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_generic_server_error), false, SHCMessageDialog.DialogType.ErrorDialog);
                        }
                    }
                });

            }
            else {
                // Remove the reset password page
                removePage(mResetPasswordPageId);

                // Add the SendResetLink page
                mSendResetLinkPageId = UUID.randomUUID().toString();
                // The reset password page is dropped, and a send-reset-link page is registered
                // under a new id in its place after the security question.
                WorkflowPage sendResetLinkPage = new SHCForgotPasswordSendResetLinkPage(mContext, mSendResetLinkPageId, requireWorkflowHost());
                mWorkflowPages.put(mSendResetLinkPageId, sendResetLinkPage);
                mPageIds.add(mSendResetLinkPageId);

                // Move to the sendResetLinkPage
                WorkflowPage nextPageNew = getNextPage();
                // The cast expects getNextPage to resolve to the newly added page. setupLayout
                // then fills that page with the email saved at the demographics step.
                SHCForgotPasswordSendResetLinkPage sendResetLinkPageWatcher = (SHCForgotPasswordSendResetLinkPage) nextPageNew;
                sendResetLinkPageWatcher.setupLayout(mEmail);
                this.mCurrentPage = nextPageNew;
                requireWorkflowHost().setPageView(nextPageNew);
            }
        }
    }

    @Override
    protected void completeFlow() {
        // mSendResetLinkPageId is null unless the link path was taken; equals(null) is false, so
        // that half of the check simply fails.
        if (mCurrentPage.getPageId().equals(mResetPasswordPageId) || mCurrentPage.getPageId().equals(mSendResetLinkPageId)) {
            if (mIsSecurityQuestionChecked) {
                requireWorkflowHost().showSpinner();
                // On this branch the current page must be the reset password page, or this cast
                // fails.
                SHCForgotPasswordResetPasswordPage resetPasswordPage = (SHCForgotPasswordResetPasswordPage) mCurrentPage;
                String password = resetPasswordPage.getPassword();
                OrionApi.updatePassword(mTicketId, password, result -> {
                    requireWorkflowHost().hideSpinner();
                    if (result.getConnectionError() == null) {
                        handleForgotSuccess(mContext.getString(R.string.shc_forgot_password_confirm_positive),
                                mContext.getString(R.string.dialog_title_success));
                    } else {
                        if (result.getConnectionError().isApiError()) {
                            // OrionRestErrorCodeUSER_PREVIOUS_PASSWORD_MATCH gets its own message.
                            // All other API errors share the general failure message.
                            if (result.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_PREVIOUS_PASSWORD_MATCH) {
                                handleForgotError(mContext.getString(R.string.shc_forgot_password_confirm_negative_two));
                            } else {
                                handleForgotError(mContext.getString(R.string.shc_forgot_password_confirm_negative));
                            }
                        } else {
                            handleForgotError(mContext.getString(R.string.shc_forgot_password_items));
                        }
                    }
                });
            } else {
                requireWorkflowHost().showSpinner();
                // On the email path, the server is asked to send a reset link for the saved
                // ticket.
                OrionApi.sendForgotPasswordLink(mTicketId, result -> {
                    requireWorkflowHost().hideSpinner();
                    if (result.getConnectionError() == null) {
                        handleForgotSuccess(mContext.getString(R.string.shc_forgot_password_send_link_success),
                                mContext.getString(R.string.shc_forgot_password_check_email));
                    } else {
                        handleForgotError(mContext.getString(R.string.shc_forgot_password_send_link_failure));
                    }
                });
            }
        } else {
            // Any other current page means completeFlow was called out of order.
            throw new IllegalStateException("We are supposed to be on the SHCForgotPasswordResetPasswordPage or SHCForgotPasswordSendResetLinkPage");
        }
    }

    private void handleForgotSuccess(String message, String title) {
        // The method takes message before title but passes them to the host as title, then
        // message.
        requireWorkflowHost().showSuccessMessage(title, message, true);
    }

    private void handleForgotError(String message) {
        // Every error dialog from this flow uses the same title and the ErrorDialog type.
        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), message, false, SHCMessageDialog.DialogType.ErrorDialog);
    }
}
