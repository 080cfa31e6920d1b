/*
 * Describes one document for OrionSaveSignedDocumentsPayload: a key, two CSNs, ids, HTML content,
 * blob locations, a base64 image and a list of signature fields. Each setter writes one key, and
 * setSignatureFieldsMetadata replaces any field list set earlier.
 */
package org.lanvedor.myhealth.api;

import java.util.ArrayList;

class SaveDocumentPayload extends OrionRequestPayload {

    public void setSignatureFieldsMetadata(ArrayList<SignatureFieldPayload> signatureFields) {
        ArrayList<Object> documents = new ArrayList<Object>();



        // Collects each field's map, so the fields become nested JSON objects when the enclosing
        // save payload calls getJson.
        for (SignatureFieldPayload payloadObject:signatureFields) {
            documents.add(payloadObject.payload_keyvalues);
        }
        this.payload_keyvalues.put("signatureFields", documents);


    }

    public void setKey(String key) {
        payload_keyvalues.put("key", key);
    }
    public void setLqfCSN(String lqfCSN) {
        payload_keyvalues.put("lqfCSN", lqfCSN);
    }
    public void setFdtCSN(String fdtCSN) {
        payload_keyvalues.put("fdtCSN", fdtCSN);
    }
    public void setDocumentId(String documentId) {
        payload_keyvalues.put("documentId", documentId);
    }
    public void setDocumentTypeId(String documentTypeId) {
        payload_keyvalues.put("documentTypeId", documentTypeId);
    }

    public void setDocumentHtmlData(String documentHtmlData) {
        payload_keyvalues.put("documentHtmlData", documentHtmlData);
    }

    /**
     * The method and key names differ here: this stores under "blobSaveHtml", and setBlobImageUrl
     * stores under "blobSaveImage".
     */
    public void setBlobHtmlUrl(String blobSaveHtml) {
        payload_keyvalues.put("blobSaveHtml", blobSaveHtml);
    }
    public void setBlobImageUrl(String blobSaveImage) {
        payload_keyvalues.put("blobSaveImage", blobSaveImage);
    }

    /**
     * Stored under "imageBase64Data"; the string goes into the body unchanged.
     */
    public void setImageBlob(String imageBase64Data) {
        payload_keyvalues.put("imageBase64Data", imageBase64Data);
    }

}
