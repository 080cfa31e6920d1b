/*
 * Holds an insurance plan's name and id, copied as strings from the matching JSON keys during
 * init().
 */
package org.lanvedor.myhealth.model;

public class OrionInsurancePlan extends OrionModel {
    private String id;
    private String name;

    // Must be public
    public OrionInsurancePlan() {
    }

    @Override
    protected void init() {
        this.name = getValue("name");
        this.id = getValue("id");

    }

    public String getName() {
        return name;
    }
    public String getId() { return id; }

}
