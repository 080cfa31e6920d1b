/*
 * Save-signed-documents body: a "csn" value plus a "documents" list built from each document
 * payload's map.
 */
package org.lanvedor.myhealth.api;

import java.util.ArrayList;

class OrionSaveSignedDocumentsPayload extends OrionRequestPayload {

    public void setCSN(String csn) {
        payload_keyvalues.put("csn", csn);

    }
    public void setDocuments(ArrayList<SaveDocumentPayload> documentPayloads) {
        ArrayList<Object> documents = new ArrayList<Object>();



        // Each entry is the document's map itself, so getJson nests the documents as objects. An
        // empty list sends [], and a null list throws.
        for (SaveDocumentPayload payloadObject:documentPayloads) {
            documents.add(payloadObject.payload_keyvalues);
        }
        this.payload_keyvalues.put("documents", documents);

    }

}
