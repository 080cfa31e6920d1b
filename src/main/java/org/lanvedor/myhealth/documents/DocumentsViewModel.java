/*
 * Loads e-signature documents from one of three sources and publishes them through a single
 * MutableLiveData that the fragment observes. Each getter creates that LiveData and starts a load
 * only when none exists yet. The first getter called therefore fixes the source of the initial
 * load, and later getters return the same object. The load methods can be called again to refresh.
 * Results arrive through completionHandler or the token callback, which parse the response, mirror
 * the array into the DocumentsManager singleton and post to the LiveData. The load methods write
 * to the field directly, so one of the getters must have run first.
 */
package org.lanvedor.myhealth.documents;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionResponse;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocuments;

public class DocumentsViewModel extends ViewModel {

    /**
     * Null until the first getter runs. After that it is the only LiveData returned, whichever
     * getter is used.
     */
    private MutableLiveData<OrionESignatureDocuments> mOrionESignatureDocumentsMutableLiveData;

    @NonNull
    public LiveData<OrionESignatureDocuments> getDocuments() {
        if (mOrionESignatureDocumentsMutableLiveData == null) {
            mOrionESignatureDocumentsMutableLiveData = new MutableLiveData<>();
            loadDocuments();
        }
        return mOrionESignatureDocumentsMutableLiveData;
    }

    @NonNull
    public LiveData<OrionESignatureDocuments> getDocumentsFromToken(String env, String token, String dob, String zipCode) {
        if (mOrionESignatureDocumentsMutableLiveData == null) {
            mOrionESignatureDocumentsMutableLiveData = new MutableLiveData<>();
            loadDocumentsFromToken(env, token, dob, zipCode);
        }
        return mOrionESignatureDocumentsMutableLiveData;
    }

    @NonNull
    public LiveData<OrionESignatureDocuments> getDocumentsForFutureSurgery(String csn) {
        if (mOrionESignatureDocumentsMutableLiveData == null) {
            mOrionESignatureDocumentsMutableLiveData = new MutableLiveData<>();
            loadDocumentsForFutureSurgery(csn);
        }
        return mOrionESignatureDocumentsMutableLiveData;
    }

    public void loadDocuments() {
        // OUT_PATIENT mode requests documents with a null CSN. Every other mode needs the current
        // admitted CSN.
        if (SHCApplication.getShared().getCurrentAppMode() == SHCApplication.AppMode.OUT_PATIENT) {
            OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), null, false,
                    true, completionHandler);
        } else {
            String csn = SHCApplication.getShared().getCurrentAdmittedCsn();
            if (!TextUtils.isEmpty(csn)) {
                OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, false,
                        true, completionHandler);
            } else {
                // With no admitted CSN, no request is made. A new OrionESignatureDocuments is
                // posted instead of null, and the cache is cleared.
                mOrionESignatureDocumentsMutableLiveData.setValue(new OrionESignatureDocuments());
                DocumentsManager.getInstance().setDocuments(null);
            }
        }
    }

    /**
     * Uses the shared completionHandler, so it parses results the same way loadDocuments does.
     */
    public void loadDocumentsForFutureSurgery(String csn) {
        OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, false,
                true, completionHandler);
    }

    public void loadDocumentsFromToken(String env, String token, String dob, String zipCode) {
        // A non-null cached array is reposted without a request. The fragment clears the cache
        // before a refresh so that a new request is made.
        if (DocumentsManager.getInstance().getDocuments() != null) {
            OrionESignatureDocuments documents = new OrionESignatureDocuments();
            documents.setDocuments(DocumentsManager.getInstance().getDocuments());
            mOrionESignatureDocumentsMutableLiveData.setValue(documents);
        } else {
            OrionApi.getDocumentsFromToken(env, token, dob, zipCode, result -> {
                // Unlike completionHandler, a connection error here posts a new documents object
                // rather than null, so the fragment takes its non-null branch.
                if (result.getConnectionError() == null) {
                    OrionResponse responseObject = result.responseObject;
                    OrionESignatureDocuments documents = new OrionESignatureDocuments();

                    try {
                        documents.setJSONObject(responseObject.getOrionResponseJSONObject().getJSONObject("response"));
                        // The cache is set before posting, so an observer triggered by setValue
                        // sees the same array in DocumentsManager.
                        DocumentsManager.getInstance().setDocuments(documents.getDocuments());

                        // Notify listeners
                        mOrionESignatureDocumentsMutableLiveData.setValue(documents);
                    } catch (JSONException | NullPointerException e) {
                        // NullPointerException is caught together with JSON errors, which covers a
                        // null response object or body. Either way the cache is cleared and a new
                        // documents object is posted.
                        e.printStackTrace();
                        // Clear out old documents
                        DocumentsManager.getInstance().setDocuments(null);
                        mOrionESignatureDocumentsMutableLiveData.setValue(new OrionESignatureDocuments());
                    }
                } else {
                    // Clear out old documents
                    DocumentsManager.getInstance().setDocuments(null);
                    mOrionESignatureDocumentsMutableLiveData.setValue(new OrionESignatureDocuments());
                }
            });
        }
    }

    /**
     * Shared by loadDocuments and loadDocumentsForFutureSurgery. A connection error posts null,
     * which the fragment shows as the bare error view.
     */
    private final OrionCompletionHandler completionHandler = new OrionCompletionHandler() {
        @Override
        public void onOrionCallCompleted(OrionAPIResult result) {
            if (result.getConnectionError() == null) {
                OrionResponse responseObject = result.responseObject;
                OrionESignatureDocuments documents = new OrionESignatureDocuments();

                try {
                    documents.setJSONObject(responseObject.getOrionResponseJSONObject().getJSONObject("response"));
                    // Fetch the device IP address when there are documents to sign
                    if (documents.getDocuments() != null && documents.getDocuments().length > 0) {
                        OrionApi.getIPAddress(null, result1 -> {
                            if (result1.getConnectionError() == null) {
                                try {
                                    JSONObject jsObj1 = result1.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                                    DocumentsManager.getInstance().setMyIPAddress((String) jsObj1.get("text"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Notify listeners
                    mOrionESignatureDocumentsMutableLiveData.setValue(documents);
                    // Here the LiveData is set before the cache, so an observer that runs
                    // synchronously inside setValue still sees the previous cache. The fragment
                    // reads the cache only on a tap.
                    DocumentsManager.getInstance().setDocuments(documents.getDocuments());
                } catch (JSONException | NullPointerException e) {
                    // On a parse failure, the partly filled documents object is still posted while
                    // the cache is cleared.
                    e.printStackTrace();
                    // Notify listeners
                    mOrionESignatureDocumentsMutableLiveData.setValue(documents);
                    // Clear out old documents
                    DocumentsManager.getInstance().setDocuments(null);
                }
            } else {
                mOrionESignatureDocumentsMutableLiveData.setValue(null);
                // Clear out old documents
                DocumentsManager.getInstance().setDocuments(null);
            }
        }
    };

    @Override
    protected void onCleared() {
        // ViewModel calls this when the owner is finished for good, not on a configuration change,
        // so signed and saved documents are dropped only then.
        super.onCleared();
        // Clear out old documents
        DocumentsManager.getInstance().removeAllSignedSavedDocuments();
    }
}
