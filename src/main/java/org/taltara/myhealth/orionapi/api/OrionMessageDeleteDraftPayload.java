/*
 * Carries one draft id under the generic "payload" key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionMessageDeleteDraftPayload extends OrionRequestPayload{
    //payload - UUID
    public void setDraftPublicId(String draftPublicId){
        payload_keyvalues.put("payload",draftPublicId);
    }
}
