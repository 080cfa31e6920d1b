/*
 * Top-level list of patient education encounters, read from the singular "encounter" key, together
 * with an alert count.
 */
package org.taltara.myhealth.orionapi.model.patienteducation;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientEducationEncounterList extends OrionModelExtended {
    OrionPatientEducationEncounter[] encounters;
    private int alertCount;

    @Override
    protected void init() {
        this.encounters = this.getOrionModelArray(OrionPatientEducationEncounter.class, "encounter");
        // alertCount is unboxed from an Integer into an int, so a null value throws a
        // NullPointerException.
        this.alertCount = (Integer) this.getValue("alertCount");
    }

    public int getAlertCount() {
        return alertCount;
    }

    public OrionPatientEducationEncounter[] getEncounters() {
        return encounters;
    }
}
