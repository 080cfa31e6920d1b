/*
 * Enrollment login-code check carrying just the code.
 */
package org.taltara.myhealth.orionapi.api;

class OrionVerifyEnrollmentLoginCodePayload extends OrionRequestPayload {

    public void setLoginCode(String loginCode) {
        payload_keyvalues.put("loginCode", loginCode);
    }
}
