/*
 * Holds a patient lookup result: the expired and ok flags are kept as boxed Booleans, so their
 * getters can return null, alongside a record type and a nested OrionId.
 */
package org.lanvedor.myhealth.model;

public class OrionPatient extends OrionModel {
    private Boolean expired;
    private Boolean ok;
    private String recordType;
    private OrionId patientId;

    // Must be public
    public OrionPatient() {
    }

    @Override
    protected void init() {
        this.expired = getValue("expired");
        this.ok = getValue("ok");
        this.recordType = getValue("recordType");
        this.patientId = getOrionModel(OrionId.class, "patientId");

    }

    public Boolean getExpired() { return expired; }
    public Boolean getOk() { return ok; }
    public OrionId getPatientId() { return patientId; }

}
