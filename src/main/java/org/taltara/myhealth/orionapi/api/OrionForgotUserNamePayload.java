/*
 * Gathers first name, last name, zip and date of birth for a forgotten-username request, each
 * under a same-named key and stored as the raw string given, with no format checking.
 */
package org.taltara.myhealth.orionapi.api;

class OrionForgotUserNamePayload extends OrionRequestPayload {

    public void setFirstName(String v_firstName) {
        payload_keyvalues.put("firstName", v_firstName);
    }

    public void setLastName(String v_lastName) {
        payload_keyvalues.put("lastName", v_lastName);
    }

    public void setZip(String v_zip) {
        payload_keyvalues.put("zip", v_zip);
    }

    public void setDateOfBirth(String v_dateOfBirth) {
        payload_keyvalues.put("dateOfBirth", v_dateOfBirth);
    }

}
