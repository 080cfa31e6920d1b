/*
 * Holds one contact method's type and contact info, read in init with an empty string passed to
 * getValue as the default for each key.
 */
package org.taltara.myhealth.orionapi.model.twofactor;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionContactMethod extends OrionModel {

    private String contactInfo;
    private String type;

    @Override
    protected void init() {
        type = getValue("type", "");
        contactInfo = getValue("contactInfo", "");
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public String getType() {
        return type;
    }
}
