/*
 * Sends a beacon id under the key "key".
 */
package org.taltara.myhealth.orionapi.api;

class OrionGetBeaconInfoPayload extends OrionRequestPayload {

    public void setBeaconId(String v_beaconId) {
        // Uppercased with the default locale before storing; a null id throws
        // NullPointerException.
        payload_keyvalues.put("key", v_beaconId.toUpperCase());
    }

}
