/*
 * Collects a user's credential fields (userName, password, security question and answer) plus a
 * nested ticket map. The result is used as an entry inside other payloads, such as the
 * create-patient one.
 */
package org.taltara.myhealth.orionapi.api;

class OrionCredentialPayload extends OrionRequestPayload {
    public void setUserName(String value){
        payload_keyvalues.put("userName", value);
    }
    public void setSecurityQuestion(String value){
        payload_keyvalues.put("securityQuestion", value);
    }
    public void setPassword(String value){
        payload_keyvalues.put("password", value);
    }
    public void setSecurityAnswer(String value){
        payload_keyvalues.put("securityAnswer", value);
    }
    /**
     * The ticket payload's map is stored by reference, not copied.
     */
    public void setTicketPayload(OrionTicketPayload ticketPayload){
        payload_keyvalues.put("ticket", ticketPayload.payload_keyvalues);
    }
}
