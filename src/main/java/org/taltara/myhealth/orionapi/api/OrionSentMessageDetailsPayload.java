/*
 * Message-detail request; the id goes under the "payload" key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSentMessageDetailsPayload extends OrionRequestPayload {

    public void setMessageId(String messageId) {
        payload_keyvalues.put("payload", messageId);
    }
}
