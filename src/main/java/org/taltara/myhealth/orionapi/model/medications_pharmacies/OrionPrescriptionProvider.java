/*
 * Holds a provider's ID and display name, read from the ID and Name keys in init;
 * OrionPrescription reads the name for its approval phrase.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPrescriptionProvider extends OrionModelExtended implements Serializable {
    private String id;
    private String name;

    @Override
    protected void init() {
        id = (String)this.getValue("ID", String.class);
        name = (String)this.getValue("Name", String.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
