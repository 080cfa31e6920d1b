/*
 * Fills the inherited payload_keyvalues with the csn, vendor and status entries of a contextual
 * video connection status request.
 */
package org.taltara.myhealth.orionapi.api;

/**
 * Adds keyvalues to the payload object for Orion Api calls
 */

class OrionContextualVideoConnectionStatusPayload extends OrionRequestPayload {

    public void setCSN(String value){
        payload_keyvalues.put("csn", value);
    }
    public void setVendor(String value){
        payload_keyvalues.put("vendor", value);
    }

    public void setStatus(OrionApi.OrionVideoVisitStatus status){
        // A null status is sent as the string "2" rather than left out; otherwise the enum's
        // getValue() is stored.
        payload_keyvalues.put("status", status != null ? status.getValue() : "2");
    }
}
