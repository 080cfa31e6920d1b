/*
 * Holds one category entry of a lookup response: an id, a display name and an abbreviation, each
 * filled by init from the key of the same name and read back through plain getters.
 */
package org.taltara.myhealth.orionapi.model.categories;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionCategory extends OrionModelExtended {

    /**
     * The empty-string starting values last only until init runs; after that, each field holds
     * whatever getValue returned for its key.
     */
    private String id = "";
    private String name = "";
    private String abbreviation = "";

    protected void init() {
        id = getValue("id", String.class);
        name = getValue("name", String.class);
        abbreviation = getValue("abbreviation", String.class);
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
