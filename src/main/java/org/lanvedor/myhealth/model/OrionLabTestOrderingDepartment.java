/*
 * Holds the department that ordered a lab test: its name and id strings plus an "address" object,
 * parsed with the same OrionPatientAddress model used for patient addresses.
 */
package org.lanvedor.myhealth.model;

public class OrionLabTestOrderingDepartment extends OrionModel {
    private String name;
    private String id;
    private OrionPatientAddress address;

    public OrionLabTestOrderingDepartment() { }

    @Override
    protected void init() {
        this.name = getValue("name");
        this.id = getValue("id");
        this.address = getOrionModel(OrionPatientAddress.class, "address");
    }

    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
    public OrionPatientAddress getAddress() {
        return address;
    }

}
