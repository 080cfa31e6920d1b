package org.taltara.myhealth.orionapi.api;

/**
 *
 * Payload that consists of a patient object
 *
 */
class OrionPatientPayload extends OrionRequestPayload
{
    /**
     * set the person for the payload
     * @param person
     */
    public void setPerson(OrionPersonPayload person)
    {
        // Nests the person's live map, so a name or address set on it afterwards still shows up.
        payload_keyvalues.put("person", person.payload_keyvalues);
    }

    public void setMedicalRecordNumber(String MRN)
    {
        payload_keyvalues.put("medicalRecordNumber", MRN);
    }
}
