/*
 * Verification-code check body pairing a token with the code entered.
 */
package org.taltara.myhealth.orionapi.api;

class OrionValidateVerificationCodePayload extends OrionRequestPayload {

    public void setToken(String token) {
        payload_keyvalues.put("token", token);
    }

    public void setVerificationCode(String verificationCode) {
        payload_keyvalues.put("verificationCode", verificationCode);
    }

}
