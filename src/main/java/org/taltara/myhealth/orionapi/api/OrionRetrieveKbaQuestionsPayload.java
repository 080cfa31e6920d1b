/*
 * Request body nesting a person payload's map under "person", plus a cached session id.
 */
package org.taltara.myhealth.orionapi.api;

class OrionRetrieveKbaQuestionsPayload extends OrionRequestPayload {

    public void setPerson(OrionPersonPayload person) {
        payload_keyvalues.put("person", person.payload_keyvalues);
    }

    public void setCachedSessionId(String cachedSessionID) {
        payload_keyvalues.put("cachedSessionId", cachedSessionID);
    }
}
