/*
 * Wraps appointment details in a status request, nesting the details map under the key
 * appointmentId.
 */
package org.taltara.myhealth.orionapi.api;

class OrionECheckinStatusPayload extends OrionRequestPayload {
    public void setAppointmentDetails(OrionEChekcinAppointmentDetailsPayload appointmentDetailsPayload){
        payload_keyvalues.put("appointmentId",appointmentDetailsPayload.payload_keyvalues);
    }
}
