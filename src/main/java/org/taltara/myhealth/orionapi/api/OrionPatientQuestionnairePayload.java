/*
 * Holds a token, date of birth and ZIP code, each under its own key; the ZIP goes under camel-case
 * "zipCode".
 */
package org.taltara.myhealth.orionapi.api;

class OrionPatientQuestionnairePayload extends OrionRequestPayload {
    public void setToken(String token){
        payload_keyvalues.put("token",token);
    }
    public void setDateOfBirth(String dob){
        payload_keyvalues.put("dob", dob);
    }
    public void setZipcode(String zipcode){
        payload_keyvalues.put("zipCode", zipcode);
    }
}
