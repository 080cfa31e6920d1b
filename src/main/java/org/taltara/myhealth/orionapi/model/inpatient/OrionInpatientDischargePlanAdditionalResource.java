/*
 * Holds one additional discharge resource as a display name and a link string, read from "name"
 * and "url" in init and returned unchanged. Like the plan that contains it, it implements
 * Serializable.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientDischargePlanAdditionalResource extends OrionModelExtended implements Serializable {
    private String name;
    private String url;

    @Override
    protected void init() {
        name = getValue("name", String.class);
        url = getValue("url", String.class);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
