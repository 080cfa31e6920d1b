/*
 * Drives a three-page forced enrollment: an intro page, a contact selection page and a code
 * verification page, registered in that order by the constructor. Leaving the intro page fetches
 * the patient's demographics to prefill a mobile number and the first email on the contact page.
 * Moving from contact selection to verification asks the server to enable two-factor for the
 * chosen contact point, and the verification page is shown only if that call succeeds. Completing
 * the flow verifies the entered code, stores an enabled flag, shows a success message and notifies
 * the listener. An invalid code offers re-entry, a new code or a return to contact selection.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.utilities.SHCValidationUtil;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionPatientPhone;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;

public class TwoFactorAuthForcedEnrollmentPagesFlow extends WorkflowPagesFlow {

    /**
     * Page ids are fresh random UUID strings for each flow instance. tryToAdvancePage and
     * completeFlow recognise pages only by comparing against these ids, so they must stay the keys
     * used in mWorkflowPages.
     */
    private final String mTwoFactorForcedEnrollmentIntroPageId;
    private final TwoFactorForcedEnrollmentIntroPage mTwoFactorForcedEnrollmentIntroPage;

    /**
     * The contact page is kept as a field because both the demographics prefill and the enable
     * call read from it.
     */
    private final String mTwoFactorContactSelectionPageId;
    private final TwoFactorContactSelectionPage mTwoFactorContactSelectionPage;

    /**
     * Only the id is kept for the verification page; the page itself is reached through
     * mCurrentPage or looked up in mWorkflowPages.
     */
    private final String mTwoFactorCodeVerificationPageId;

    public TwoFactorAuthForcedEnrollmentPagesFlow(Context context, WorkflowHost workflowHost) {
        super(context, "TwoFactorAuthEnrollmentPagesFlow", workflowHost);

        mTwoFactorForcedEnrollmentIntroPageId = UUID.randomUUID().toString();
        mTwoFactorForcedEnrollmentIntroPage = new TwoFactorForcedEnrollmentIntroPage(mContext,
                mTwoFactorForcedEnrollmentIntroPageId, workflowHost);
        // Each page goes into the id map, and its id is appended to mPageIds; the append order
        // fixes the page sequence intro, contact, verification.
        mWorkflowPages.put(mTwoFactorForcedEnrollmentIntroPageId, mTwoFactorForcedEnrollmentIntroPage);
        mPageIds.add(mTwoFactorForcedEnrollmentIntroPageId);

        mTwoFactorContactSelectionPageId = UUID.randomUUID().toString();
        mTwoFactorContactSelectionPage = new TwoFactorContactSelectionPage(mContext,
                mTwoFactorContactSelectionPageId, workflowHost);
        mWorkflowPages.put(mTwoFactorContactSelectionPageId, mTwoFactorContactSelectionPage);
        mPageIds.add(mTwoFactorContactSelectionPageId);

        mTwoFactorCodeVerificationPageId = UUID.randomUUID().toString();
        TwoFactorCodeVerificationPage mTwoFactorCodeVerificationPage = new TwoFactorCodeVerificationPage(mContext,
                mTwoFactorCodeVerificationPageId, workflowHost);
        mWorkflowPages.put(mTwoFactorCodeVerificationPageId, mTwoFactorCodeVerificationPage);
        mPageIds.add(mTwoFactorCodeVerificationPageId);
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage fromPage, WorkflowPage toPage) {
        // A null fromPage means the first page is being shown, so it is displayed with no server
        // call.
        if (fromPage == null) {
            mCurrentPage = toPage;
            requireWorkflowHost().setPageView(toPage);
        }
        // Fetch patient demographic info in order to pre-fill phone number and email address in step 2
        else if (fromPage.getPageId().equals(mTwoFactorForcedEnrollmentIntroPageId)) {
            // The contact page is displayed before the demographics request returns, so it stays
            // unfilled until setupLayout runs in the callback.
            mCurrentPage = toPage;
            requireWorkflowHost().setPageView(toPage);
            String currentUserRelationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
            OrionApi.getPatientDemographics(currentUserRelationshipId, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult apiExecutionResult) {
                    if (apiExecutionResult.getConnectionError() == null) {
                        OrionECheckinDemographicsResponseWrapper orionECheckinDemographicsResponseWrapper =
                                apiExecutionResult.responseObject.getResponse(new OrionECheckinDemographicsResponseWrapper());
                        OrionPatientDemographics orionPatientDemographics = orionECheckinDemographicsResponseWrapper.getOrionPatientDemographics();
                        // When no demographics come back, the page is left without prefill and no
                        // error is shown.
                        if (orionPatientDemographics != null) {
                            OrionPatientPhone[] patientPhoneNumbers = orionPatientDemographics.getOrionAddress().getPhoneArray();
                            String phoneNumber = "";
                            // The first phone whose type matches "Mobile", ignoring case, wins.
                            // For example, Home then Mobile picks the second, formatted; with no
                            // mobile entry the number stays empty.
                            for (OrionPatientPhone orionPatientPhoneNumber : patientPhoneNumbers) {
                                if (orionPatientPhoneNumber.getPhoneType().equalsIgnoreCase("Mobile")) {
                                    phoneNumber = SHCValidationUtil.formatPhoneNumber(orionPatientPhoneNumber.getPhoneNumber());
                                    break;
                                }
                            }
                            String emailId = "";
                            String[] emailIds = orionPatientDemographics.getOrionAddress().getEmail();
                            // Only the first email is used, and a null or empty array leaves the
                            // email empty.
                            if (emailIds != null && emailIds.length != 0) {
                                emailId = emailIds[0];
                            }
                            mTwoFactorContactSelectionPage.setupLayout(phoneNumber, emailId);
                        }
                    } else {
                        // On a connection error the contact page remains visible behind the error,
                        // with empty fields.
                        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                mContext.getString(R.string.shc_generic_server_error),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });
        }
        // Enable two factor authentication
        else if (fromPage.getPageId().equals(mTwoFactorContactSelectionPageId) && toPage.getPageId().equals(mTwoFactorCodeVerificationPageId)) {
            // The spinner is hidden at the start of the callback, so it is cleared on both success
            // and failure.
            requireWorkflowHost().showSpinner();
            String ticketId = OrionApi.ticketId;
            TwoFactorContactSelectionPage.ContactPointType twoFactorContactPointType = mTwoFactorContactSelectionPage.getSelectedType();
            String twoFactorContactPoint = mTwoFactorContactSelectionPage.getSelectedContactPoint();
            // The enum's contact point type value and the selected address are sent together with
            // the shared ticket id.
            OrionApi.enableTwoFactorAuth(ticketId, twoFactorContactPointType.getContactPointType(), twoFactorContactPoint, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult apiExecutionResult) {
                    requireWorkflowHost().hideSpinner();
                    if (apiExecutionResult.getConnectionError() == null) {
                        // mCurrentPage advances only on success. After a failure the user stays on
                        // contact selection and can retry by advancing again.
                        mCurrentPage = toPage;
                        requireWorkflowHost().setPageView(toPage);
                        ((TwoFactorCodeVerificationPage) mCurrentPage).setupLayout(mTwoFactorContactSelectionPage.getSelectedType(),
                                mTwoFactorContactSelectionPage.getSelectedContactPoint());
                    } else {
                        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                mContext.getString(R.string.shc_generic_server_error),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });
        } else {
            // Any other transition, such as from contact selection to a page other than
            // verification or any move off the verification page, switches pages immediately with
            // no server call.
            mCurrentPage = toPage;
            requireWorkflowHost().setPageView(toPage);
        }
    }

    @Override
    protected void completeFlow() {
        // Completion is allowed only while the verification page is current; from any other page
        // it throws IllegalStateException.
        if (mCurrentPage.getPageId().equals(mTwoFactorCodeVerificationPageId)) {
            validateEnrollmentLoginCode();
        } else {
            throw new IllegalStateException("We are supposed to be on TwoFactorCodeVerificationPage");
        }
    }

    private void validateEnrollmentLoginCode() {
        requireWorkflowHost().showSpinner();
        String ticketId = OrionApi.ticketId;
        // The cast holds because completeFlow has already checked that mCurrentPage carries the
        // verification page id.
        String enrollmentLoginCode = ((TwoFactorCodeVerificationPage) mCurrentPage).getEnrollmentLoginCode();
        OrionApi.verifyEnrollmentLoginCode(ticketId, enrollmentLoginCode, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiExecutionResult) {
                requireWorkflowHost().hideSpinner();
                if (apiExecutionResult.getConnectionError() == null) {
                    // The enabled flag is written to local user settings before the success
                    // message and before the listener is told.
                    Storage.setUserSettingBoolean("preference_two_factor_auth_enabled", true);
                    showSuccessDialog();
                    // The listener is notified right after the success message is requested; in
                    // the enrollment fragment this starts the terms-and-conditions check.
                    mListener.workflowIsCompleted();
                } else {
                    // An API error is treated as a rejected code and gets the three-choice dialog
                    // below; any other connection error gets a generic server error message.
                    if (apiExecutionResult.getConnectionError().isApiError()) {
                        requireWorkflowHost().hideSpinner();
                        SHCMessageDialog shcMessageDialog = new SHCMessageDialog.Builder(mContext)
                                .setTitle(mContext.getString(R.string.dialog_title_we_are_sorry))
                                .setMessage(mContext.getString(R.string.two_factor_verify_identity_invalid_code_error_message))
                                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                .applySpan(false)
                                .create();
                        // Re-enter only dismisses the dialog, so the code typed so far stays on
                        // the page.
                        MessageDlgButtonDescriptor descriptor1 = new MessageDlgButtonDescriptor();
                        descriptor1.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_reenter_code_button_title);
                        descriptor1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                        descriptor1.listener = v -> shcMessageDialog.dismiss();
                        MessageDlgButtonDescriptor descriptor2 = new MessageDlgButtonDescriptor();
                        descriptor2.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_new_code_button_title);
                        descriptor2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                        // The dialog is dismissed before a new code is requested from the
                        // verification page.
                        descriptor2.listener = v -> {
                            shcMessageDialog.dismiss();
                            ((TwoFactorCodeVerificationPage) mCurrentPage).sendNewCode();
                        };
                        MessageDlgButtonDescriptor descriptor3 = new MessageDlgButtonDescriptor();
                        descriptor3.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_use_another_method_button_title);
                        descriptor3.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                        // The code is cleared before reversePage, so a later return to
                        // verification starts with an empty entry.
                        descriptor3.listener = v -> {
                            ((TwoFactorCodeVerificationPage) mCurrentPage).clearCode();
                            shcMessageDialog.dismiss();
                            reversePage();
                        };
                        // Buttons are listed in the order added: the primary re-enter button
                        // first, then the two secondary ones.
                        ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
                        buttons.add(descriptor1);
                        buttons.add(descriptor2);
                        buttons.add(descriptor3);
                        PopupButtonListAdapter adapter = new PopupButtonListAdapter(mContext, shcMessageDialog, buttons);
                        shcMessageDialog.getButtonListView().setAdapter(adapter);
                        // The dialog is shown against the root view of the current verification
                        // page.
                        shcMessageDialog.showWindow(mCurrentPage.getRootView());
                    } else {
                        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                mContext.getString(R.string.shc_echeckinGenericServerError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            }
        });
    }

    private void showSuccessDialog() {
        // The final false argument is the same value the error messages in this class pass in that
        // position.
        requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.generic_done),
                mContext.getString(R.string.two_factor_enrollment_success_description), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The verification page is looked up in the map because no field holds it. Its timer is
        // cancelled so it does not keep running after the flow is destroyed; the null check covers
        // a missing entry.
        TwoFactorCodeVerificationPage twoFactorCodeVerificationPage
                = (TwoFactorCodeVerificationPage) mWorkflowPages.get(mTwoFactorCodeVerificationPageId);
        if (twoFactorCodeVerificationPage != null) {
            twoFactorCodeVerificationPage.cancelTimer();
        }
    }
}
