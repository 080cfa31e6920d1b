/*
 * Lists the e-signature documents for the current check-in appointment and opens each one for
 * signing. onCreate builds the check-in header, disables the Next/Done button and asks
 * DocumentsManager for the documents. The answer comes back through onDocumentsReceived or
 * onGetDocumentsFailed. Tapping a row starts DocumentSignActivity with that document's index. When
 * it returns SIGN_DOC_RESULT 1, onPostResume reloads the list from the server. In this file,
 * Next/Done is enabled only when the server returns no documents.
 */
package org.lanvedor.myhealth.esignature;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.activities.SHCECheckinBaseActivity;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.lanvedor.myhealth.utilities.CheckinEngine;

public class DocumentListActivity extends SHCECheckinBaseActivity implements DocumentsManager.DocumentsReceivedListener {
    View myView;
    int mSelectedDocumentIndex = 0;
    OrionESignatureDocument[] mDocuments;
    ListView mDocumentsView;
    DocumentsListAdapter mAdapter;
    boolean saveDocResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Make sure to call the superclass
        super.onCreate(savedInstanceState);

        myView = View.inflate(this, R.layout.esignature_activity, null);
        setView(myView);

        setupActionBar();

        // Progress shows the current step out of the total steps tracked by the shared
        // CheckinEngine.
        getProgressIndicator(CheckinEngine.getCheckinEngineInstance().getTotalStepsCount(), CheckinEngine.getCheckinEngineInstance().getCurrentStepCount());

        setSHCActionBarTitle("Check In");

        line_one.setText(R.string.shc_echeckinReviewSignDocuments);
        Typeface italicsTypeFace = SHCCustomFont.fromString("sanspro_italic",DocumentListActivity.this);
        line_two.setTypeface(italicsTypeFace);
        line_two.setText("All documents must be signed.");
        frameLayout.setVisibility(View.VISIBLE);
        next_or_done.setEnabled(false);
        next_or_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the signing-documents step lets the engine choose the step that follows
                // signing.
                getECheckInNextStep(CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments);

            }
        });

        mDocumentsView = (ListView)findViewById(R.id.documents_listview);
        mDocumentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows the adapter reports as disabled do nothing when tapped.
                if(mAdapter.isEnabled(position))
                {
                    // The first list row is the header, so shift to the document index
                    mSelectedDocumentIndex = position - 1;
                    openSelectedDocument();
                }
            }
        });

        if(mDocuments == null)
            loadDocuments();
    }

    @Override
    protected boolean shouldShowActionBar()
    {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // REQUEST_CODE_SIGN_DOC is the code openSelectedDocument sends. The result code is not
        // checked, only the SIGN_DOC_RESULT extra, and a missing extra counts as not saved.
        if(requestCode == Constants.REQUEST_CODE_SIGN_DOC)
        {
            // Android calls onActivityResult before the activity resumes, so only a flag is set
            // here and the reload waits for onPostResume.
            if (data!=null) {
                int saveresult = data.getIntExtra("SIGN_DOC_RESULT",0);
                if (saveresult == 1) saveDocResult = true;
            }
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // The flag is cleared before reloading so a later resume, such as returning from the
        // background, does not fetch again.
        if (saveDocResult){
            saveDocResult = false;
            loadDocuments();
        }
    }

    private void loadDocuments()
    {
        // The appointment's CSN, taken from CheckinEngine, tells the server which documents to
        // return.
        String csn = CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN();
        // The loading dialog stays up until one of the two DocumentsManager callbacks dismisses
        // it.
        showLoadingDialog();
        DocumentsManager.getInstance().getDocumentsFromServer(this, csn);
    }

    @Override
    public void onDocumentsReceived()
    {
        dismissDialog();
        OrionESignatureDocument[] allDocuments = DocumentsManager.getInstance().getAllDocuments();
        ArrayList<String> items = new ArrayList<String>();
        // Row 0 is the "Documents" header and row i+1 is allDocuments[i]. For example, tapping row
        // 2 gives index 1, the same index DocumentSignActivity passes to
        // DocumentsManager.getDocument.
        if(allDocuments.length > 0) {
            items.add("Documents");
            for (OrionESignatureDocument doc : allDocuments)
                items.add(doc.getDocumentType());

            mAdapter = new DocumentsListAdapter(this, items);
            mDocumentsView.setAdapter(mAdapter);
        }
        else
        {
            // An empty result leaves nothing to sign, so the list is hidden and Done is enabled.
            next_or_done.setEnabled(true);
            line_one.setText("All documents are up to date at this time. There may be additional documents to sign at the clinic.");
            line_two.setText("Tap Done to complete eCheck-in.");
            mDocumentsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetDocumentsFailed(boolean isApiError)
    {
        dismissDialog();
        displayErrorMessage(getString(R.string.shc_echeckinGenericServerError), "We're sorry", true);
    }

    private void openSelectedDocument()
    {
        Intent intent = new Intent(this, DocumentSignActivity.class);
        // DocumentSignActivity reads DOC_INDEX in onCreate to fetch the same document from
        // DocumentsManager.
        intent.putExtra("DOC_INDEX", mSelectedDocumentIndex);
        startActivityForResult(intent, Constants.REQUEST_CODE_SIGN_DOC);
    }
}
