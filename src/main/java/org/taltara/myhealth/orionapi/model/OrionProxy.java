/*
 * Holds one entry of a proxy-subject list: identifiers, the nested patient and security profile,
 * and admission flags. All of these are read from JSON in init and returned by getters.
 * OrionProxySubjects creates these objects from its proxySubjectList array.
 */
package org.taltara.myhealth.orionapi.model;

import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

public class OrionProxy extends OrionModel {
    private String admittedCsn;
    private String MyChartId;
    private String admittedLocation;
    private String mrn;
    private OrionProxyPatient patient;
    private String relationshipId;
    OrionSecurityProfile securityProfile;
    private boolean hospitalAdmitted;
    private boolean emergencyDeptAdmitted;
    private String surgeryAdmissionCsn;
    private boolean hasSurgeryToday;

    public String getAdmittedCsn() {
        return admittedCsn;
    }

    public String getAdmittedLocation() {
        return admittedLocation;
    }

    public String getMRN() {
        return mrn;
    }

    public String getMyChartId() {
        return MyChartId;
    }

    public OrionProxyPatient getPatient() {
        return patient;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public OrionSecurityProfile getSecurityProfile() {
        return securityProfile;
    }

    public String getSurgeryAdmissionCsn() {
        return surgeryAdmissionCsn;
    }

    public boolean isEmergencyDeptAdmitted() {
        return emergencyDeptAdmitted;
    }

    public boolean isHasSurgeryToday() {
        return hasSurgeryToday;
    }

    public boolean isHospitalAdmitted() {
        return hospitalAdmitted;
    }

    @Override
    protected void init() {
        this.relationshipId = getValue("relationshipId");
        this.mrn = getValue("mrn");
        // The value is read from the "myChartId" key, so the field's capital first letter does not
        // decide which key is read.
        this.MyChartId = getValue("myChartId");
        // patient and securityProfile are built as nested models from their JSON objects through
        // getOrionModel.
        this.patient = getOrionModel(OrionProxyPatient.class, "patient");
        this.securityProfile = getOrionModel(OrionSecurityProfile.class, "securityProfile");
        this.hospitalAdmitted = getValue("hospitalAdmitted");
        // The emergencyDeptAdmitted field comes from the "emergencyRoomAdmitted" key, so the field
        // name and key differ and must be matched by hand here.
        this.emergencyDeptAdmitted = getValue("emergencyRoomAdmitted");
        this.admittedLocation = getValue("admittedLocation");
        this.admittedCsn = getValue("admittedCsn");
        // Only these two reads pass a default, "" and false, while the keys above are read with
        // the one-argument getValue.
        this.surgeryAdmissionCsn = getValue("surgeryAdmissionCsn", "");
        this.hasSurgeryToday = getValue("hasSurgeryToday", false);
    }

}
