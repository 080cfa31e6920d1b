/*
 * Extends the base goal with the list of mobility levels and a mobility plan; init() runs the base
 * init() first, so the shared goal fields are filled before these two are read.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

public class OrionInpatientMobilityGoal extends OrionInpatientGoal {

    private OrionInpatientMobilityLevel[]   mobilityLevels;
    private OrionInpatientMobilityPlan      mobilityPlan;

    @Override
    protected void init() {

        super.init();
        mobilityLevels  = getOrionModelArray(OrionInpatientMobilityLevel.class, "mobilityLevels");
        mobilityPlan    = getOrionModel(OrionInpatientMobilityPlan.class, "mobilityPlan");
    }

    public OrionInpatientMobilityLevel[] getMobilityLevels () { return mobilityLevels; }
    public OrionInpatientMobilityPlan getMobilityPlan () { return mobilityPlan; }

}
