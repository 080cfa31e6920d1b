/*
 * Wraps an address payload's map under the single key "address" for the demographics update
 * request.
 */
package org.lanvedor.myhealth.api;

class OrionEcheckinUpdateDemgraphicsPayload extends OrionRequestPayload {

    public void setAddressPayload(OrionECheckinUpdateDemographicsAddressPayload address) {
        payload_keyvalues.put("address", address.payload_keyvalues);
    }
}
