/*
 * Builds an attachment upload for a draft from a file name, the parent draft id and the file
 * content, which the caller must already have Base64-encoded.
 */
package org.taltara.myhealth.orionapi.api;

class OrionMessageSaveDraftAttachmentPayload extends OrionRequestPayload{
    public void setFilename(String fileName){
        payload_keyvalues.put("fileName", fileName);
    }
    public void setParentMessagePublicId(String publicId){
        payload_keyvalues.put("parentMessagePublicId", publicId);
    }
    public void setData(String base64Encoded){
        payload_keyvalues.put("base64Data",base64Encoded);
    }
}
