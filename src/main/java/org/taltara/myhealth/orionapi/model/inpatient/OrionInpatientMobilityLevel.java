/*
 * Holds one entry of a mobility goal's level list: an icon name, a name and a description, read
 * from JSON in init(). The icon stays a raw string here, and nothing in this class maps it to a
 * drawable.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientMobilityLevel extends OrionModelExtended {

    private String  icon;
    private String  name;
    private String  description;

    @Override
    protected void init() {

        icon        = (String) getValue("icon", String.class);
        name        = (String) getValue("name", String.class);
        description = (String) getValue("description", String.class);
    }

    public String getDescription () { return description; }
    public String getIcon () { return icon; }
    public String getName () { return name; }

}
