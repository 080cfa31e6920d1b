/*
 * Login audit body that starts with fixed "deviceId" and "platform" values, then adds app version,
 * OS version, build and user.
 */
package org.lanvedor.myhealth.api;

class OrionLoginAuditRequestPayload extends OrionRequestPayload {

    /**
     * Clearing first leaves exactly the two fixed entries in place before any setter runs.
     */
    OrionLoginAuditRequestPayload () {
        payload_keyvalues.clear();
        payload_keyvalues.put("deviceId", "Device");
        payload_keyvalues.put("platform", "Android");
    }
    public void setAppVersion( String appVersion) {
        payload_keyvalues.put("appVersion", appVersion);
    }
    public void setOsVersion( String osVersion) {
        payload_keyvalues.put("osVersion", osVersion);
    }
    public void setAppBuild( String appBuild) {
        payload_keyvalues.put("appBuild", appBuild);
    }

    /**
     * Stored under "userId", whereas the login payload uses "userName".
     */
    public void setName(String userName) {
        payload_keyvalues.put("userId", userName);
    }

}
