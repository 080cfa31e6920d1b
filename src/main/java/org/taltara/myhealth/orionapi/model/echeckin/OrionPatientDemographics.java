/*
 * Holds a patient's demographic details: init reads the legal name and address as nested models,
 * scalar strings by key, and several string lists as arrays. Getters return the stored values, but
 * the address and three of the lists substitute an empty object or array when nothing is stored,
 * so their callers need no null check.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionPatientAddress;

public class OrionPatientDemographics extends OrionModelExtended {

    private OrionPatientLegalName legalName;
    private OrionPatientAddress orionAddress;
    private String spokenLanguage;
    private String writtenLanguage;
    private String dob;
    private String maritalStatus;
    private String ethnicity;
    private String[] ethnicBackground;
    private String[] races;

    private String gender;
    private String genderAtBirth;
    private String religion;
    private String preferredName;
    private String legalSex;
    private String pronouns;
    private String[] sexOrientationList;
    private String[] canEditSogiFieldList;
    private String[] pronounsChoiceList;

    @Override
    protected void init() {
        // Both nested models get an explicit null default; getOrionAddress replaces a null address
        // with an empty one, but getLegalName has no such fallback.
        legalName = getOrionModel(OrionPatientLegalName.class, "legalName", null);
        orionAddress = getOrionModel(OrionPatientAddress.class, "address", null);
        // The spoken language comes from the "language" key.
        spokenLanguage = (String) getValue("language", String.class);
        writtenLanguage = (String) getValue("writtenLanguage", String.class);
        dob = (String) getValue("dob", String.class);
        maritalStatus = (String) getValue("maritalStatus", String.class);
        ethnicity = (String) getValue("ethnicity", String.class);
        ethnicBackground = getArray(String.class, "ethnicBackgroundList");
        // Races come from the singular "race" key.
        races = getArray(String.class, "race");
        gender = (String) getValue("gender", String.class);
        genderAtBirth = (String) getValue("genderAtBirth", String.class);
        religion = (String) getValue("religion", String.class);
        // These three pass an empty-string default instead of the String.class type used above.
        preferredName = getValue("preferredName", "");
        legalSex = getValue("legalSex", "");
        pronouns = getValue("pronouns", "");
        sexOrientationList = getArray(String.class, "sexOrientationList");
        canEditSogiFieldList = getArray(String.class, "canEditSogiFieldList");
        pronounsChoiceList = getArray(String.class, "pronounsChoiceList");
    }

    /**
     * Returns a new empty OrionPatientAddress on each call when none is stored, so edits to that
     * object are not kept on this instance.
     */
    public OrionPatientAddress getOrionAddress() {
        if (null != orionAddress)
            return orionAddress;
        else
            return new OrionPatientAddress();
    }

    /**
     * Returned as stored, without the empty-array fallback used by getEthnicBackground, getRaces
     * and getPronounsChoiceList.
     */
    public String[] getCanEditSogiFieldList() {
        return canEditSogiFieldList;
    }

    public String getDob() {
        return dob;
    }

    /**
     * A new zero-length array is returned when no list is stored.
     */
    public String[] getEthnicBackground() {
        if (null != ethnicBackground)
            return ethnicBackground;
        else
            return new String[0];
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public String getGender() {
        return gender;
    }

    public String getGenderAtBirth() {
        return genderAtBirth;
    }

    public OrionPatientLegalName getLegalName() {
        return legalName;
    }

    public String getLegalSex() {
        return legalSex;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getPronouns() {
        return pronouns;
    }

    public String[] getPronounsChoiceList() {
        if (null != pronounsChoiceList)
            return pronounsChoiceList;
        else
            return new String[0];
    }

    public String[] getRaces() {
        if (null != races)
            return races;
        else
            return new String[0];
    }

    public String getReligion() {
        return religion;
    }

    /**
     * Like getCanEditSogiFieldList, this returns the stored array with no empty-array fallback.
     */
    public String[] getSexOrientationList() {
        return sexOrientationList;
    }

    public String getSpokenLanguage() {
        return spokenLanguage;
    }

    public String getWrittenLanguage() {
        return writtenLanguage;
    }

}
