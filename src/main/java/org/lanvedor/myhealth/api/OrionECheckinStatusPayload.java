/*
 * Nests an appointment-details payload's map under the key "appointmentId", so id and type travel
 * together as one object.
 */
package org.lanvedor.myhealth.api;

class OrionECheckinStatusPayload extends OrionRequestPayload {

    public void setAppointmentDetails(OrionEChekcinAppointmentDetailsPayload appointmentDetailsPayload) {
        payload_keyvalues.put("appointmentId", appointmentDetailsPayload.payload_keyvalues);
    }
}
