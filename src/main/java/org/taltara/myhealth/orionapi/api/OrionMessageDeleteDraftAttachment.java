/*
 * Identifies one attachment on a draft by two ids, each stored under its own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionMessageDeleteDraftAttachment extends OrionRequestPayload {
    public void setParentMessagePublicId(String parentMessagePublicId){
        // The map key is "messagePublicId", not the parameter's name.
        payload_keyvalues.put("messagePublicId",parentMessagePublicId);
    }
    public void setAttachmentPublicId(String attachmentPublicId){
        payload_keyvalues.put("attachmentPublicId",attachmentPublicId);
    }
}
