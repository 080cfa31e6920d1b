/*
 * Reads the lists of allowed answers for demographic fields such as race, ethnicity, languages,
 * religion, gender identity, sexual orientation and legal sex, each from its own JSON key. The
 * getters never return null: a null field is replaced by a new empty array.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Model class to store demographic choices values.
 */

public class OrionDemographicChoices extends OrionModelExtended {
    private String[] ethnicBackgroundChoices;
    private String[] ethnicityChoices;
    private String[] genderIdentityChoices;
    private String[] languageChoices;
    private String[] legalSexChoices;
    private String[] raceChoices;
    private String[] religionChoices;
    private String[] sexOrientationChoices;
    private String[] writtenLanguageChoices;

    @Override
    protected void init() {
        // getArray already returns an empty array for a missing key, so a field is null only if
        // init never ran or the helper returned null.
        raceChoices = getArray(String.class, "raceChoices");
        ethnicityChoices = getArray(String.class, "ethnicityChoices");
        languageChoices = getArray(String.class, "languageChoices");
        writtenLanguageChoices = getArray(String.class, "writtenLanguageChoices");
        ethnicBackgroundChoices = getArray(String.class, "ethnicBackgroundChoices");
        religionChoices = getArray(String.class, "religionChoices");
        genderIdentityChoices = getArray(String.class, "genderIdentityChoices");
        sexOrientationChoices = getArray(String.class, "sexOrientationChoices");
        legalSexChoices = getArray(String.class, "legalSexChoices");
    }

    /**
     * The stored array itself is returned, not a copy, so changes a caller makes to it show up in
     * later calls.
     */
    public String[] getEthnicBackgroundChoices() {
        return (ethnicBackgroundChoices != null) ? ethnicBackgroundChoices : new String[0];
    }

    public String[] getEthnicityChoices() {
        return (ethnicityChoices != null) ? ethnicityChoices : new String[0];
    }

    public String[] getGenderIdentityChoices() {
        return (genderIdentityChoices != null) ? genderIdentityChoices : new String[0];
    }

    public String[] getLegalSexChoices() {
        return (legalSexChoices != null) ? legalSexChoices : new String[0];
    }

    public String[] getRaceChoices() {
        return (raceChoices != null) ? raceChoices :  new String[0];
    }

    public String[] getReligionChoices() {
        return (religionChoices != null) ? religionChoices : new String[0];
    }

    public String[] getSexOrientationChoices() {
        return (sexOrientationChoices != null) ? sexOrientationChoices : new String[0];
    }

    /**
     * The spoken-language list comes from the plain languageChoices key, beside the separate
     * writtenLanguageChoices list.
     */
    public String[] getSpokenLanguageChoices() {
        return (languageChoices != null) ? languageChoices : new String[0];
    }

    public String[] getWrittenLanguageChoices() {
        return (writtenLanguageChoices != null) ? writtenLanguageChoices : new String[0];
    }
}
