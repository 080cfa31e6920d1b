/*
 * Holds one phone entry from JSON as its number and type strings. It is Serializable and is the
 * element type of the phone array in OrionPatientAddress.
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;

public class OrionPatientPhone extends OrionModel implements Serializable {
    private String phoneNumber;
    private String phoneType;

    @Override
    protected void init() {
        this.phoneNumber = getValue("phoneNumber", "");
        this.phoneType = getValue("phoneType", "");
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }
}
