/*
 * Holds a name and description, both read as strings in init and returned unchanged by the
 * getters.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientPainScaleItem extends OrionModelExtended {
    String name;
    String description;

    /**
     * Both fields are set only here, so the getters return null until init has run.
     */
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
