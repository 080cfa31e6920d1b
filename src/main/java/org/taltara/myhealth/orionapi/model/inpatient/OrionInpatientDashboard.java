/*
 * Holds an inpatient dashboard snapshot: a lastUpdated string kept unparsed and the medication
 * array parsed from "medications" into OrionInpatientMedication objects, both returned as stored.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientDashboard extends OrionModelExtended {
    String lastUpdated;
    OrionInpatientMedication[] medications;

    @Override
    protected void init() {
        lastUpdated = getValue("lastUpdated", String.class);
        medications = getOrionModelArray(OrionInpatientMedication.class, "medications");
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public OrionInpatientMedication[] getMedications() {
        return medications;
    }
}
