/*
 * Describes one signed document for saving: ids, csn values, HTML and image data, signature fields
 * and data fields. Signature fields come in as payloads and are flattened to their maps. Data
 * fields come in as model objects and are each wrapped in a new DataFieldPayload first. The object
 * is then nested, as its map, inside the signed-documents payload.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentDataField;

class SaveDocumentPayload extends OrionRequestPayload {

    public void setCsn(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    /**
     * Stored under "signatureFields", not the parameter name; an empty list gives an empty array.
     */
    public void setSignatureFieldsMetadata(ArrayList<SignatureFieldPayload> signatureFieldsMetadata) {
        ArrayList<HashMap<String, Object>> signaturesPayload = new ArrayList<>();
        for (SignatureFieldPayload signature : signatureFieldsMetadata) {
            signaturesPayload.add(signature.payload_keyvalues);
        }
        payload_keyvalues.put("signatureFields", signaturesPayload);
    }

    /**
     * A fresh DataFieldPayload is built per element, so three data fields give three maps under
     * "dataFields"; a null array throws from the loop.
     */
    public void setDataFields(OrionESigDocumentDataField[] dataField) {
        List<HashMap<String, Object>> dataFieldsPayload = new ArrayList<>();
        for (OrionESigDocumentDataField dataField2 : dataField) {
            DataFieldPayload dataFieldPayload = new DataFieldPayload();
            dataFieldPayload.setDataField(dataField2);
            dataFieldsPayload.add(dataFieldPayload.payload_keyvalues);
        }
        payload_keyvalues.put("dataFields", dataFieldsPayload);
    }

    public void setKey(String key) {
        payload_keyvalues.put("key", key);
    }

    public void setLqfCSN(String lqfCsn) {
        payload_keyvalues.put("lqfCSN", lqfCsn);
    }

    public void setFdtCSN(String fdtCsn) {
        payload_keyvalues.put("fdtCSN", fdtCsn);
    }

    public void setDocumentId(String documentId) {
        payload_keyvalues.put("documentId", documentId);
    }

    public void setDocumentTypeId(String docTypeId) {
        payload_keyvalues.put("documentTypeId", docTypeId);
    }
    public void setDocumentHtmlData(String htmlData) {
        payload_keyvalues.put("documentHtmlData", htmlData);
    }

    /**
     * The URL is stored under "blobSaveHtml", which differs from the setter name.
     */
    public void setBlobHtmlUrl(String blobHtmlUrl) {
        payload_keyvalues.put("blobSaveHtml", blobHtmlUrl);
    }

    /**
     * The URL is stored under "blobSaveImage".
     */
    public void setBlobImageUrl(String blobImageUrl) {
        payload_keyvalues.put("blobSaveImage", blobImageUrl);
    }

    /**
     * Takes image data already Base64-encoded as a string; no encoding happens here.
     */
    public void setImageBlob(String imageBase64Data) {
        payload_keyvalues.put("imageBase64Data", imageBase64Data);
    }
}
