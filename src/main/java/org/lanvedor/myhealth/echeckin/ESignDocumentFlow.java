/*
 * Runs a one-page workflow that shows a single e-signature document. The page is set up directly
 * when DocumentsManager already holds the document's content; otherwise the content is fetched
 * first, with a spinner shown meanwhile. The caller's fromActivity picks the document category.
 * The CSN sent with the fetch comes from the constructor when a token is present, and otherwise
 * from the shared ECheckinEngine for e-check-in documents.
 */
package org.lanvedor.myhealth.echeckin;

import android.text.TextUtils;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.echeckin.pages.ESignDocumentPage;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;

public class ESignDocumentFlow extends WorkflowPagesFlow {
    private final String mEnv;
    private final String mToken;
    private final String mCsn;
    private final String mDob;
    private final String mZipCode;
    private final String mPreferredName;
    private final String fromActivity;
    String mDocumentId;

    public ESignDocumentFlow(WorkflowFragment workflowFragment, String documentId, String environmentId, String token, String csn
                                    , String dob, String zipCode, String preferredName, String fromActivity) {

        // The fragment doubles as the flow's events listener; a fragment that does not implement
        // FlowEventsListener throws ClassCastException here.
        super(workflowFragment.requireContext(), "ESignDocumentFlow", (FlowEventsListener) workflowFragment);
        this.mDocumentId = documentId;
        this.mEnv = environmentId;
        this.mToken = token;
        this.mCsn = csn;
        this.mDob = dob;
        this.mZipCode = zipCode;
        this.mPreferredName = preferredName;
        this.fromActivity = fromActivity;

        // A random id keys the single page in both mWorkflowPages and mPageIds, so the flow always
        // has exactly one page.
        String signDocumentsPageId = UUID.randomUUID().toString();
        mWorkflowPages.put(signDocumentsPageId, new ESignDocumentPage(workflowFragment, signDocumentsPageId));
        mPageIds.add(signDocumentsPageId);

    }

    @Override
    protected void completeFlow() {
        mListener.workflowIsCompleted();
    }

    @Override
    protected void tryToAdvancePage(WorkflowPage sourcePage, WorkflowPage destinationPage) {

        // Only the exact value "DocumentsFragment" selects DOC_WITH_CSN; null, empty or any other
        // value selects DOC_FOR_ECHECKIN.
        ESignDocumentPage.DocCategory category = !TextUtils.isEmpty(fromActivity) && fromActivity.equals("DocumentsFragment") ?
                                                    ESignDocumentPage.DocCategory.DOC_WITH_CSN : ESignDocumentPage.DocCategory.DOC_FOR_ECHECKIN;

        // Cached content skips the network call and shows the page at once.
        if (DocumentsManager.getInstance().hasDocumentWithContent(mDocumentId))
        {
            ((ESignDocumentPage) destinationPage).setupLayout(mDocumentId, category, mEnv, mToken, mDob, mZipCode, mPreferredName);
            mCurrentPage = destinationPage;
            mListener.setPageView(destinationPage);
        }
        else
        {
            mListener.showSpinner();
            // For example, a non-empty token sends mCsn. No token with DOC_FOR_ECHECKIN sends the
            // engine's appointment CSN. No token with DOC_WITH_CSN sends the empty string.
            String csn = "";
            if (!TextUtils.isEmpty(mToken)) {
                csn = mCsn;
            } else {
                if (category == ESignDocumentPage.DocCategory.DOC_FOR_ECHECKIN) {
                    // Requires the shared engine to have been launched with an Epic appointment;
                    // on a cleared or unlaunched engine, getEpicAppointment returns null.
                    csn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
                }
            }
            DocumentsManager.getInstance().getDocumentWithContent(mDocumentId, mEnv, mToken, mDob, mZipCode, csn, new DocumentsManager.DocumentContentRetrieveListener() {
                @Override
                public void onDocumentContentRetrieveSuccess() {
                    mListener.hideSpinner();
                    ((ESignDocumentPage) destinationPage).setupLayout(mDocumentId, category, mEnv, mToken, mDob, mZipCode, mPreferredName);
                    mCurrentPage = destinationPage;
                    mListener.setPageView(destinationPage);
                }

                @Override
                public void onDocumentContentRetrieveFailed() {
                    // The spinner is hidden before the error dialog so it does not stay on screen
                    // behind it.
                    mListener.hideSpinner();
                    mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                            mContext.getResources().getString(R.string.shc_echeckinGenericServerError), true, SHCMessageDialog.DialogType.ErrorDialog);
                }
            });

        }

    }


}
