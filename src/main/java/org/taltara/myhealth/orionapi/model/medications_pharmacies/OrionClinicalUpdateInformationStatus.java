/*
 * Holds a status pair that init reads from the "Title" and "Value" keys, each requested as a
 * String. The two getters return them unchanged.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionClinicalUpdateInformationStatus extends OrionModelExtended implements Serializable {

    private String title;
    private String value;

    @Override
    protected void init() {
        value = (String) getValue("Value", String.class);
        title = (String) getValue("Title", String.class);
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
