/*
 * Wraps the immunization summary response: init parses the array under the lower-camel key
 * "immunizationList" into OrionImmunization objects, and the getter returns that array as stored.
 */
package org.taltara.myhealth.orionapi.model.immunizations;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionImmunizationsList extends OrionModelExtended {
    private OrionImmunization[] immunizationList;

    @Override
    protected void init() {
        immunizationList = getOrionModelArray(OrionImmunization.class, "immunizationList");
    }

    public OrionImmunization[] getImmunizationList() {
        return immunizationList;
    }
}
