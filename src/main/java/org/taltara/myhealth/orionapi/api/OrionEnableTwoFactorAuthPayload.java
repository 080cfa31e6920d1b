/*
 * Builds the request that turns two-factor authentication on or off, adding a send type string and
 * a target string under same-named keys.
 */
package org.taltara.myhealth.orionapi.api;

class OrionEnableTwoFactorAuthPayload extends OrionRequestPayload {

    public void setEnable(boolean v_enable) {
        payload_keyvalues.put("enable", v_enable);
    }

    public void setSendType(String v_sendType) {
        payload_keyvalues.put("sendType", v_sendType);
    }

    public void setTarget(String v_target) {
        payload_keyvalues.put("target", v_target);
    }

}
