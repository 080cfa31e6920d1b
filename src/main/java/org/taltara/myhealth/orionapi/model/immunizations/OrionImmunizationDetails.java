/*
 * Holds the detail view of one immunization: its ID, its name, and the doses nested under
 * "ImmunizationDoses", each parsed as an OrionImmunizationDose. init reads ID and Name with empty
 * strings as the second argument, and getImmunizationDoses returns the stored array reference
 * itself.
 */
package org.taltara.myhealth.orionapi.model.immunizations;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionImmunizationDetails extends OrionModelExtended {
    private String id;
    private String name;
    private OrionImmunizationDose[] immunizationDoses;

    @Override
    protected void init() {
        id = getValue("ID", "");
        name = getValue("Name", "");
        immunizationDoses = getOrionModelArray(OrionImmunizationDose.class, "ImmunizationDoses");
    }

    public String getId() {
        return id;
    }

    public OrionImmunizationDose[] getImmunizationDoses() {
        return immunizationDoses;
    }

    public String getName() {
        return name;
    }
}
