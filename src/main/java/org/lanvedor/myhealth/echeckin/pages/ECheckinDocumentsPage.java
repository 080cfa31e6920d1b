/*
 * Shows the e-check-in documents the user still has to sign as a tappable list, and marks the
 * workflow page Complete only once documents have been received and none remain. setupLayout binds
 * the list and container views and shows an initial array. refreshPage asks DocumentsManager for
 * the appointment's documents behind a spinner and feeds the result back through setupUI. setupUI
 * owns the header text, the adapter over mDocNames and the list's visibility, and it ends by
 * calling validatePage. A row tap records its position and opens ESignDocumentActivity for that
 * document with a result request code.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.echeckin.ESignDocumentActivity;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;

/**
 * View for the list of ESignature documents that the user needs to sign
 * as part of E Check In
 */
public class ECheckinDocumentsPage extends WorkflowPage {
    ViewGroup mDocsLayout;
    ListView mDocumentsView;
    ArrayList<String> mDocNames = new ArrayList<>();
    /**
     * Current documents; setupUI reads their length, so this must be set before setupUI runs.
     */
    OrionESignatureDocument[] mDocuments;
    DocumentsAdapter mAdapter;
    /**
     * List position of the last tapped row, used by openSelectedDocument as an index into
     * DocumentsManager's array.
     */
    int mSelectedDocumentIndex = 0;
    /**
     * Guards validatePage: it is false while a reload is in flight, so an empty name list during
     * loading does not count as done.
     */
    boolean docsReceived = false;

    public ECheckinDocumentsPage(Context context, String pageId) {
        super(context);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.echeckin_documents_view, null);
        mPageId = pageId;
        this.setContentView(view);
        // The page type comes from the signing-documents check-in step, which ties this page to
        // that step.
        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID();
    }

    /**
     * Must run before refreshPage: it binds the two views that setupUI uses. setupUI creates
     * mAdapter and the click listener the first time documents are present.
     */
    public void setupLayout(OrionESignatureDocument[] documents) {
        mDocumentsView = (ListView) findViewById(R.id.documents_listview);
        mDocsLayout = (ViewGroup) findViewById(R.id.docs_layout);
        this.mDocuments = documents;
        docsReceived = true;
        setupUI(false);
    }

    public void refreshPage() {
        reloadDocuments();
    }

    /**
     * Query the server to get the docs that user needs to sign
     */
    private void reloadDocuments() {
        final String csn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();

        // Only setupUI sets this back to true; the failure callback leaves it false, so any later
        // validatePage reports Incomplete.
        docsReceived = false;
        // Show spinner
        ((WorkflowActivity) getContext()).showSpinner();

        DocumentsManager.getInstance().getDocumentsForECheckin(csn, new DocumentsManager.DocumentsReceivedListener() {
            @Override
            public void onDocumentsReceived() {
                // Hide spinner
                ((WorkflowActivity)getContext()).hideSpinner();
                // The callback carries no data, so the documents are read back from the manager
                // after it signals success.
                mDocuments = DocumentsManager.getInstance().getDocumentsForECheckin();
                setupUI(true);
                scrollToTop();
            }

            @Override
            public void onGetDocumentsFailed(boolean silentError) {
                // Hide spinner
                ((WorkflowActivity)getContext()).hideSpinner();
                ((WorkflowActivity) getContext()).showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                        getContext().getResources().getString(R.string.shc_echeckinGenericServerError),
                        false, SHCMessageDialog.DialogType.ErrorDialog);
            }
        });
    }

    private void setupUI(boolean refresh) {
        // view headers
        ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);

        // Example: three documents give three names, the list is shown and validatePage leaves the
        // page Incomplete; zero documents clear the names and hide the list, so validatePage marks
        // it Complete.
        if (mDocuments.length > 0) {
            headerView.setupView(getContext().getResources()
                    .getString(R.string.shc_echeckinReviewSignDocuments),
                    getContext().getResources().getString(R.string.esignature_subtitle));
            // The first setup with documents builds the adapter over mDocNames. A refresh refills that same list
            // instance, so notifyDataSetChanged picks up the new names without a new adapter.
            if (!refresh || mAdapter == null)  {
                for (OrionESignatureDocument doc : mDocuments) {
                    mDocNames.add(doc.getDocumentType());
                }
                mAdapter = new DocumentsAdapter((WorkflowActivity) getContext(), mDocNames);
                mDocumentsView.setAdapter(mAdapter);
                mDocumentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        mSelectedDocumentIndex = position;
                        openSelectedDocument();
                    }
                });
            }
            else {
                // Refresh: rebuild the document names from the reloaded documents
                mDocNames.clear();
                for (OrionESignatureDocument doc : mDocuments) {
                    mDocNames.add(doc.getDocumentType());
                }

                mAdapter.notifyDataSetChanged();
            }

            // Make docs visible
            mDocsLayout.setVisibility(View.VISIBLE);
        }
        else {
            // No Docs
            mDocNames.clear();
            // The empty second argument makes ECheckinHeaderView hide its subtitle line.
            headerView.setupView(getContext().getResources()
                            .getString(R.string.shc_echeckinNoDocsToSignTitle),
                    "");

            mDocsLayout.setVisibility(View.GONE);
        }

        // Applied on every pass, including the no-documents case where the subtitle view is
        // hidden.
        headerView.setTypefaceForMoreInstructionsView(SHCCustomFont.fromString("sanspro_lightitalic", getContext()));
        // Set here as well so that the refresh path, which cleared it in reloadDocuments, can
        // reach Complete again.
        docsReceived = true;
        validatePage();
    }

    /**
     * Launch activity to sign document selected
     */
    private void openSelectedDocument() {
        // Reads the manager's array rather than mDocuments, so the tapped position must match that
        // array's order; documents passed to setupLayout need the same order.
        OrionESignatureDocument selectedDocument =
                DocumentsManager.getInstance().getDocumentsForECheckin()[mSelectedDocumentIndex];

        Intent intent = new Intent(getContext(), ESignDocumentActivity.class);
        // ESignDocumentActivity receives only the document id, under the key doc_id; the result
        // returns to the hosting WorkflowActivity under REQUEST_CODE_SIGN_DOC.
        intent.putExtra("doc_id", selectedDocument.getDocumentId());
        ((WorkflowActivity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_DOC);
    }

    @Override
    public ValidationResult validatePage() {
        // The result never carries errors; the page state set below is the real effect, and the
        // caller gets an empty result either way.
        ValidationResult result = new ValidationResult();

        if (docsReceived && mDocNames.size() == 0) {
            setPageState(PageState.Complete);
        }
        else {
            setPageState(PageState.Incomplete);
        }

        return result;
    }
}
