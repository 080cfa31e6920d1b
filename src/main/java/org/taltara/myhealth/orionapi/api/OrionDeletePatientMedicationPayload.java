/*
 * Identifies a patient medication to delete by name, id and reference id, with a free-text comment
 * and an integer requestUpdateType code.
 */
package org.taltara.myhealth.orionapi.api;

class OrionDeletePatientMedicationPayload extends OrionRequestPayload {
    public void setName(String value){
        payload_keyvalues.put("name", value);
    }
    public void setId(String value){
        payload_keyvalues.put("id", value);
    }
    public void setReferenceId(String value){
        payload_keyvalues.put("referenceId", value);
    }
    public void setComment(String value){
        payload_keyvalues.put("comment", value);
    }
    public void setRequestUpdateType(int value){
        payload_keyvalues.put("requestUpdateType", value);
    }
}
