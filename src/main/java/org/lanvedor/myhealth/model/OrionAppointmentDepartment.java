/*
 * Holds a department's name, id list, address and location instructions, which init reads from the
 * parsed data. The ids and the address become their own model objects.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointmentDepartment extends OrionModel {
    private String name;
    private OrionId[] orionIds;
    private OrionPatientAddress orionAddress;
    private String[] locationInstructions;

    public String getName() {
        return name;
    }

    public OrionId[] getOrionIds() {
        return orionIds;
    }

    public OrionPatientAddress getOrionAddress() {
        return orionAddress;
    }

    public String[] getLocationInstructions()
    {
        return locationInstructions;
    }

    @Override
    protected void init() {
        name = (String)this.getValue("name");
        orionIds = this.getOrionModelArray(OrionId.class, "ids");
        orionAddress = this.getOrionModel(OrionPatientAddress.class, "address");
        // The instructions are read with getArray and String.class because they are plain strings,
        // not nested models.
        locationInstructions = this.getArray(String.class,"locationInstructions");
    }
}
