/*
 * Generic request that carries a single string under "payload".
 */
package org.taltara.myhealth.orionapi.api;

class OrionStringPayload extends OrionRequestPayload {

    public void setPayload(String payload) {
        payload_keyvalues.put("payload", payload);
    }
}
