/*
 * Sends the page id under the generic key "payload", not "pageId".
 */
package org.lanvedor.myhealth.api;

class OrionSentMessagesPayload extends OrionRequestPayload {

    public void setPageId(String pageId) {
        payload_keyvalues.put("payload", pageId);
    }

}
