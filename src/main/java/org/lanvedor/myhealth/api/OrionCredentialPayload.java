/*
 * Collects login and recovery credentials into the inherited payload_keyvalues map under fixed
 * keys such as "userName" and "securityAnswer"; setTicketPayload nests a ticket payload's map
 * under the single key "ticket".
 */
package org.lanvedor.myhealth.api;

class OrionCredentialPayload extends OrionRequestPayload {

    public void setUserName(String userName) {
        payload_keyvalues.put("userName", userName);
    }

    public void setSecurityQuestion(String index){
        payload_keyvalues.put("securityQuestion",index);
    }

    public void setPassword(String password){
        payload_keyvalues.put("password",password);
    }

    public void setSecurityAnswer(String answer){
        payload_keyvalues.put("securityAnswer", answer);
    }

    public void setTicketPayload(OrionTicketPayload orionTicketPayload) {
        payload_keyvalues.put("ticket", orionTicketPayload.payload_keyvalues);
    }
}
