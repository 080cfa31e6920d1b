package org.taltara.myhealth.orionapi.api;

//payload message model for deleting multiple drafts
class OrionMessageDeleteMultipleDraftsPayload extends OrionRequestPayload{
    public void setDraftPublicIdsList(String[] draftPublicIdList){
        // Stores the array itself, so changing it before getJson changes what is sent.
        payload_keyvalues.put("list",draftPublicIdList);
    }
}
