/*
 * Holds a csn under "csn" for the insurance payors request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInsurancePayorsPayload extends OrionRequestPayload {

    public void setCsn(String v_csn) {
        payload_keyvalues.put("csn", v_csn);
    }

}
