/*
 * Sends the message id under the generic key "payload", not "messageId".
 */
package org.lanvedor.myhealth.api;

class OrionSentMessageDetailsPayload extends OrionRequestPayload {

    public void setMessageId(String messageId) {
        payload_keyvalues.put("payload", messageId);
    }

}
