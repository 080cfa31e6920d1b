/*
 * Holds a csn value under "csn" for the external payment URL request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionExternalPaymentUrlPayload extends OrionRequestPayload {

    public void setCsn(String v_csn) {
        payload_keyvalues.put("csn", v_csn);
    }

}
