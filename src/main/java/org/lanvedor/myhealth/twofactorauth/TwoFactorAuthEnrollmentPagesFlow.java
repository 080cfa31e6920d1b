package org.lanvedor.myhealth.twofactorauth;

import android.content.Context;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinDemographicsResponseWrapper;
import org.taltara.myhealth.orionapi.model.echeckin.OrionPatientDemographics;

/**
 * This object tracks information for enrolling for Two Factor Authentication Enrollment. It
 * is the glue between the various pages comprising the Two Factor Authentication Enrollment Fragment. It
 * establishes the pages of the workflow and controls the flow between pages.
 */
public class TwoFactorAuthEnrollmentPagesFlow extends WorkflowPagesFlow {

    // ID identifying the Two Factor Authentication Enrollment Confirm Information page
    private final String mTwoFactorConfirmContactInfoPageId;

    // Actual Two Factor Authentication Enrollment Confirm Information page
    private final TwoFactorConfirmContactInfoPage mTwoFactorConfirmContactInfoPage;

    // ID identifying the Two Factor Authentication Enrollment Code Selection page
    private final String mTwoFactorContactSelectionPageId;

    // Actual Two Factor Authentication Enrollment Code Selection page
    private final TwoFactorContactSelectionPage mTwoFactorContactSelectionPage;

    // ID identifying the Two Factor Authentication Enrollment Code Verification page
    private final String mTwoFactorCodeVerificationPageId;

    // No need to track the mTwoFactorCodeVerificationPage page, only the ID is needed.

    public TwoFactorAuthEnrollmentPagesFlow(Context context, WorkflowHost host) {
        // Pages are registered in this order: confirm info, contact selection, code verification.
        // The transition checks in tryToAdvancePage assume this sequence.
        super(context, "TwoFactorAuthEnrollmentPagesFlow", host);

        // Each of the pages comprising the Two Factor Authentication Enrollment workflow will have a unique
        // ID associated with it. Create the ID once and pass it to the page for its use.

        // Create and cache Two Factor Authentication Enrollment Confirm Information page. The
        // page object needs to be cached in order to read the confirmed contact information
        // when advancing to the succeeding page.
        mTwoFactorConfirmContactInfoPageId = UUID.randomUUID().toString();
        mTwoFactorConfirmContactInfoPage = new TwoFactorConfirmContactInfoPage(mContext, mTwoFactorConfirmContactInfoPageId, host);
        mWorkflowPages.put(mTwoFactorConfirmContactInfoPageId, mTwoFactorConfirmContactInfoPage);
        mPageIds.add(mTwoFactorConfirmContactInfoPageId);

        // Create and cache Two Factor Authentication Enrollment Code Selection page. The
        // page object needs to be cached in order to capture the selected contact point, ex.
        // a users phone number or email.
        mTwoFactorContactSelectionPageId = UUID.randomUUID().toString();
        mTwoFactorContactSelectionPage = new TwoFactorContactSelectionPage(mContext, mTwoFactorContactSelectionPageId, host);
        mWorkflowPages.put(mTwoFactorContactSelectionPageId, mTwoFactorContactSelectionPage);
        mPageIds.add(mTwoFactorContactSelectionPageId);

        // Create and register Two Factor Authentication Enrollment Code Verification page.
        mTwoFactorCodeVerificationPageId = UUID.randomUUID().toString();
        TwoFactorCodeVerificationPage twoFactorCodeVerificationPage = new TwoFactorCodeVerificationPage(mContext, mTwoFactorCodeVerificationPageId, host);
        mWorkflowPages.put(mTwoFactorCodeVerificationPageId, twoFactorCodeVerificationPage);
        mPageIds.add(mTwoFactorCodeVerificationPageId);
    }

