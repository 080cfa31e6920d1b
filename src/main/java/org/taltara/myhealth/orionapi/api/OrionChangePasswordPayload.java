/*
 * Builds a password change body holding the old password and the new one under password.
 */
package org.taltara.myhealth.orionapi.api;

class OrionChangePasswordPayload extends OrionRequestPayload {
    public void setOldPassword(String oldPassword) {
        payload_keyvalues.put("oldPassword", oldPassword);
    }

    public void setPassword(String password) {
        payload_keyvalues.put("password", password);
    }
}
