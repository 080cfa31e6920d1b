/*
 * Holds a mobility plan: a plan icon name and an array of plan items read from the 'items' key,
 * each one an OrionInpatientMobilityPlanItem.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientMobilityPlan extends OrionModelExtended {

    private String                           icon;
    private OrionInpatientMobilityPlanItem[] items;

    @Override
    protected void init() {

        icon = (String) getValue("icon", String.class);
        items = getOrionModelArray(OrionInpatientMobilityPlanItem.class, "items");
    }

    public String getIcon () { return icon; }
    public OrionInpatientMobilityPlanItem[] getItems () { return items; }

}
