/*
 * Runs two-factor login as two pages: a contact-method selection page and a code verification
 * page, each registered under a random UUID id in the inherited page map and ordered id list.
 * tryToAdvancePage moves between them. Leaving the selection page asks the server to send a code
 * to the chosen contact type for the username in the host activity's "username" intent extra, and
 * switches to the code page only when the reply has no connection error. completeFlow, allowed
 * only on the code page, submits the code. Success finishes the host activity with RESULT_OK and
 * stores the returned account; errors show a dialog or finish with an isUserSuspended flag.
 */
package org.lanvedor.myhealth.twofactorauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.UUID;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.twofactor.OrionContactMethod;

/** A pages flow to handle 2FA for login. */
public class TwoFactorAuthLoginPagesFlow extends WorkflowPagesFlow {

    /**
     * Page ids are random UUID strings made once per flow instance, so the page checks in
     * tryToAdvancePage and completeFlow compare against these stored values only.
     */
    private final String mTwoFactorLoginContactSelectionPageId;
    private final String mTwoFactorLoginCodeVerificationPageId;
    /**
     * Typed references to the same page objects put into mWorkflowPages, kept so page-specific
     * methods can be called without a map lookup and cast.
     */
    private final TwoFactorLoginContactSelectionPage mTwoFactorLoginContactSelectionPage;
    private final TwoFactorLoginCodeVerificationPage mTwoFactorLoginCodeVerificationPage;

    /* Constructor */
    public TwoFactorAuthLoginPagesFlow(Context context, WorkflowHost workflowHost) {
        // mContext, mWorkflowPages and mPageIds used below are inherited from WorkflowPagesFlow
        // and are available once this super call returns.
        super(context, "TwoFactorAuthLoginPagesFlow", workflowHost);

        mTwoFactorLoginContactSelectionPageId = UUID.randomUUID().toString();
        mTwoFactorLoginContactSelectionPage = new TwoFactorLoginContactSelectionPage(mContext,
                mTwoFactorLoginContactSelectionPageId, workflowHost, this);
        mWorkflowPages.put(mTwoFactorLoginContactSelectionPageId,
                mTwoFactorLoginContactSelectionPage);
        // Adding the selection page id first and the verification page id second fixes their order
        // in mPageIds.
        mPageIds.add(mTwoFactorLoginContactSelectionPageId);

        mTwoFactorLoginCodeVerificationPageId = UUID.randomUUID().toString();
        mTwoFactorLoginCodeVerificationPage = new TwoFactorLoginCodeVerificationPage(mContext,
                mTwoFactorLoginCodeVerificationPageId, workflowHost);
        mWorkflowPages.put(mTwoFactorLoginCodeVerificationPageId,
                mTwoFactorLoginCodeVerificationPage);
        mPageIds.add(mTwoFactorLoginCodeVerificationPageId);
    }

