/*
 * Nests a patient id payload's map under the id key of this request body.
 */
package org.taltara.myhealth.orionapi.api;

class OrionAppointmentStatusIdPayload extends OrionRequestPayload {

    public void setPatientIdPayload(OrionPatientIdPayload patientId) {
        payload_keyvalues.put("id", patientId.payload_keyvalues);
    }
}
