/*
 * Credentials login body: the constructor seeds "loginType" from a shared static value, and the
 * setters then add user name and password.
 */
package org.lanvedor.myhealth.api;

class OrionLoginRequestPayload extends OrionRequestPayload {
    /**
     * Static and not final, so a reassignment affects every payload constructed afterwards.
     */
    private static String loginType = "credentials";

    OrionLoginRequestPayload () {
        payload_keyvalues.clear();
        payload_keyvalues.put("loginType", loginType);
    }

    public void setUserName(String userName) {
        payload_keyvalues.put("userName", userName);
    }
    public void setPassword(String password) {
        payload_keyvalues.put("password", password);
    }

}
