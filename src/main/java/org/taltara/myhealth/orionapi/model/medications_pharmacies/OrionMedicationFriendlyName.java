/*
 * Holds one patient-friendly medication name. init reads its text, caption and caption type as
 * strings from "Text", "Caption" and "CaptionType".
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMedicationFriendlyName extends OrionModelExtended implements Serializable {

    private String text, caption, captionType;

    @Override
    protected void init() {
        text = (String) getValue("Text", String.class);
        caption = (String) getValue("Caption", String.class);
        captionType = (String) getValue("CaptionType", String.class);
    }

    public String getCaption() {
        return caption;
    }

    public String getText() {
        return text;
    }
}
