/*
 * Holds a user's height, weight and temperature display preferences, along with last-login,
 * terms-version and status-change values, all of which init reads as strings. It also holds a
 * lockout flag read as a Boolean. Each getter returns the value stored when init ran.
 */
package org.taltara.myhealth.orionapi.model.login;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionUserProfile extends OrionModel {

    private String heightPreference, weightPreference, temperaturePreference, lastLoginDate, termConditionVersion, lastStatusChangeTime;
    private Boolean userLockedOut;
    @Override
    protected void init() {
        this.heightPreference = (String) getValue("heightPreference");
        this.weightPreference = (String) getValue("weightPreference");
        this.temperaturePreference = (String) getValue("temperaturePreference");
        this.lastLoginDate = (String) getValue("lastLoginDate");
        this.termConditionVersion = (String) getValue("termConditionVersion");
        this.lastStatusChangeTime = (String) getValue("lastStatusChangeTime");
        this.userLockedOut = (Boolean) getValue("userLockedOut");
    }
    /**
     * Unboxes the stored Boolean into the primitive result.
     */
    public boolean isUserLockedOut(){ return userLockedOut; }

    public String getHeightPreference(){
        return heightPreference;
    }

    public String getLastLoginDate(){
        return lastLoginDate;
    }

    public String getTemperaturePreference() { return temperaturePreference; }

    public String getTermConditionVersion() { return termConditionVersion; }

    public String getWeightPreference() { return weightPreference; }

}
