/*
 * Maps one proxy record from JSON into typed values. It reads three strings directly with
 * getValue, and builds nested person and patient-id models with getOrionModel. init fills every
 * field, and the getters return what it stored.
 */
package org.lanvedor.myhealth.model;

public class OrionProxy extends OrionModel {
    private OrionId patientId;
    private OrionPerson person;
    private String relationshipId;
    private String mrn;
    private String MyChartId;

    @Override
    protected void init() {
        relationshipId = (String)getValue("relationshipId");
        mrn = (String)getValue("mrn");
        // The JSON key is myChartId in lower camel case, while the field name starts with
        // capitals.
        MyChartId = (String)getValue("myChartId");
        person = getOrionModel(OrionPerson.class,"person");
        patientId = getOrionModel(OrionId.class,"patientId");
    }

    public OrionId getPatientId() {
        return patientId;
    }

    public OrionPerson getPerson() {
        return person;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public String getMRN() {
        return mrn;
    }

    public String getMyChartId() {
        return MyChartId;
    }
}
