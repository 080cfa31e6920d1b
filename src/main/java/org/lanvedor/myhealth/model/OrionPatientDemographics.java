/*
 * Holds patient demographics read from JSON: the name is taken as a plain string from "name", and
 * the "address" object is parsed into an OrionPatientAddress.
 */
package org.lanvedor.myhealth.model;

public class OrionPatientDemographics extends OrionModel {
    private String orionName;
    private OrionPatientAddress orionAddress;
    private String language;
    private String dob;
    private String maritalStatus;
    private String ethnicity;
    private String race;
    private String gender;

    public OrionPatientDemographics() {

    }
    public String getOrionName() {
        return orionName;
    }

    public OrionPatientAddress getOrionAddress() {
        return orionAddress;
    }
    public String getLanguage() {
        return language;
    }
    public String getDob() {
        return dob;
    }
    public String getMaritalStatus() {
        return maritalStatus;
    }
    public String getEthnicity() {
        return ethnicity;
    }
    public String getRace() {
        return race;
    }
    public String getGender() {
        return gender;
    }

    @Override
    protected void init() {
        orionName= getValue("name");
        // Built even when the key is missing, so getOrionAddress then gives an OrionPatientAddress
        // with null strings and empty line, email and phone arrays rather than null.
        orionAddress = getOrionModel(OrionPatientAddress.class, "address");
        language = getValue("language");
        dob=getValue("dob");
        maritalStatus=getValue("maritalStatus");
        ethnicity=getValue("ethnicity");
        gender=getValue("gender");
    }
}
