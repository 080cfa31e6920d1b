/*
 * Pharmacy update body: csn, pharmacy id, an integer action code and a select-only flag.
 */
package org.taltara.myhealth.orionapi.api;

class OrionUpdatePharmacyPayload extends OrionRequestPayload {

    public void setCsn(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    /**
     * The key uses "pharmacyID" with capital ID, unlike the setter name.
     */
    public void setPharmacyId(String pharmacyID) {
        payload_keyvalues.put("pharmacyID", pharmacyID);
    }

    /**
     * The setter name differs from the stored key "pharmacyUpdateAction".
     */
    public void setRequestUpdateAction(int pharmacyUpdateAction) {
        payload_keyvalues.put("pharmacyUpdateAction", pharmacyUpdateAction);
    }

    public void setSelectOnly(boolean selectOnly) {
        payload_keyvalues.put("selectOnly", selectOnly);
    }

}
