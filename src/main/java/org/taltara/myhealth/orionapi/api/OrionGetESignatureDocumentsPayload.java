/*
 * Sets the filters for fetching e-signature documents: a csn, an eCheck-in flag, whether to leave
 * out document content, and a document id. Keys are lower case or camel case, so setECheckin
 * writes "echeckin".
 */
package org.taltara.myhealth.orionapi.api;

class OrionGetESignatureDocumentsPayload extends OrionRequestPayload {

    public void setCSN(String v_CSN)
    {
        payload_keyvalues.put("csn", v_CSN);
    }
    public void setECheckin(boolean v_Checkin)
    {
        payload_keyvalues.put("echeckin",  v_Checkin);
    }
    public void setExcludeContent(boolean v_ExcludeContent)
    {
        payload_keyvalues.put("excludeContent", v_ExcludeContent);
    }
    public void setDocumentId(String v_DocumentId)
    {
        payload_keyvalues.put("documentId", v_DocumentId);
    }

}
