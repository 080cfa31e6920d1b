/*
 * Request body naming an admission csn and a surgery csn, under camel-case keys.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSurgeryAppointmentPayload  extends OrionRequestPayload {
    public void setAdmissionCSN(String admissionCSN) {
        payload_keyvalues.put("admissionCsn", admissionCSN);
    }

    public void setSurgeryCSN(String surgeryCSN) {
        payload_keyvalues.put("surgeryCsn", surgeryCSN);
    }
}
