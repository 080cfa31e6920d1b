/*
 * Records a csn together with two boolean flags that say whether medications and allergies were
 * verified, each under its own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionFilePatientMedAllergyPayload extends OrionRequestPayload {

    public void setCsn(String s_csn) {
        payload_keyvalues.put("csn", s_csn);
    }
    public void setVerifiedMedications(boolean s_verifiedMed) {
        payload_keyvalues.put("verifiedMedications", s_verifiedMed);
    }
    public void setVerifiedAllergies(boolean s_verifiedAllergies) {
        payload_keyvalues.put("verifiedAllergies", s_verifiedAllergies);
    }

}