    /**
     * mCurrentPage changes only together with setPageView. In the network branches both happen in
     * the callback, so on failure the user stays on the current page.
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage destinationPage) {

        // Is this the first page in the flow?
        if(currentPage == null) {
            // The first page has not been set yet.. Advance to the next page.
            // Save destination page.
            mCurrentPage = destinationPage;
            // The first page is shown before the demographics arrive. Its layout is filled in
            // later by the callback.
            requireWorkflowHost().setPageView(destinationPage);

            // Get patient demographics
            OrionApi.getPatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(@NonNull OrionAPIResult result) {
                    if (result.getConnectionError() == null) {
                        // The cast relies on the first page being TwoFactorConfirmContactInfoPage.
                        // If the response carries no demographics, the page stays unfilled and no
                        // error is shown.
                        OrionPatientDemographics orionPatientDemographics = result.responseObject.getResponse(new OrionECheckinDemographicsResponseWrapper()).getOrionPatientDemographics();
                        if (orionPatientDemographics != null) {
                            ((TwoFactorConfirmContactInfoPage) mCurrentPage).setupLayout(orionPatientDemographics);
                        }
                    } else {
                        // On a connection error the flow remains on the first page.
                        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                mContext.getString(R.string.shc_generic_server_error), false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });
        } else if(currentPage.getPageId().equals(mTwoFactorConfirmContactInfoPageId) &&
                destinationPage.getPageId().equals(mTwoFactorContactSelectionPageId)) {

            // First and second page of complete Two Factor Authentication Enrollment workflow

            // Update patient demographics if needed
            if(mTwoFactorConfirmContactInfoPage.shouldUpdateDemographics()) {
                // Precondition: the demographics from the first step have loaded. Most fields are
                // read back from the page's demographics object. Home and business phone are sent
                // as null and the province as an empty string.
                OrionApi.updatePatientDemographics(SHCMiscUtilities.getCurrentUserRelationshipId(),
                        Arrays.asList(mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getOrionAddress().getAddressLines()),
                        null, // Home phone
                        null, // Business phone
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getOrionAddress().getCity(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getOrionAddress().getCounty(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getOrionAddress().getState(),
                        "", // Province
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getOrionAddress().getZip(),
                        mTwoFactorConfirmContactInfoPage.getUpdatedPhone(),
                        mTwoFactorConfirmContactInfoPage.getUserEmailList(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getSpokenLanguage(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getWrittenLanguage(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getEthnicity(),
                        Arrays.asList(mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getEthnicBackground()),
                        Arrays.asList(mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getRaces()),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getReligion(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getPreferredName(),
                        mTwoFactorConfirmContactInfoPage.getOrionPatientDemographics().getGender(),
                        mTwoFactorConfirmContactInfoPage.getPronounsCategory(),
                        mTwoFactorConfirmContactInfoPage.getSexualOrientation(),
                        new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(@NonNull OrionAPIResult result) {
                                // The spinner is dismissed before branching, so both success and
                                // failure clear it.
                                requireWorkflowHost().dismissLoadingSpinnerView();

                                if (result.getConnectionError() == null) {

                                    // Proceed to next page
                                    mCurrentPage = destinationPage;
                                    // The page is shown first and then set up. The cast is valid
                                    // because the ID check above guarantees the destination is the
                                    // contact selection page.
                                    requireWorkflowHost().setPageView(destinationPage);
                                    ((TwoFactorContactSelectionPage) mCurrentPage).setupLayout(
                                            mTwoFactorConfirmContactInfoPage.getPhoneNumber(),
                                            mTwoFactorConfirmContactInfoPage.getEmail());
                                } else {
                                    requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                            mContext.getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                                }
                            }
                        });
            } else {
                // No need to update demographics, we can go to the next screen
                mCurrentPage = destinationPage;
                requireWorkflowHost().setPageView(destinationPage);
                ((TwoFactorContactSelectionPage) mCurrentPage).setupLayout(
                        mTwoFactorConfirmContactInfoPage.getPhoneNumber(),
                        mTwoFactorConfirmContactInfoPage.getEmail());
            }
        } else if(currentPage.getPageId().equals(mTwoFactorContactSelectionPageId) &&
                destinationPage.getPageId().equals(mTwoFactorCodeVerificationPageId)) {

            // Second and third page of complete Two Factor Authentication Enrollment workflow

            // Send code to selected destination (phone or email)
            requireWorkflowHost().showSpinner();
            // The code is requested before moving on. On failure the user stays on the selection
            // page and can pick another contact point.
            OrionApi.enableTwoFactorAuth(OrionApi.ticketId,
                                        mTwoFactorContactSelectionPage.getSelectedType().getContactPointType(),
                                        mTwoFactorContactSelectionPage.getSelectedContactPoint(), new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(@NonNull OrionAPIResult result) {
                    requireWorkflowHost().hideSpinner();

                    if(result.getConnectionError() == null) {
                        // Save destination page.
                        mCurrentPage = destinationPage;
                        requireWorkflowHost().setPageView(destinationPage);
                        ((TwoFactorCodeVerificationPage) mCurrentPage).setupLayout(
                                mTwoFactorContactSelectionPage.getSelectedType(),
                                mTwoFactorContactSelectionPage.getSelectedContactPoint());
                    } else {
                        requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                mContext.getString(R.string.shc_generic_server_error), false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });
        } else {
            // Any other transition, ex. going back, simply shows the destination page.
            mCurrentPage = destinationPage;
            requireWorkflowHost().setPageView(destinationPage);
        }
    }

    /**
     * The code may be validated only from the verification page. Any other current page throws an
     * IllegalStateException.
     */
    @Override
    protected void completeFlow() {
        // In case we make it this far, check if the current page is the 3rd page (TwoFactorCodeVerificationPage)
        if(!mCurrentPage.getPageId().equals(mTwoFactorCodeVerificationPageId)) {
            throw new IllegalStateException("We are supposed to be on TwoFactorCodeVerificationPage");
        }

        // Validate login code
        validateEnrollmentLoginCode();
    }

