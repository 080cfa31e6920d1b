/*
 * Holds a role's name and description, read as strings in init.
 * OrionInpatientProvider.rolesToString joins the names from an array of these.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientProviderRole extends OrionModelExtended {
    String name;
    String description;

    @Override
    protected void init() {
        name = (String) getValue("name", String.class);
        description = (String) getValue("description", String.class);
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
