/*
 * Holds a fall risk assessment: the risk type text from "riskType", the risk chance as an int and
 * the last update time as a long, each read once in init and returned unchanged.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientFallRisk extends OrionModelExtended {
    private String riskType;
    private int riskChance;
    private long lastUpdateTime;

    @Override
    protected void init() {
        riskType = getValue("riskType", String.class);
        riskChance = getValue("riskChance");
        lastUpdateTime = getValue("lastUpdateTime");
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getRiskChance() {
        return riskChance;
    }

    public String getRiskType() {
        return riskType;
    }
}
