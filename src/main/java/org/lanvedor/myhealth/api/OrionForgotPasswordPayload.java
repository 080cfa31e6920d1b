/*
 * Collects user name, email, zip and date of birth under fixed keys in the inherited map that
 * getJson serializes; calling a setter again overwrites its key.
 */
package org.lanvedor.myhealth.api;

class OrionForgotPasswordPayload extends OrionRequestPayload {

    public void setName(String name) {
        payload_keyvalues.put("userName", name);
    }

    public void setEmail(String email) {
        payload_keyvalues.put("email", email);
    }

    public void setZip(String zip) {
        payload_keyvalues.put("zip", zip);
    }
    public void setDateOfBirth(String dateOfBirth) {
        payload_keyvalues.put("dateOfBirth", dateOfBirth);
    }

}
