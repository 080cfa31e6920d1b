/*
 * Request body carrying only a "csn" value, stored as given.
 */
package org.lanvedor.myhealth.api;

class OrionGetESignatureDocumentsPayload extends OrionRequestPayload {

    public void setCSN(String csn) {
        payload_keyvalues.put("csn", csn);
    }

}
