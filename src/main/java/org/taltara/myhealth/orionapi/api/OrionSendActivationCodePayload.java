/*
 * Activation-code request carrying only a token.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSendActivationCodePayload extends OrionRequestPayload {

    public void setToken(String token) {
        payload_keyvalues.put("token", token);
    }
}
