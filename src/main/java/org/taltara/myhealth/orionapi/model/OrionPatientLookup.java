/*
 * Holds the result of a patient lookup read from JSON: a found flag and, under the patientId key,
 * the matched patient's id built as an OrionId.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionPatientLookup extends OrionModel {

    private boolean found;

    private OrionId patientId;

    @Override
    protected void init() {
        this.found = getValue("found");
        this.patientId = getOrionModel(OrionId.class, "patientId");
    }

    public OrionId getPatientId() {
        return this.patientId;
    }

    public boolean isFound() {
        return this.found;
    }
}
