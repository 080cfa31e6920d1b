/*
 * Describes an insurance coverage for e-checkin. It holds payor, plan, group, member and
 * subscriber fields, the coverage id and status, a from date and comments. It also carries
 * references to card images that already have a document id. Each setter writes one entry of the
 * inherited payload_keyvalues; the card setters nest a small map.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class OrionECheckinCoveragePayload extends OrionRequestPayload {

    public void setComments(String value){
        payload_keyvalues.put("comments", value);
    }

    public void setSubscriberFName(String value){
        payload_keyvalues.put("subscriberFName", value);
    }

    public void setPayorId(String value){
        payload_keyvalues.put("payorId", value);
    }

    public void setFromDate(String value){
        payload_keyvalues.put("fromDate", value);
    }

    public void setGroupName(String value){
        payload_keyvalues.put("groupName", value);
    }

    public void setGroupNumber(String value){
        payload_keyvalues.put("groupNumber", value);
    }

    public void setstatus(String value){
        payload_keyvalues.put("status", value);
    }
    public void setcoverageID(String value){
        payload_keyvalues.put("coverageID", value);
    }
    public void setplanName(String value){
        payload_keyvalues.put("planName", value);
    }
    public void setsubscriberLName(String value){
        payload_keyvalues.put("subscriberLName", value);
    }
    public void setmemberId(String value){
        payload_keyvalues.put("memberId", value);
    }
    public void setsubscriberNumber(String value){
        payload_keyvalues.put("subscriberNumber", value);
    }
    public void setpayorName(String value){
        payload_keyvalues.put("payorName", value);
    }
    /**
     * Only the documentId of the card-image JSON is sent, wrapped in its own map. optString
     * returns an empty string when the key is missing, so such a card is sent with an empty id
     * instead of throwing. A null cardImage throws NullPointerException.
     */
    public void setCardFront(JSONObject cardImage){
        Map<String, String> payload_images = new HashMap<>();
        payload_images.put("documentId",cardImage.optString("documentId"));
        payload_keyvalues.put("cardFront", payload_images);
    }
    /**
     * The back side follows exactly the same layout as cardFront, under the key cardBack.
     */
    public void setCardBack(JSONObject cardBackImage){
        Map<String, String> payload_images = new HashMap<>();
        payload_images.put("documentId",cardBackImage.optString("documentId"));
        payload_keyvalues.put("cardBack", payload_images);
    }
}
