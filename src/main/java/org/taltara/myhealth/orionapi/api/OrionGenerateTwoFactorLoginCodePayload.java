/*
 * Names the user and the send type for generating a two-factor login code; both are stored under
 * same-named keys.
 */
package org.taltara.myhealth.orionapi.api;

class OrionGenerateTwoFactorLoginCodePayload extends OrionRequestPayload {

    public void setUserName(String v_userName) {
        payload_keyvalues.put("userName", v_userName);
    }

    public void setSendType(String v_sendType) {
        payload_keyvalues.put("sendType", v_sendType);
    }

}