    @Override
    protected void tryToAdvancePage(final WorkflowPage currentPage,
                                    final WorkflowPage destinationPage) {
        // A null current page means the flow is just starting, so the destination is shown
        // directly without any server call.
        if (currentPage == null) { // Entering the first page
            mCurrentPage = destinationPage;
            requireWorkflowHost().setPageView(destinationPage);
            ((TwoFactorLoginContactSelectionPage) mCurrentPage).setupLayout();
        } else if (currentPage.getPageId().equals(mTwoFactorLoginContactSelectionPageId)) {
            // Show spinner to indicate subsequent action
            requireWorkflowHost().showSpinner();
            //Get username here
            String username = getWorkflowHost().getHostActivity().getIntent().getStringExtra("username");
            // The contact type comes from the selection page's current choice. getStringExtra
            // yields null when the "username" extra is absent. The page switch happens only inside
            // this callback.
            OrionApi.generateTwoFactorLoginCode(username,
                    mTwoFactorLoginContactSelectionPage.getSelectedType().getContactPointType(),
                    new OrionCompletionHandler() {
                        @Override
                        public void onOrionCallCompleted(OrionAPIResult apiResult) {
                            // On any connection error, mCurrentPage stays on the selection page
                            // and a generic error dialog is shown.
                            if (apiResult.getConnectionError() != null){
                                requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                                        mContext.getString(R.string.shc_generic_server_error),
                                        false,
                                        SHCMessageDialog.DialogType.ErrorDialog);
                            }else {
                                // mCurrentPage is assigned before the cast below, so the cast is
                                // applied to the destination page.
                                mCurrentPage = destinationPage;
                                requireWorkflowHost().setPageView(destinationPage);
                                OrionResponse apiResponse = apiResult.getResponseObject();
                                OrionContactMethod contactMethod = new OrionContactMethod();
                                try {
                                    // The reply's "contactMethod" JSON object fills contactMethod.
                                    // If reading it throws, the stack trace is printed and the
                                    // verification page is set up with the newly constructed,
                                    // unfilled object.
                                    contactMethod.setJSONObject(apiResponse.getOrionResponseJSONObject().getJSONObject("contactMethod"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((TwoFactorLoginCodeVerificationPage)mCurrentPage).setupLayout(contactMethod);
                            }
                        }
                    });
        } else if (currentPage.getPageId().equals(mTwoFactorLoginCodeVerificationPageId)) {
            // Leaving the verification page shows the destination page, and setupLayout is then
            // called on it through a cast to the contact selection page type.
            mCurrentPage = destinationPage;
            requireWorkflowHost().setPageView(destinationPage);
            ((TwoFactorLoginContactSelectionPage) mCurrentPage).setupLayout();
        }
    }

    /** Only valid while the code verification page is shown. */
    @Override
    protected void completeFlow() {
        // This check keeps completeFlow from running on the selection page, where there is no code
        // to verify; calling it there throws IllegalStateException.
        if (!mCurrentPage.getPageId().equals(mTwoFactorLoginCodeVerificationPageId)) {
            throw new IllegalStateException("We are supposed to be on TwoFactorCodeVerificationPage");
        }
        validateLoginCode();
    }

    /**
     * Verifies the entered login code and finishes the host activity once the user logged in successfully.
     */
    private void validateLoginCode() {
        // If it is user's preference to remember this device, send the current device ID.
        String deviceId = null;
        // deviceId stays null unless the user chose to remember this device, so ThisDevice.id() is
        // sent only on that opt-in.
        if (mTwoFactorLoginCodeVerificationPage.shouldRememberThisDevice()) {
            deviceId = ThisDevice.id();
        }
        //Get username here
        String username = getWorkflowHost().getHostActivity().getIntent().getStringExtra("username");
        // Sends the username from the intent extra, the text typed on the verification page and
        // the optional device id.
        OrionApi.verifyTwoFactorLoginCode(username, mTwoFactorLoginCodeVerificationPage.getLoginCode(), deviceId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                // Hiding the spinner first means it is dismissed for every outcome handled below.
                requireWorkflowHost().hideSpinner();
                if (apiResult.getConnectionError() == null) {
                    Intent intent = new Intent();
                    // Within this branch the connection error is null, so the isUserSuspended
                    // expression evaluates to false here.
                    intent.putExtra("isUserSuspended", apiResult.getConnectionError() != null && apiResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_SUSPENDED);
                    // The result is set before finish() so the calling activity receives RESULT_OK
                    // with the intent above. The account is then parsed from the response with
                    // getResponse(new OrionAccount()) and stored application-wide.
                    getWorkflowHost().getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getWorkflowHost().getHostActivity().finish();
                    SHCApplication.setCurrentAccount(apiResult.getResponseObject().getResponse(new OrionAccount()));
                } else if (!apiResult.getConnectionError().isApiError()) {
                    // A connection error that is not an API error gets a generic server error
                    // dialog, and the user stays on the code page.
                    requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            mContext.getString(R.string.shc_echeckinGenericServerError),
                            false,
                            SHCMessageDialog.DialogType.ErrorDialog);
                } else {
                    requireWorkflowHost().hideSpinner();
                    // OrionRestErrorCodeUSER_SUSPENDED closes the host activity with RESULT_OK and
                    // isUserSuspended set, so the caller shows the locked dialog.
                    if (apiResult.getConnectionError().getErrorCode() == OrionErrorCodes.OrionRestErrorCodeUSER_SUSPENDED) {
                        // A suspended user also yields RESULT_OK, the same code as success. The
                        // caller can tell the two apart only by the isUserSuspended extra, which
                        // is true here.
                        getWorkflowHost().getHostActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("isUserSuspended", true));
                        getWorkflowHost().getHostActivity().finish();
                    } else {
                        // Every API error code other than USER_SUSPENDED falls into this branch
                        // and is shown as an invalid-code dialog.
                        final SHCMessageDialog messageDialog;
                        // User input invalid verification code. Show error dialog with retry, new code and other method buttons
                        messageDialog = new SHCMessageDialog.Builder(mContext)
                                .setTitle(mContext.getString(R.string.dialog_title_we_are_sorry))
                                .setMessage(mContext.getString(R.string.two_factor_verify_identity_invalid_code_error_message))
                                .setDialogType(SHCMessageDialog.DialogType.ErrorDialog)
                                .applySpan(false)
                                .create();

                        // Button1 top button
                        //Re-enter code
                        MessageDlgButtonDescriptor button1 = new MessageDlgButtonDescriptor();
                        button1.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_reenter_code_button_title);
                        button1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
                        // Re-enter only dismisses the dialog, leaving the typed code in the field
                        // for editing.
                        button1.listener = view -> messageDialog.dismiss();

                        // Button2 center button
                        // Send new code
                        MessageDlgButtonDescriptor button2 = new MessageDlgButtonDescriptor();
                        button2.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_new_code_button_title);
                        button2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                        // Send new code dismisses the dialog first and then asks the verification
                        // page to request a fresh code.
                        button2.listener = view -> {
                            messageDialog.dismiss();
                            ((TwoFactorLoginCodeVerificationPage) mCurrentPage).sendNewCode();
                        };

                        // Button3 Bottom button
                        // Use different method
                        MessageDlgButtonDescriptor button3 = new MessageDlgButtonDescriptor();
                        button3.title = mContext.getString(R.string.two_factor_verify_identity_invalid_code_dialog_use_another_method_button_title);
                        button3.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
                        // Use another method clears the entered code, dismisses the dialog and
                        // calls reversePage to step back to the selection page.
                        button3.listener = view -> {
                            ((TwoFactorLoginCodeVerificationPage) mCurrentPage).clearCode();
                            messageDialog.dismiss();
                            reversePage(); // Go back to the contact selection page
                        };

                        // The order of adding buttons to this list matches their top, center and
                        // bottom positions in the dialog.
                        final ArrayList<MessageDlgButtonDescriptor> buttonDescriptorList = new ArrayList<>();
                        buttonDescriptorList.add(button1);
                        buttonDescriptorList.add(button2);
                        buttonDescriptorList.add(button3);

                        PopupButtonListAdapter buttonListAdapter = new PopupButtonListAdapter(mContext,
                                messageDialog, buttonDescriptorList);
                        // The adapter must be set on the dialog's list view before showWindow so
                        // the three buttons appear. The window is anchored to the current page's
                        // root view.
                        messageDialog.getButtonListView().setAdapter(buttonListAdapter);

                        messageDialog.showWindow(mCurrentPage.getRootView());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The page is fetched by id and null-checked, then its countdown timer is stopped after
        // the superclass teardown.
        TwoFactorLoginCodeVerificationPage codeVerificationPage = (TwoFactorLoginCodeVerificationPage) mWorkflowPages.get(mTwoFactorLoginCodeVerificationPageId);
        if (codeVerificationPage != null) {
            codeVerificationPage.cancelTimer();
        }
    }
}
