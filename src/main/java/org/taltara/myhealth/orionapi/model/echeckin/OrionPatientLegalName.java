/*
 * Reads a patient's legal name from the model's parsed values. init copies the firstName,
 * middleName and lastName values, each read as a string, into private fields. The getters return
 * those fields as they are; nothing is combined, trimmed or defaulted here, so a caller building a
 * full name must join the parts itself.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * The patient's legal name as kept in the chart; missing parts read as "".
 */
public class OrionPatientLegalName extends OrionModelExtended {

    private String firstName;
    private String middleName;
    private String lastName;

    @Override
    protected void init() {
        firstName = (String) getValue("firstName", String.class);
        middleName = (String) getValue("middleName", String.class);
        lastName = (String) getValue("lastName", String.class);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }
}
