/*
 * Describes one data field of a signature document: its name, type, smart data element and
 * checkbox value. init reads all four as strings from keys of the same names. A missing key makes
 * that getter return null.
 */
package org.lanvedor.myhealth.model;

public class OrionESigDocumentDataField extends OrionModel {

    private String name;
    private String type;
    private String smartDataElement;
    private String checkboxValue;

    @Override
    protected void init() {
        name = (String) this.getValue("name");
        type = (String) this.getValue("type");
        smartDataElement = (String) this.getValue("smartDataElement");
        checkboxValue = (String) this.getValue("checkboxValue");
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSmartDataElement() {
        return smartDataElement;
    }

    public String getCheckboxValue() {
        return checkboxValue;
    }
}
