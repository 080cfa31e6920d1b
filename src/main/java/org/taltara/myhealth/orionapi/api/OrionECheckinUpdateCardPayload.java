/*
 * Uploads insurance card images for e-checkin, together with a mode and a payor name. Each card
 * side becomes a map of imageType, taken from the file extension, and imageData.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.HashMap;
import java.util.Map;

import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCard;

class OrionECheckinUpdateCardPayload extends OrionRequestPayload {

    public void setMode(String value)
    {
        payload_keyvalues.put("mode", value);
    }

    public void setPayorName(String value)
    {
        payload_keyvalues.put("payorName", value);
    }

    /**
     * Both sides use the same two-key map layout. imageData is whatever string getImageData
     * returns, with no encoding applied here.
     */
    public void setCardFront(OrionECheckinInsuranceCard insuranceCard){
        Map<String, String> payload_images = new HashMap<>();
        payload_images.put("imageType",insuranceCard.getFileExtension());
        payload_images.put("imageData",insuranceCard.getImageData());
        payload_keyvalues.put("cardFront", payload_images);
    }
    public void setCardBack(OrionECheckinInsuranceCard insuranceCard){
        Map<String, String> payload_images = new HashMap<>();
        payload_images.put("imageType",insuranceCard.getFileExtension());
        payload_images.put("imageData",insuranceCard.getImageData());
        payload_keyvalues.put("cardBack", payload_images);
    }
}
