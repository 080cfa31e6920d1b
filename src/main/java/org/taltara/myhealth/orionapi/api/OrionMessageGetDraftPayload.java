/*
 * Carries one draft id under the generic "payload" key, like the delete-draft payload.
 */
package org.taltara.myhealth.orionapi.api;

class OrionMessageGetDraftPayload extends OrionRequestPayload {
    //payload - UUID
    public void setDraftPublicId(String publiId){
        payload_keyvalues.put("payload",publiId);
    }
}
