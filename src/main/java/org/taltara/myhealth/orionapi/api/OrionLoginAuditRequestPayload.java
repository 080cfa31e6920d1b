/*
 * Builds the login audit request from the app version, OS version, build, user id and a
 * notification flag, starting from fixed "deviceId" and "platform" entries.
 */
package org.taltara.myhealth.orionapi.api;

class OrionLoginAuditRequestPayload extends OrionRequestPayload {

    OrionLoginAuditRequestPayload() {
        // Cleared first so the payload starts with just these two defaults: deviceId is the
        // literal "Device" and platform is "Android", and no setter here replaces them.
        payload_keyvalues.clear();
        payload_keyvalues.put("deviceId", "Device");
        payload_keyvalues.put("platform", "Android");
    }

    public void setAppVersion(String v_appVersion)
    {
        payload_keyvalues.put("appVersion", v_appVersion);
    }

    public void setOsVersion(String v_osVersion)
    {
        payload_keyvalues.put("osVersion", v_osVersion);
    }

    public void setAppBuild(String v_appBuild)
    {
        payload_keyvalues.put("appBuild", v_appBuild);
    }

    /**
     * Writes the key "userId", not a name key.
     */
    public void setName(String v_userId)
    {
        payload_keyvalues.put("userId", v_userId);
    }

    public void setAppNotificationEnabled(boolean v_appNotificationEnabled) { payload_keyvalues.put("appNotificationEnabled", v_appNotificationEnabled); }
}
