/*
 * Shows a list of e-signature documents and opens a signing screen for the one the user taps. The
 * arguments choose one of three sources: a token with environment, date of birth and zip code; a
 * surgery admission CSN; or, when neither is given, the current user's documents. The matching
 * DocumentsViewModel getter returns the LiveData the observer watches, and the observer switches
 * the screen between the list and an error text. A tap reads the document from the
 * DocumentsManager singleton by adapter position. When a screen returns SIGN_DOC_RESULT 1, the
 * fragment clears that cache and asks the view model to reload from the same source, which posts
 * to the same observer.
 */
package org.lanvedor.myhealth.documents;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.Constants;

import java.util.Arrays;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.echeckin.ESignDocumentActivity;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocuments;

public class DocumentsFragment extends MyChartFragment implements DocumentsListAdapter.OnDocumentSelectedListener {

    /**
     * Scoped to this fragment through ViewModelProvider, so it and its LiveData outlive a
     * recreated view.
     */
    private DocumentsViewModel mDocumentsViewmodel;

    private RecyclerView mDocumentsRecyclerView;
    private DocumentsListAdapter mDocumentsAdapter;
    private TextView mErrorTextView;

    /**
     * Set only when the arguments contain PRELOGIN_QNR_TOKEN_KEY. A non-empty value selects the
     * token source for loading and the pre-login signing screen on tap.
     */
    private String mToken;
    private String mEnv;
    private String mDob;
    private String mZipCode;
    private String mPreferredName;
    /**
     * Read only when there is no token key and FutureSurgeryDocuments is present. It selects the
     * surgery source only while mToken is empty.
     */
    private String mSurgeryAdmissionCsn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDocumentsViewmodel = new ViewModelProvider(this).get(DocumentsViewModel.class);

