/*
 * Holds one medication search result. The fields start as empty strings, and init overwrites them
 * with the "ID" and "Name" values read as strings. setMedicationName lets a caller replace the
 * name afterwards; the id has no setter, so only init ever changes it.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * One medication found by the medication search; a record made by hand for a name the patient
 * typed has no id.
 */
public class OrionSearchMedicationRecord extends OrionModelExtended {

    private String id = "";
    private String medicationName = "";

    @Override
    protected void init() {
        id = (String) getValue("ID", String.class);
        medicationName = (String) getValue("Name", String.class);
    }

    public String getId() {
        return id;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }
}
