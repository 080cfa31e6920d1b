/*
 * Builds a body carrying one sessionId to clear a payment session.
 */
package org.taltara.myhealth.orionapi.api;

class OrionClearExternalPaymentSessionPayload extends OrionRequestPayload{

    public void setSessionId(String sessionId){
        payload_keyvalues.put("sessionId", sessionId);
    }
}
