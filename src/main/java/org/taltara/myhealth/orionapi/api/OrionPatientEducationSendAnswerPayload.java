package org.taltara.myhealth.orionapi.api;

//model for sending the answer for Patient Education
class OrionPatientEducationSendAnswerPayload extends OrionRequestPayload
{
    public void setEncounterNumber(String encounterNumber)
    {
        // This is the only field, so the JSON holds just encounterNumber.
        payload_keyvalues.put("encounterNumber", encounterNumber);
    }
}
