/*
 * Builds an account-creation payload from a notification email and, as nested entries, the whole
 * key-value maps of a credential payload and a patient-id payload.
 */
package org.lanvedor.myhealth.api;

class OrionAccountCreationPayload extends OrionRequestPayload {

    public void setNotificationEmail(String value) {
        payload_keyvalues.put("notificationEmailAddress", value);
    }
    public void setCredentialPayload(OrionCredentialPayload credentialPayload) {
        payload_keyvalues.put("credential", credentialPayload.payload_keyvalues);
    }

    public void setPatientIdPayload(OrionPatientIdPayload patientIdPayload) {
        payload_keyvalues.put("patientId", patientIdPayload.payload_keyvalues);
    }
}
