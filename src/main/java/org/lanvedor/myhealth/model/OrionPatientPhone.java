/*
 * Holds one patient phone entry, copying phoneNumber and phoneType as strings from the matching
 * JSON keys.
 */
package org.lanvedor.myhealth.model;

public class OrionPatientPhone extends OrionModel {
    private String phoneNumber;
    private String phoneType;

    // Must be public
    public OrionPatientPhone() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    public String getPhoneType() {
        return phoneType;
    }

    @Override
    protected void init() {
        phoneNumber = getValue("phoneNumber");
        phoneType = getValue("phoneType");
    }

}
