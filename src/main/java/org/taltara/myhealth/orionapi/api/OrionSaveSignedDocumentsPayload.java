/*
 * Request body for saving signed documents: token, date of birth, zip code and csn as plain keys,
 * plus a list of document maps.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;

class OrionSaveSignedDocumentsPayload extends OrionRequestPayload {

    public void setToken(String token) {
        payload_keyvalues.put("token", token);
    }

    public void setDateOfBirth(String dob) {
        payload_keyvalues.put("dob", dob);
    }

    public void setZipcode(String zipCode) {
        payload_keyvalues.put("zipCode", zipCode);
    }

    public void setCSN(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    /**
     * Each document contributes its own key-value map, in list order; an empty list still sends an
     * empty "documents" array.
     */
    public void setDocuments(ArrayList<SaveDocumentPayload> documents) {
        ArrayList<HashMap<String, Object>> documentsPayload = new ArrayList<>();
        for (SaveDocumentPayload document : documents) {
            documentsPayload.add(document.payload_keyvalues);
        }
        payload_keyvalues.put("documents", documentsPayload);
    }

}
