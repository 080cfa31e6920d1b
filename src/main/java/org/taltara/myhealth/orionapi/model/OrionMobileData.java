/*
 * Holds two string values read from JSON, value1 and value2.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Model class for mobile data.
 */
public class OrionMobileData extends OrionModelExtended {

    private String value1;
    private String value2;

    @Override
    protected void init() {
        // A missing or JSON-null key becomes the empty string rather than null.
        value1 = getValue("value1", "");
        value2 = getValue("value2", "");
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }


}
