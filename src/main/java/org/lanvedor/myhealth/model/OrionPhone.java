/*
 * Holds one phone entry, copying phoneType and phoneNumber as strings from the matching JSON keys.
 */
package org.lanvedor.myhealth.model;

public class OrionPhone extends OrionModel {
    private String phoneType;
    private String phoneNumber;

    // Must be public
    public OrionPhone() {
    }

    @Override
    protected void init() {
        this.phoneType = getValue("phoneType");
        this.phoneNumber = getValue("phoneNumber");
    }

    public String getPhoneType() {return phoneType; }
    public String getPhoneNumber() {return phoneNumber; }

}
