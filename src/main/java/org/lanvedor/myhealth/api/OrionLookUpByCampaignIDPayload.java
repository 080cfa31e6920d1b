/*
 * Sends the campaign id under the generic key "payload", not "campaignId".
 */
package org.lanvedor.myhealth.api;

class OrionLookUpByCampaignIDPayload extends OrionRequestPayload {

    public void setCampaignId(String campaignId) {
        payload_keyvalues.put("payload", campaignId);
    }

}
