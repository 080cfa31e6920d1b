package org.taltara.myhealth.orionapi.api;

//Sends the lookup request passing campaign ID 
class OrionLookUpByCampaignIDPayload extends OrionRequestPayload {
    //payload - UUID
    public void setCampaignId(String campaignID){
      // Stored under the generic key payload; calling again replaces the earlier ID.
      payload_keyvalues.put("payload", campaignID);
    }
}
