/*
 * Device registration body with name, device token and environment. The empty constructor adds no
 * defaults, so only keys whose setters were called are sent.
 */
package org.lanvedor.myhealth.api;

class OrionRegisterDeviceRequestPayload extends OrionRequestPayload {

    OrionRegisterDeviceRequestPayload () {

    }
    public void setName( String name) {
        payload_keyvalues.put("name", name);
    }
    public void setDeviceToken(String token) {
        payload_keyvalues.put("token", token);
    }

    public void setEnvironment( String environment) {
        payload_keyvalues.put("environment", environment);
    }

}
