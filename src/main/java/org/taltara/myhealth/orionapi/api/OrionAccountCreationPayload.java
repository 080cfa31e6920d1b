/*
 * Builds an account-creation body from a notification email plus the maps of a credential payload
 * and a patient id payload, each nested under its own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionAccountCreationPayload extends OrionRequestPayload {
    public void setNotificationEmail(String email) {
        payload_keyvalues.put("notificationEmailAddress", email);
    }

    public void setCredentialPayload(OrionCredentialPayload credential) {
        payload_keyvalues.put("credential", credential.payload_keyvalues);
    }

    public void setPatientIdPayload(OrionPatientIdPayload patientId) {
        payload_keyvalues.put("patientId", patientId.payload_keyvalues);
    }
}
