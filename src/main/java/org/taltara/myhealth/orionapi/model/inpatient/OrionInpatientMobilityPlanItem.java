/*
 * Holds one entry of a mobility plan: an icon name and a description, read from JSON in init() and
 * exposed as plain strings.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientMobilityPlanItem extends OrionModelExtended {

    private String            icon;
    private String            description;

    @Override
    protected void init() {

        icon        = (String) getValue("icon", String.class);
        description = (String) getValue("description", String.class);
    }

    public String getDescription () { return description; }
    public String getIcon () { return icon; }

}
