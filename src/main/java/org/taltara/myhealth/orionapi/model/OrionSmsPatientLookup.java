/*
 * Holds an SMS patient-lookup result from JSON: a found flag read with false as the default, the
 * nested mobilePhone built as an OrionPhone, and a token string whose default is null.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionSmsPatientLookup extends OrionModelExtended {
    private boolean found;
    private OrionPhone mobilePhone;
    private String token;

    public OrionPhone getMobilePhone() {
        return mobilePhone;
    }

    public String getToken() {
        return token;
    }

    public boolean isFound() {
        return found;
    }

    @Override
    protected void init() {
        this.found = getValue("found", false);
        this.mobilePhone = getOrionModel(OrionPhone.class, "mobilePhone");
        this.token = getValue("token", (String)null);
    }
}
