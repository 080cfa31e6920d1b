package org.taltara.myhealth.orionapi.api;

/**
 * Payload that consists of a patient
 *
 */
class OrionLookupPatientPayload extends OrionRequestPayload
{
    /**
     * set patient for the payload
     * @param patient
     */
    public void setPatient(OrionPatientPayload patient)
    {
         // Nests the patient's live map, so later edits to it still appear in the JSON.
         payload_keyvalues.put("patient", patient.payload_keyvalues);
    }
}
