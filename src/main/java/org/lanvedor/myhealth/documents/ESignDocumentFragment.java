/*
 * Hosts the document-signing workflow. It reads the document and identity arguments, builds an
 * ESignDocumentFlow from them and starts it once the view exists. When the workflow reports
 * completion, an unsigned page is filled and signed, and a signed but unsaved page is saved.
 * documentSaveCompleted then returns SIGN_DOC_RESULT 1 or 0 to the launching screen, depending on
 * whether the page saved the document, and finishes.
 */
package org.lanvedor.myhealth.documents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import org.lanvedor.myhealth.echeckin.ESignDocumentFlow;
import org.lanvedor.myhealth.echeckin.pages.ESignDocumentPage;
import org.lanvedor.myhealth.workflowframework.WorkflowFragment;

public class ESignDocumentFragment extends WorkflowFragment implements MenuProvider {

    /**
     * Taken from doc_status. A signed document hides the navigation button instead of showing the
     * sign label.
     */
    private Boolean isDocSigned = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are required, and creating the fragment without them fails at once.
        if (arguments == null) {
            throw new IllegalStateException("ESignDocumentFragment is missing necessary arguments");
        } else {
            String docId = arguments.getString("doc_id");
            String env = arguments.getString("env");
            String token = arguments.getString("PRELOGIN_QNR_TOKEN_KEY");
            String csn = arguments.getString("csn");
            String dob = arguments.getString("dob");
            String zipCode = arguments.getString("zipCode");
            String preferredName = arguments.getString("preferredName");
            String fromActivity = arguments.getString("fromActivity");
            // getBoolean returns false when doc_status is absent, so such a document is treated as
            // unsigned.
            isDocSigned = arguments.getBoolean("doc_status");

            mPagesFlow = new ESignDocumentFlow(this, docId, env, token, csn, dob, zipCode, preferredName, fromActivity);
        }
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Returns true for every item, so each selection counts as handled, not only
        // schedule_cancel.
        if (menuItem.getItemId() == R.id.schedule_cancel) {
            requireActivity().finish();
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the menu provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
        // These settings are applied before startFlow, so the first page appears with them already
        // in place.
        setToolbarEnabled(false);
        setHideProgressIndicator(true);
        setBottomButtonEnabled(false);

        if (!isDocSigned) {
            setBottomButtonText(getString(R.string.esign_document_accept_and_sign_button_title));
        } else {
            SetNavigationButtonVisibility(false);
        }

        mPagesFlow.startFlow();
    }

    public void documentSaveCompleted() {
        // Get the current page
        ESignDocumentPage currPage = (ESignDocumentPage) mPagesFlow.getCurrentPage();
        // The cast above requires the flow's current page to be an ESignDocumentPage.
        Intent pageIntent = new Intent();
        if (currPage.isDocSaved()) {
            pageIntent.putExtra("SIGN_DOC_RESULT", 1);
        } else {
            pageIntent.putExtra("SIGN_DOC_RESULT", 0);
        }
        // The result code REQUEST_CODE_SIGN_DOC is not checked by DocumentsFragment. Only
        // SIGN_DOC_RESULT decides whether the list reloads: 1 if the page saved the document,
        // otherwise 0.
        requireActivity().setResult(Constants.REQUEST_CODE_SIGN_DOC, pageIntent);
        finish();
    }

    @Override
    public void workflowIsCompleted() {
        super.workflowIsCompleted();

        // Get the current page
        ESignDocumentPage currPage = (ESignDocumentPage) mPagesFlow.getCurrentPage();
        // Each completion advances one step: fill and sign first, then save on a later completion.
        // A page already signed and saved does nothing.
        if (!currPage.isDocSigned())
            currPage.fillAndSignDocument();
        else if (currPage.isDocSigned() && !currPage.isDocSaved()) {
            currPage.saveDocument();
        }
    }
}
