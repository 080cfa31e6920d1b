/*
 * Collects the values for fetching one document by token: the token, date of birth and zip code,
 * plus a document id and csn. The date of birth goes under the short key "dob" and the zip under
 * "zipCode".
 */
package org.taltara.myhealth.orionapi.api;

class OrionGetSingleDocumentFromTokenPayload extends OrionRequestPayload {

     public void setToken(String v_token)
     {
         payload_keyvalues.put("token", v_token);
     }
     public void setDateOfBirth(String v_dob)
     {
         payload_keyvalues.put("dob", v_dob);
     }
     public void setZipcode(String v_zipCode)
     {
         payload_keyvalues.put("zipCode", v_zipCode);
     }
     public void setDocumentId(String v_documentId)
     {
         payload_keyvalues.put("documentId", v_documentId);
     }
     public void setCSN(String v_csn)
     {
         payload_keyvalues.put("csn", v_csn);
     }

}
