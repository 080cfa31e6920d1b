/*
 * Carries the identifier and URL of a photo resource, both read as strings in init.
 * OrionInpatientProvider builds one of these from its "photoResource" key.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientPhotoResource extends OrionModelExtended {
    String resourceId;
    String resourceUrl;

    @Override
    protected void init() {
        resourceId = (String) getValue("resourceId", String.class);
        resourceUrl = (String) getValue("resourceUrl", String.class);
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
