/*
 * Sent-messages page request; the page id goes under "payload".
 */
package org.taltara.myhealth.orionapi.api;

class OrionSentMessagesPayload extends OrionRequestPayload {

    public void setPageId(String pageId) {
        payload_keyvalues.put("payload", pageId);
    }

}
