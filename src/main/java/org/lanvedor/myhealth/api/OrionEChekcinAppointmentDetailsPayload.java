/*
 * Holds an appointment's "id" and "type"; the status and update-status payloads nest this map
 * under "appointmentId".
 */
package org.lanvedor.myhealth.api;

class OrionEChekcinAppointmentDetailsPayload extends OrionRequestPayload {

    public void setAppointmentID(String appointmentId) {
        payload_keyvalues.put("id", appointmentId);
    }

    public void setAppointmentType(String appointmentType) {
        payload_keyvalues.put("type", appointmentType);
    }
}
