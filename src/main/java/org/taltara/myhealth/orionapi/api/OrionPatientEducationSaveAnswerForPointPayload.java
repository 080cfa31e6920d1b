/*
 * Gathers the fields for saving one Patient Education answer as plain values in the shared map,
 * one key per setter.
 */
package org.taltara.myhealth.orionapi.api;

import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

//model for save answer for point information in Patient Education
class OrionPatientEducationSaveAnswerForPointPayload extends OrionRequestPayload
{
    public void setEncounterNumber(String encounterNumber)
    {
        payload_keyvalues.put("encounterNumber", encounterNumber);
    }

    public void setProviderId(String providerId)
    {
        payload_keyvalues.put("providerId", providerId);
    }

    public void setKey(String key)
    {
        payload_keyvalues.put("key", key);
    }

    public void setQuestion(String comment)
    {
        // Despite the method name, the value goes under the "comment" key, not a "question" key.
        payload_keyvalues.put("comment", comment);
    }

    public void setResponseCode(PatientEducationEnums.PatientEducationPointResponseCode responseCode)
    {
        // Only the enum's responseCode field is stored, not the enum constant; a null argument
        // throws a NullPointerException here.
        payload_keyvalues.put("responseCode", responseCode.responseCode);
    }

    public void setSendDataToEpic(boolean sendDataToEpic)
    {
        payload_keyvalues.put("sendDataToEpic", sendDataToEpic);
    }

    public void setEncounterDate(String encounterDate)
    {
        payload_keyvalues.put("encounterDate", encounterDate);
    }
}
