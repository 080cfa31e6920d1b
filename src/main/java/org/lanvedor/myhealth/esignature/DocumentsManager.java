/*
 * Keeps e-signature state for the whole process behind one lazily created instance. That state is
 * the document arrays fetched from the server, a map of documents whose content has been loaded
 * for review, and an address string returned by the server. The fetch methods call OrionApi
 * asynchronously and report through the listener interfaces. The arrays and the address are filled
 * only once a completion handler runs, so callers read them through the getters after
 * onDocumentsReceived. Content loaded by getDocumentWithContent or setDocumentForReview is kept by
 * document id until it is removed, and the save methods send signed HTML back to the server.
 */
package org.lanvedor.myhealth.esignature;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentDataField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocuments;

public class DocumentsManager {
    /**
     * Created by the first getInstance call and shared afterwards; nothing here resets it, so
     * every field keeps its value between screens.
     */
    private static DocumentsManager mInstance = null;

    /**
     * Set only by setDocuments and returned unchanged by getDocuments; it stays null until
     * setDocuments is called.
     */
    private OrionESignatureDocument[] mDocuments;

    /**
     * Filled by getDocumentsForECheckin and null until one of its responses parses.
     */
    private OrionESignatureDocument[] mDocumentsForECheckin;

    /**
     * The visit's documents with their content, as the check-in document list shows them.
     */
    private OrionESignatureDocument[] mAllDocuments = new OrionESignatureDocument[0];

    /**
     * Maps a document id to that document with its loaded content; only getDocumentWithContent and
     * setDocumentForReview add entries.
     */
    private HashMap<String, OrionESignatureDocument> mDocumentsWithContent = new HashMap<>();

    /**
     * Holds the text field of the server's address response. It starts empty and keeps its
     * previous value whenever that lookup fails.
     */
    String mMyIPAddress = "";

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static DocumentsManager getInstance() {
        if (mInstance == null) {
            mInstance = new DocumentsManager();
        }
        return mInstance;
    }

    /**
     * onGetDocumentsFailed receives true only when the connection error reports itself as an API
     * error; a response that cannot be parsed passes false.
     */
    public interface DocumentsReceivedListener {
        void onDocumentsReceived();
        void onGetDocumentsFailed(boolean isApiError);
    }

    public interface DocumentSavedListener {
        void onDocumentSaveSuccess();
        void onDocumentSaveFailed();
    }

    public interface DocumentContentRetrieveListener {
        void onDocumentContentRetrieveSuccess();
        void onDocumentContentRetrieveFailed();
    }

