/*
 * Holds one phone entry as "phoneType" and "phoneNumber" pairs; the address payload collects these
 * into its "phones" list.
 */
package org.lanvedor.myhealth.api;

class OrionECheckinUpdateDemographicsPhonePayload extends OrionRequestPayload {
    public void setPhoneType(String phoneType) {
        payload_keyvalues.put("phoneType", phoneType);
    }
    public void setPhoneNumber(String phoneNumber) {
        payload_keyvalues.put("phoneNumber", phoneNumber);
    }
}
