/*
 * Registers a device by name, token and environment; the device token goes under the shorter key
 * "token".
 */
package org.taltara.myhealth.orionapi.api;

class OrionRegisterDeviceRequestPayload extends OrionRequestPayload{
    public void setName(String name){payload_keyvalues.put("name",name);}
    public void setDeviceToken(String deviceToken){payload_keyvalues.put("token",deviceToken);}
    public void setEnvironment(String env){payload_keyvalues.put("environment",env);}
}
