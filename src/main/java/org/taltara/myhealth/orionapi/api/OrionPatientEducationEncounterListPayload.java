package org.taltara.myhealth.orionapi.api;

//model class for encounter list call for patient education
class OrionPatientEducationEncounterListPayload extends OrionRequestPayload
{
    public void setIsInpatient(boolean isInpatient)
    {
        // Serializes as a JSON boolean, while admissionCsn is passed through as given.
        payload_keyvalues.put("isInpatient", isInpatient);
    }

    public void setAdmissionCsn(String admissionCsn)
    {
        payload_keyvalues.put("admissionCsn", admissionCsn);
    }
}
