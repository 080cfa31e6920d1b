/*
 * Holds one discharge plan detail line: display text and an icon link string, read from "text" and
 * "iconUrl" in init and returned unchanged by the getters.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientDischargePlanDetail extends OrionModelExtended implements Serializable {
    private String text;
    private String iconUrl;

    @Override
    protected void init() {
        text = getValue("text", String.class);
        iconUrl = getValue("iconUrl", String.class);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getText() {
        return text;
    }
}
