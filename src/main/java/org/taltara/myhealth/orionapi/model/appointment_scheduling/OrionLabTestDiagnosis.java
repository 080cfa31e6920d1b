/*
 * Holds one lab test diagnosis: an ICD code and its description, each read by init() as a String
 * and returned unchanged by the getters.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionLabTestDiagnosis extends OrionModelExtended implements Serializable {

    private String icdCode;
    private String description;

    @Override
    protected void init() {
        icdCode = (String)getValue("icdCode", String.class);
        description = (String)getValue("description", String.class);
    }

    public String getDescription() {
        return description;
    }

    public String getIcdCode() {
        return icdCode;
    }
}
