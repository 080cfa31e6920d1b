/*
 * Sends a session id under "sessionId" for the external payment result request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionExternalPaymentResultPayload extends OrionRequestPayload {

    public void setSessionId(String v_sessionId) {
        payload_keyvalues.put("sessionId", v_sessionId);
    }

}
