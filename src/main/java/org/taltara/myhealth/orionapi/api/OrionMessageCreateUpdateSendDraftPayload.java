/*
 * Collects the fields of a message draft into the shared key-value map, one key per setter;
 * calling a setter again replaces its earlier value, and a key never set is absent from the map.
 */
package org.taltara.myhealth.orionapi.api;

class OrionMessageCreateUpdateSendDraftPayload extends OrionRequestPayload{
    //used if recipientID parameter not sent
    public void setRecipientName(String recipientName){payload_keyvalues.put("recipientName",recipientName);}
    public void setRecipientId(String recipientId){payload_keyvalues.put("recipientId",recipientId);}
    public void setTitle(String title){payload_keyvalues.put("title",title);}
    public void setCategoryId(String categoryId){payload_keyvalues.put("categoryId",categoryId);}
    public void setBody(String body){payload_keyvalues.put("body",body);}
    //set to blank string if not editing an existing draft
    public void setPublicId(String publicId){payload_keyvalues.put("publicId",publicId);}
    /**
     * Stored under its own key, apart from publicId, which identifies the draft itself.
     */
    public void setParentMessageId(String parentMessageId){payload_keyvalues.put("parentMessageId",parentMessageId);}
}
