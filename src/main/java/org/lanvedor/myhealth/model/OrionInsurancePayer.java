/*
 * Holds an insurance payer's name and id, copied as strings from the matching JSON keys during
 * init().
 */
package org.lanvedor.myhealth.model;

public class OrionInsurancePayer extends OrionModel {
    String id;
    String name;

    // Must be public
    public OrionInsurancePayer(){
    }

    @Override
    protected void init() {
        this.name = getValue("name");
        this.id = getValue("id");
    }

    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }

}
