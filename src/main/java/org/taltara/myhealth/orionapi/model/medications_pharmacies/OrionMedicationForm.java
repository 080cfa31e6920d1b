/*
 * Holds a medication form as a title and value pair, each read by init as a String from the
 * "Title" and "Value" keys.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMedicationForm extends OrionModelExtended implements Serializable {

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
