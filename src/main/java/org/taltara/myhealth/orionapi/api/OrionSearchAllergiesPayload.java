/*
 * Allergy search; the name is sent under the generic "payload" key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSearchAllergiesPayload extends OrionRequestPayload {

    public void setName(String name) {
        payload_keyvalues.put("payload", name);
    }
}
