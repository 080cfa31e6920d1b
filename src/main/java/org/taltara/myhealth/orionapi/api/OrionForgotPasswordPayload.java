/*
 * Gathers identity details for a forgotten-password request. setName stores its value under
 * "userName", so the method name and the key differ. The date of birth and zip are stored as the
 * strings given.
 */
package org.taltara.myhealth.orionapi.api;

class OrionForgotPasswordPayload extends OrionRequestPayload {

    public void setName(String v_userName) {
        payload_keyvalues.put("userName", v_userName);
    }

    public void setEmail(String v_email) {
        payload_keyvalues.put("email", v_email);
    }

    public void setZip(String v_zip) {
        payload_keyvalues.put("zip", v_zip);
    }

    public void setDateOfBirth(String v_dateOfBirth) {
        payload_keyvalues.put("dateOfBirth", v_dateOfBirth);
    }

}
