/*
 * Holds a patient record read from JSON: init reads expired, ok and recordType as plain values and
 * builds the nested patientId object as an OrionId through getOrionModel.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionPatient extends OrionModel {

    private Boolean expired;

    private OrionId patientId;

    private String recordType;

    private Boolean ok;

    @Override
    protected void init() {
        this.expired = getValue("expired");
        this.ok = getValue("ok");
        this.recordType = getValue("recordType");
        this.patientId = getOrionModel(OrionId.class, "patientId");
    }

    public Boolean getExpired() {
        return this.expired;
    }

    public Boolean getOk() {
        return this.ok;
    }

    public OrionId getPatientId() {
        return this.patientId;
    }
}
