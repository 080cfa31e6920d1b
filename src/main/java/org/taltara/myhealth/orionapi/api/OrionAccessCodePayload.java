/*
 * Builds a request body from a date of birth, a medical record number and an access code, each
 * stored under its own key in the payload map.
 */
package org.taltara.myhealth.orionapi.api;

class OrionAccessCodePayload extends OrionRequestPayload {
    public void setDateOfBirth(String dateOfBirth) {
        payload_keyvalues.put("dateOfBirth", dateOfBirth);
    }

    public void setMedicalRecordNumber(String mrn) {
        payload_keyvalues.put("medicalRecordNumber", mrn);
    }

    public void setAccessCode(String accessCode) {
        payload_keyvalues.put("accessCode", accessCode);
    }
}
