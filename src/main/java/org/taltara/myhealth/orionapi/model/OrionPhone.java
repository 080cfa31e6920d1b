/*
 * Holds one phone's type and number, read from the phoneType and phoneNumber JSON keys in init.
 * OrionPerson builds its phone array from these objects.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionPhone extends OrionModel {

    private String phoneType;
    private String phoneNumber;

    @Override
    protected void init() {
        this.phoneType = getValue("phoneType");
        this.phoneNumber = getValue("phoneNumber");
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhoneType() {
        return this.phoneType;
    }


}
