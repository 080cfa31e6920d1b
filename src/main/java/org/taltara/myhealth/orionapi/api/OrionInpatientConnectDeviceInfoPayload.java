/*
 * Describes a device for inpatient connect: id, manufacturer, model, OS, OS version and alias,
 * each under its own key. OrionInpatientConnectPayload nests this key/value collection under
 * "deviceInfo".
 */
package org.taltara.myhealth.orionapi.api;

class OrionInpatientConnectDeviceInfoPayload extends OrionRequestPayload {

    public void setId(String v_id)
    {
        payload_keyvalues.put("id", v_id);
    }
    /**
     * Written under "manufacturer"; the OS version key further down is the all-lowercase
     * "osversion".
     */
    public void setManifacturer(String v_manifacturer)
    {
        payload_keyvalues.put("manufacturer", v_manifacturer);
    }
    public void setModel(String v_model)
    {
        payload_keyvalues.put("model", v_model);
    }
    public void setOS(String v_os)
    {
        payload_keyvalues.put("os", v_os);
    }
    public void setOSVersion(String v_osversion)
    {
        payload_keyvalues.put("osversion", v_osversion);
    }
    public void setAlias(String v_alias)
    {
        payload_keyvalues.put("alias", v_alias);
    }
}
