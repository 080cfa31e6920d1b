/*
 * Holds one inpatient category with title, comment, name and abbreviation strings, each read in
 * init from the key of the same name and returned unchanged by its getter. The fields are
 * package-private, so classes in this package can also read them directly.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientCategory extends OrionModelExtended {
    String title;
    String comment;
    String name;
    String abbr;

    @Override
    protected void init() {
        title = getValue("title", String.class);
        comment = getValue("comment", String.class);
        name = getValue("name", String.class);
        abbr = getValue("abbr", String.class);
    }

    public String getAbbr() {
        return abbr;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