    public void getDocumentsForECheckin(String csn, final DocumentsReceivedListener listener) {
        // Requests documents with both flags true, whereas getDocumentsFromServer passes false as
        // the second flag.
        OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, true, true, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    try {
                        JSONObject esigJsonObj = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                        OrionESignatureDocuments orionESignatureDocuments = new OrionESignatureDocuments();
                        orionESignatureDocuments.setJSONObject(esigJsonObj);

                        // The parsed array replaces the cached one before the listener runs, so
                        // getDocumentsForECheckin already returns it inside onDocumentsReceived.
                        mDocumentsForECheckin = orionESignatureDocuments.getDocuments();
                        // The address is fetched only when at least one document came back. An
                        // empty list reports success at once and leaves mMyIPAddress untouched.
                        if (mDocumentsForECheckin.length > 0) {
                            OrionApi.getIPAddress(null, new OrionCompletionHandler() {
                                @Override
                                public void onOrionCallCompleted(OrionAPIResult result) {
                                    if (result.getConnectionError() == null) {
                                        try {
                                            JSONObject urlJsonObj = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                                            // A failed request or a missing field leaves the
                                            // previous address in place. The listener below still
                                            // gets onDocumentsReceived either way, so an address
                                            // failure never fails the document fetch.
                                            mMyIPAddress = (String)urlJsonObj.get("text");
                                        } catch (JSONException e) {
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onDocumentsReceived();
                                    }
                                }
                            });
                        } else {
                            if (listener != null) {
                                listener.onDocumentsReceived();
                            }
                        }
                    } catch (JSONException e) {
                        //error getting document
                        if (listener != null) {
                            listener.onGetDocumentsFailed(false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onGetDocumentsFailed(result.getConnectionError().isApiError());
                    }
                }
            }
        });
    }

    /**
     * Fetches the visit's documents still to sign, with their content, for the check-in document
     * list; they are read back through getAllDocuments and getDocument.
     */
    public void getDocumentsFromServer(final DocumentsReceivedListener listener, String csn) {
        OrionApi.getDocuments(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, true, false, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                // This method calls the listener with no null check, unlike
                // getDocumentsForECheckin, so callers must pass a listener.
                if (result.getConnectionError() != null) {
                    listener.onGetDocumentsFailed(result.getConnectionError().isApiError());
                    return;
                }
                try {
                    OrionESignatureDocuments documents = new OrionESignatureDocuments();
                    documents.setJSONObject(result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response"));
                    // mAllDocuments is replaced only after a full parse. If parsing fails it keeps
                    // its previous array, which starts out empty.
                    mAllDocuments = documents.getDocuments();
                } catch (JSONException e) {
                    listener.onGetDocumentsFailed(false);
                    return;
                }
                // Here the address is fetched every time, even for an empty document list, and its
                // outcome never changes which listener method is called.
                OrionApi.getIPAddress(null, new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {
                        if (result.getConnectionError() == null) {
                            try {
                                mMyIPAddress = (String) result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response").get("text");
                            } catch (JSONException e) {
                            }
                        }
                        listener.onDocumentsReceived();
                    }
                });
            }
        });
    }

    public OrionESignatureDocument[] getAllDocuments() {
        return mAllDocuments;
    }

    /**
     * The document at index of getAllDocuments, or null when there is none.
     */
    public OrionESignatureDocument getDocument(int index) {
        // The bounds check turns a stale index into null instead of an exception; for example,
        // index 3 with three documents yields null.
        return index >= 0 && index < mAllDocuments.length ? mAllDocuments[index] : null;
    }

    /**
     * Saves the signed HTML of the document at index of getAllDocuments.
     */
    public void saveSignedDocument(final DocumentSavedListener listener, int index, String completedContent, String signatureTimestamp) {
        // An out-of-range index sends a null document to the save call. The listener is called on
        // both outcomes and must not be null.
        OrionApi.saveESignedDocument(getDocument(index), completedContent, signatureTimestamp, null, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    listener.onDocumentSaveSuccess();
                } else {
                    listener.onDocumentSaveFailed();
                }
            }
        });
    }

    public void saveSignedDocument(final DocumentSavedListener listener,
                                   OrionESignatureDocument document,
                                   String completedContent,
                                   String documentId,
                                   OrionESigDocumentDataField[] fields,
                                   String contextName,
                                   String contextId,
                                   String csn,
                                   String lang) {

        OrionCompletionHandler completion = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    if (listener != null) {
                        listener.onDocumentSaveSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onDocumentSaveFailed();
                    }
                }
            }
        };

        // A non-empty contextId selects the token-based save, which also takes contextName, csn
        // and lang. An empty or null contextId uses the plain save, which receives none of those
        // three.
        if (!TextUtils.isEmpty(contextId)) {
            OrionApi.saveDocumentsFromToken(document, completedContent, documentId, fields, contextName, contextId, csn, lang, completion);
        } else {
            OrionApi.saveESignedDocument(document, completedContent, documentId, fields, completion);
        }
    }

    public void setDocumentForReview (OrionESignatureDocument document) {
        // The first document stored under an id is kept, and a later one with the same id does not
        // replace it. getDocumentWithContent, by contrast, overwrites.
        if(mDocumentsWithContent.isEmpty() || !mDocumentsWithContent.containsKey(document.getDocumentId())) {
            mDocumentsWithContent.put(document.getDocumentId(), document);
        }
    }

    public OrionESignatureDocument getDocumentForReview (String documentId) {
        OrionESignatureDocument document = null;
        // An unknown id returns null.
        if (mDocumentsWithContent.containsKey(documentId)) {
            document = mDocumentsWithContent.get(documentId);
        }
        return document;
    }

    public void removeSignedSavedDocument(String documentId) {
        if(mDocumentsWithContent.containsKey(documentId)) {
            mDocumentsWithContent.remove(documentId);
        }
    }

    public boolean hasDocumentWithContent (String documentId) {
        return mDocumentsWithContent.containsKey(documentId);
    }

    public void removeAllSignedSavedDocuments() {
        mDocumentsWithContent.clear();
    }

    /**
     * Fetches the content of one document and, on success, caches it under docID for later
     * getDocumentForReview and hasDocumentWithContent calls.
     */
    public void getDocumentWithContent(final String docID,
                                       String cid,
                                       String ct,
                                       String contextId,
                                       String csn,
                                       String lang,
                                       final DocumentContentRetrieveListener listener) {
        OrionCompletionHandler completion = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                JSONObject esigJsonObj;
                if (result.getConnectionError() == null) {
                    try {
                        esigJsonObj = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");

                        OrionESignatureDocuments orionESignatureDocuments = new OrionESignatureDocuments();
                        orionESignatureDocuments.setJSONObject(esigJsonObj);

                        OrionESignatureDocument[] documents = orionESignatureDocuments.getDocuments();

                        if (documents.length > 0) {
                            // Only the first returned document is considered. It is cached only
                            // when it has combined HTML and SHCMiscUtilities.isDocumentSignable
                            // accepts its signature fields; otherwise the caller sees a failure
                            // and nothing is stored.
                            if (!TextUtils.isEmpty(documents[0].getCombinedHtml()) && SHCMiscUtilities.isDocumentSignable(documents[0].getSignatureFields())) {
                                // The entry is stored under the docID the caller asked for, not
                                // under the id inside the response.
                                mDocumentsWithContent.put(docID, documents[0]);
                                if (listener != null) {
                                    listener.onDocumentContentRetrieveSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onDocumentContentRetrieveFailed();
                                }
                            }
                        } else if (listener != null) {
                            listener.onDocumentContentRetrieveFailed();
                        }
                    } catch (JSONException e) {
                        if (listener != null) {
                            listener.onDocumentContentRetrieveFailed();
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onDocumentContentRetrieveFailed();
                    }
                }
            }
        };
        // A non-empty ct selects the token request, which also uses cid, contextId and csn.
        // Otherwise the document is fetched for the current user's relationship id.
        if (!TextUtils.isEmpty(ct)) {
            OrionApi.getSingleDocumentFromToken(cid, ct, contextId, csn, docID, lang, completion);
        } else {
            OrionApi.getESignatureDocument(SHCMiscUtilities.getCurrentUserRelationshipId(), docID, lang, completion);
        }
    }

    public OrionESignatureDocument[] getDocuments () {
        return mDocuments;
    }

    public OrionESignatureDocument[] getDocumentsForECheckin () {
        return mDocumentsForECheckin;
    }

    public String getMyIPAddress() {
        return mMyIPAddress;
    }

    /**
     * Stores the reference it is given, so getDocuments returns the caller's own array.
     */
    public void setDocuments(OrionESignatureDocument[] documents) {
        mDocuments = documents;
    }

    public void setMyIPAddress(String ipAddr) {
        mMyIPAddress = ipAddr;
    }
}
