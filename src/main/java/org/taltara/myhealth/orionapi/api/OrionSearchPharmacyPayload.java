/*
 * Pharmacy search body holding a search string and a zip code.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSearchPharmacyPayload extends OrionRequestPayload {

    public void setSearchString(String searchStr) {
        payload_keyvalues.put("searchStr", searchStr);
    }

    public void setZipcode(String zipCode) {
        payload_keyvalues.put("zipCode", zipCode);
    }
}
