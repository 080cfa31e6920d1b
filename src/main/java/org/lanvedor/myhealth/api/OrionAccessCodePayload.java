/*
 * Each setter stores its value in the inherited payload map under a fixed field name: date of
 * birth, medical record number or access code.
 */
package org.lanvedor.myhealth.api;

class OrionAccessCodePayload extends OrionRequestPayload {
    public void setDateOfBirth(String value) { payload_keyvalues.put("dateOfBirth", value); }
    public void setMedicalRecordNumber(String value) {
        payload_keyvalues.put("medicalRecordNumber", value);
    }
    public void setAccessCode(String value) {
        payload_keyvalues.put("accessCode", value);
    }

}
