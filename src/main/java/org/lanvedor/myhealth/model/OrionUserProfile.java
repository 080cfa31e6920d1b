/*
 * Holds a user's display preferences for height, weight and temperature. It also holds the
 * accepted terms version, login and status-change times as strings, and a lockout flag. Every
 * value is read once in init and kept exactly as returned by getValue, with no defaults or
 * conversions.
 */
package org.lanvedor.myhealth.model;

public class OrionUserProfile extends OrionModel {
    private String heightPreference;
    private String weightPreference;
    private String temperaturePreference;
    private String termConditionVersion;
    private String lastLoginDate;
    private String lastStatusChangeTime;
    private Boolean userLockedOut;

    @Override
    protected void init() {
        heightPreference = (String)getValue("heightPreference");
        weightPreference = (String)getValue("weightPreference");
        temperaturePreference = (String)getValue("temperaturePreference");
        termConditionVersion = (String)getValue("termConditionVersion");
        lastLoginDate = (String)getValue("lastLoginDate");
        lastStatusChangeTime = (String)getValue("lastStatusChangeTime");
        userLockedOut = (Boolean)getValue("userLockedOut");
    }
    public String getHeightPreference() { return heightPreference; }
    public String getWeightPreference() { return weightPreference; }
    public String getTemperaturePreference() { return temperaturePreference; }
    public String getTermConditionVersion() { return termConditionVersion; }
    public String getLastLoginDate() { return lastLoginDate; }
    /**
     * Unboxes userLockedOut, so the userLockedOut key must be present for this to return.
     */
    public boolean isUserLockedOut() { return userLockedOut; }
}