    /**
     * Validate the code the user has entered with one generated to determine if the user entered
     * the right code.
     */
    private void validateEnrollmentLoginCode() {

        // The spinner stays up until the backend call returns. The callback hides it on every
        // outcome.
        requireWorkflowHost().showSpinner();

        // Validate code by making a call against the backend
        OrionApi.verifyEnrollmentLoginCode(OrionApi.ticketId, ((TwoFactorCodeVerificationPage) mCurrentPage).getEnrollmentLoginCode(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(@NonNull OrionAPIResult result) {

                // Hide spinner on success and failures
                requireWorkflowHost().hideSpinner();

                if (result.getConnectionError() == null) { // success

                    // Set setting flag
                    Storage.setUserSettingBoolean("preference_two_factor_auth_enabled", true);
                    showSuccessDialog();

                } else if (result.getConnectionError().isApiError()) { // API error

                    // Any API-level error is treated as an invalid code. Other connection errors
                    // fall through to the generic message below.
                    requireWorkflowHost().hideSpinner();

                    // Bad/invalid code
                    SHCMessageDialog dialog = new SHCMessageDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.dialog_title_we_are_sorry))
                            .setMessage(mContext.getString(R.string.two_factor_verify_identity_invalid_code_error_message))
                            .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                            .applySpan(false)
                            .create();

                    // Re-enter code button for dialog
                    MessageDlgButtonDescriptor descriptorPrimary = new MessageDlgButtonDescriptor();
                    descriptorPrimary.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_reenter_code_button_title);
                    descriptorPrimary.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                    // Re-enter only closes the dialog and leaves the entered code in place for
                    // editing.
                    descriptorPrimary.listener = v -> dialog.dismiss();

                    MessageDlgButtonDescriptor descriptorSecondary = new MessageDlgButtonDescriptor();
                    descriptorSecondary.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_new_code_button_title);
                    descriptorSecondary.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                    descriptorSecondary.listener = v -> {
                        dialog.dismiss();

                        // New code button was tapped, ask page to send a new code
                        ((TwoFactorCodeVerificationPage) mCurrentPage).sendNewCode();
                    };

                    MessageDlgButtonDescriptor descriptorSecondary2 = new MessageDlgButtonDescriptor();
                    descriptorSecondary2.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_use_another_method_button_title);
                    descriptorSecondary2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                    // The code is cleared before going back, so the verification page does not
                    // still show the rejected code if it is reached again.
                    descriptorSecondary2.listener = v -> {

                        // User wants to try another method, let's clear the code.
                        ((TwoFactorCodeVerificationPage) mCurrentPage).clearCode();

                        // Dismiss dialog and go to TwoFactorContactSelectionPage
                        dialog.dismiss();
                        reversePage();
                    };

                    // Add buttons to dialog
                    ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<>();
                    // The list order is the display order: re-enter code, send new code, use
                    // another method.
                    buttons.add(descriptorPrimary); // Re-enter code button
                    buttons.add(descriptorSecondary); // Let's send a new code
                    buttons.add(descriptorSecondary2); // Use another method

                    // Display dialog with listview containing three buttons
                    PopupButtonListAdapter adapter = new PopupButtonListAdapter(mContext, dialog, buttons);
                    dialog.getButtonListView().setAdapter(adapter);
                    dialog.showWindow(mCurrentPage.getRootView());
                } else { // Generic error
                    requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            mContext.getString(R.string.shc_echeckinGenericServerError), false, SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
    }

    private void showSuccessDialog() {

        // Show success dialog
        requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.generic_done),
                mContext.getString(R.string.two_factor_enrollment_success_description), true);
    }

    @Override
    public void onDestroy() {
        // The verification page's timer is cancelled whichever page is current. The page is looked
        // up by its ID, and the null check covers a missing entry.
        super.onDestroy();

        // Cancel timer if this workflow is destroyed.
        TwoFactorCodeVerificationPage twoFactorCodeVerificationPage =
                (TwoFactorCodeVerificationPage) mWorkflowPages.get(mTwoFactorCodeVerificationPageId);

        if(twoFactorCodeVerificationPage != null) {
            twoFactorCodeVerificationPage.cancelTimer();
        }
    }
}
