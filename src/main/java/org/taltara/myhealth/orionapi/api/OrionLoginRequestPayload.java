/*
 * Builds a credentials login request: the constructor fixes loginType to "credentials", and the
 * setters add user name, password and device id.
 */
package org.taltara.myhealth.orionapi.api;

class OrionLoginRequestPayload extends OrionRequestPayload {

    private static String loginType = "credentials";
    OrionLoginRequestPayload() {
        // Clearing before adding loginType leaves it as the only entry until the setters run; its
        // value comes from a static field shared by all instances.
        payload_keyvalues.clear();
        payload_keyvalues.put("loginType", loginType);
    }

    public void setUserName(String v_username)
    {
        payload_keyvalues.put("userName", v_username);
    }

    public void setPassword(String v_password)
    {
        payload_keyvalues.put("password", v_password);
    }

    public void setDeviceId(String v_deviceId)
    {
        payload_keyvalues.put("deviceId", v_deviceId);
    }

}
