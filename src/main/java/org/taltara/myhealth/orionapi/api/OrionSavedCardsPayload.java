/*
 * Request body with a csn and a guarantor id for listing saved cards.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSavedCardsPayload extends OrionRequestPayload {

    public void setCsn(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    public void setGuarantorId(String guarantorId) {
        payload_keyvalues.put("guarantorId", guarantorId);
    }
}