        // Logged in onCreate, not in onCreateView, so a view recreated from the back stack on the
        // same fragment instance does not log again.
        logDocumentsTappedEvent();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.documents_fragment, container, false);

        mDocumentsRecyclerView = fragmentView.findViewById(R.id.documents_recyclerview);
        mErrorTextView = fragmentView.findViewById(R.id.error_textview);

        mDocumentsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mDocumentsAdapter = new DocumentsListAdapter(requireContext(), this);
        mDocumentsRecyclerView.setAdapter(mDocumentsAdapter);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the observer dismisses the spinner, so it stays up until the first value arrives.
        showSpinner();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // The token key takes precedence: when it is present the CSN is never read, even if
            // FutureSurgeryDocuments is also set.
            if (bundle.containsKey("PRELOGIN_QNR_TOKEN_KEY")) {
                mEnv = bundle.getString("PRELOGIN_QNR_ENVIRONMENT_KEY");
                mToken = bundle.getString("PRELOGIN_QNR_TOKEN_KEY");
                mDob = bundle.getString("dob");
                mZipCode = bundle.getString("zipCode");
                mPreferredName = bundle.getString("preferredName");
            } else {
                if (bundle.containsKey("FutureSurgeryDocuments")) {
                    mSurgeryAdmissionCsn = bundle.getString("CSN");
                }
            }
        }

        Observer<OrionESignatureDocuments> observer = new Observer<OrionESignatureDocuments>() {
            @Override
            public void onChanged(OrionESignatureDocuments orionESignatureDocuments) {
                // The view model posts null after a connection error. In that case the error text
                // is shown with whatever text it already holds.
                if (orionESignatureDocuments != null) {
                    // A null array and an empty array both lead to the no-documents message. For
                    // example, a response with zero documents hides the list and shows that
                    // message.
                    if (orionESignatureDocuments.getDocuments() != null && orionESignatureDocuments.getDocuments().length != 0) {
                        mDocumentsRecyclerView.setVisibility(View.VISIBLE);
                        mErrorTextView.setVisibility(View.GONE);
                        // The array is wrapped as a List because ListAdapter diffs lists, not
                        // arrays.
                        mDocumentsAdapter.submitList(Arrays.asList(orionESignatureDocuments.getDocuments()));
                    } else {
                        mDocumentsRecyclerView.setVisibility(View.GONE);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(getString(R.string.no_documents_message));
                    }
                } else {
                    mDocumentsRecyclerView.setVisibility(View.GONE);
                    mErrorTextView.setVisibility(View.VISIBLE);
                }

                dismissSpinner();
            }
        };

        // The precedence here matches onActivityResult: token, then CSN, then the signed-in user.
        // Each getter starts a load only when it creates the LiveData, so a recreated view simply
        // re-observes the value that is already held.
        if (!TextUtils.isEmpty(mToken)) {
            mDocumentsViewmodel.getDocumentsFromToken(mEnv, mToken, mDob, mZipCode).observe(getViewLifecycleOwner(), observer);
        } else if (!TextUtils.isEmpty(mSurgeryAdmissionCsn)) {
            mDocumentsViewmodel.getDocumentsForFutureSurgery(mSurgeryAdmissionCsn).observe(getViewLifecycleOwner(), observer);
        } else {
            mDocumentsViewmodel.getDocuments().observe(getViewLifecycleOwner(), observer);
        }
    }

    @Override
    public void onDocumentSelected(int position) {
        // The position indexes the DocumentsManager array, not the adapter's list, so the two must
        // keep the same order. The view model stores into that cache the same array it posts.
        OrionESignatureDocument document = DocumentsManager.getInstance().getDocuments()[position];

        // A document with an ID and no token opens the signed-in signing screen. With no token and
        // an empty ID, an error dialog is shown. With a token, the pre-login screen opens whether
        // or not the ID is empty.
        if (!TextUtils.isEmpty(document.getDocumentId()) && TextUtils.isEmpty(mToken)) {

            Intent esignIntent = new Intent(requireContext(), ESignDocumentActivity.class);
            esignIntent.putExtra("doc_id", document.getDocumentId());
            esignIntent.putExtra("fromActivity", "DocumentsFragment");
            esignIntent.putExtra("doc_status", document.isSigned());
            startActivityForResult(esignIntent, Constants.REQUEST_CODE_SIGN_DOC);

        } else {
            // This branch is reached without a token only when the document ID is empty, so the
            // dialog reports an invalid document.
            if (TextUtils.isEmpty(mToken)) {
                ((MyChartActivity) requireActivity()).displayErrorMessage(getString(R.string.document_invalid_message), getString(R.string.dialog_title_we_are_sorry), false);
                return;
            }

            // The extras use the same keys that ESignDocumentFragment reads from its arguments.
            Intent esignIntent = new Intent(requireContext(), PreLoginESignDocumentActivity.class);
            esignIntent.putExtra("doc_id", document.getDocumentId());
            esignIntent.putExtra("env", mEnv);
            esignIntent.putExtra("PRELOGIN_QNR_TOKEN_KEY", mToken);
            esignIntent.putExtra("csn", document.getCsn());
            esignIntent.putExtra("dob", mDob);
            esignIntent.putExtra("zipCode", mZipCode);
            esignIntent.putExtra("preferredName", mPreferredName);
            esignIntent.putExtra("fromActivity", "DocumentsFragment");
            startActivityForResult(esignIntent, Constants.REQUEST_CODE_SIGN_DOC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing intent, or a SIGN_DOC_RESULT other than 1 (including the default 0 when the
        // extra is absent), leaves the list unchanged.
        if (requestCode == Constants.REQUEST_CODE_SIGN_DOC && data != null) {

            int docSaveStatus = data.getIntExtra("SIGN_DOC_RESULT", 0);
            if (docSaveStatus == 1) {
                showSpinner();
                // Clearing the cache first matters for the token source. loadDocumentsFromToken
                // reposts a non-null cached array without a request, so without this the signed
                // state would not be fetched again.
                DocumentsManager.getInstance().setDocuments(null);

                if (!TextUtils.isEmpty(mToken)) {
                    // The load methods post to the LiveData already observed in onViewCreated, so
                    // no second observer is added.
                    mDocumentsViewmodel.loadDocumentsFromToken(mEnv, mToken, mDob, mZipCode);
                } else if (!TextUtils.isEmpty(mSurgeryAdmissionCsn)) {
                    mDocumentsViewmodel.loadDocumentsForFutureSurgery(mSurgeryAdmissionCsn);
                } else {
                    mDocumentsViewmodel.loadDocuments();
                }

            }
        }
    }

    /**
     * Builds the analytics payload. A CSN is added only outside OUT_PATIENT mode, and only when it
     * is non-empty.
     */
    private void logDocumentsTappedEvent() {
        HashMap<String, Object> eventInfo = new HashMap<>();

        eventInfo.put("event", "Documents Tapped");
        // This screen always reports isEcheckin as false.
        eventInfo.put("isEcheckin", false);
        eventInfo.put("mode", SHCMiscUtilities.getAppModeString(SHCApplication.getShared().getCurrentAppMode()));
        if (SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
            String csn = SHCApplication.getShared().getCurrentAdmittedCsn();
            if (!TextUtils.isEmpty(csn)) {
                eventInfo.put("csn", csn);
            }
        }
        OrionApi.logEvent(OrionLogEventType.ECONSENT_FORMS, eventInfo, null);
    }
}
