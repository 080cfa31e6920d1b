/*
 * Holds a proxy subject's patient part: init builds the patientId key as an OrionId and the person
 * key as an OrionPerson, each through getOrionModel.
 */
package org.taltara.myhealth.orionapi.model;

public class OrionProxyPatient extends OrionModel {
    private OrionId patientId;
    private OrionPerson person;

    public OrionId getPatientId() {
        return patientId;
    }

    public OrionPerson getPerson() {
        return person;
    }

    @Override
    protected void init() {
        this.patientId = getOrionModel(OrionId.class, "patientId");
        this.person = getOrionModel(OrionPerson.class, "person");
    }
}
