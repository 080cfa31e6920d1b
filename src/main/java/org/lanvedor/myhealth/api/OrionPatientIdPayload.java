/*
 * Identifies a patient by id and type, stored under the short keys "id" and "type".
 */
package org.lanvedor.myhealth.api;

class OrionPatientIdPayload extends OrionRequestPayload {

    public void setPatientId(String patientId) {
        payload_keyvalues.put("id", patientId);
    }
    public void setPatientType(String patientType) {
        payload_keyvalues.put("type", patientType);
    }

}
