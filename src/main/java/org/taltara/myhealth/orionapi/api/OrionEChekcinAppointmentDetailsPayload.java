/*
 * Holds an appointment's id and type under the keys id and type, and other payloads nest this map
 * under appointmentId.
 */
package org.taltara.myhealth.orionapi.api;

class OrionEChekcinAppointmentDetailsPayload extends OrionRequestPayload {
    public void setAppointmentID(String value){
        payload_keyvalues.put("id", value);
    }
    public void setAppointmentType(String value){
        payload_keyvalues.put("type", value);
    }
}
