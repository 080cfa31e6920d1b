/*
 * Nests the device-info payload's key/value collection under "deviceInfo"; a null argument throws
 * NullPointerException when its field is read.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInpatientConnectPayload extends OrionRequestPayload {
    public void setDeviceInfo(OrionInpatientConnectDeviceInfoPayload v_deviceInfo)
    {
        payload_keyvalues.put("deviceInfo", v_deviceInfo.payload_keyvalues);
    }
}
