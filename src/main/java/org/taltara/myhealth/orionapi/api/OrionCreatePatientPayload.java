/*
 * Builds a create-patient request by nesting other payloads' payload_keyvalues maps under person,
 * credential and patientId, next to a createInEpic flag. The nested maps are stored by reference,
 * so later setter calls on a sub-payload also change what this payload holds.
 */
package org.taltara.myhealth.orionapi.api;

class OrionCreatePatientPayload extends OrionRequestPayload {
    public void setPerson(OrionPersonPayload personPayload) {
        payload_keyvalues.put("person", personPayload.payload_keyvalues);
    }
    public void setCredential(OrionCredentialPayload credentialPayload){
        payload_keyvalues.put("credential", credentialPayload.payload_keyvalues);
    }
    public void setCreateInEpic(boolean value){
        payload_keyvalues.put("createInEpic", value);
    }
    public void setPatientId(OrionPatientIdPayload patientIdPayload){
        payload_keyvalues.put("patientId", patientIdPayload.payload_keyvalues);
    }
}
