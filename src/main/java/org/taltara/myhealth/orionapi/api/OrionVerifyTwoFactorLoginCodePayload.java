/*
 * Two-factor login body: user name, login code and device id.
 */
package org.taltara.myhealth.orionapi.api;

class OrionVerifyTwoFactorLoginCodePayload extends OrionRequestPayload {

    public void setUserName(String userName) {
        payload_keyvalues.put("userName", userName);
    }

    public void setLoginCode(String loginCode) {
        payload_keyvalues.put("loginCode", loginCode);
    }

    public void setDeviceId(String deviceId) {
        payload_keyvalues.put("deviceId", deviceId);
    }
}
