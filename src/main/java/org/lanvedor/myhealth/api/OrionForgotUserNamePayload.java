/*
 * Collects first name, last name, zip and date of birth under fixed keys for a forgotten-user-name
 * request; the base class getJson turns the map into the body.
 */
package org.lanvedor.myhealth.api;

class OrionForgotUserNamePayload extends OrionRequestPayload {

    public void setFirstName(String firstName) {
        payload_keyvalues.put("firstName", firstName);
    }

    public void setLastName(String lastName) {
        payload_keyvalues.put("lastName", lastName);
    }

    public void setZip(String zip) {
        payload_keyvalues.put("zip", zip);
    }
    public void setDateOfBirth(String dateOfBirth) {
        payload_keyvalues.put("dateOfBirth", dateOfBirth);
    }

}
