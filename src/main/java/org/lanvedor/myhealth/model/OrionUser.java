/*
 * Parses a user account record: login and password flags, name, role and status strings, a
 * password-set timestamp, and nested person and profile models. init fills every field in one
 * pass. The accessors return the stored values, and getUser returns this same instance.
 */
package org.lanvedor.myhealth.model;

public class OrionUser extends OrionModel {
    OrionPerson person;
    OrionUserProfile userProfile;
    private Boolean firstTimeLogin;
    private String userStatus;
    private String securityQuestion;
    private String userName;
    private String userRole;
    private Boolean tempPassword;
    private Boolean passwordExpired;
    private Long passwordSetDate;

    @Override
    protected void init() {
        firstTimeLogin = (Boolean)getValue("firstTimeLogin");
        userStatus = (String)getValue("userStatus");
        securityQuestion = (String)getValue("securityQuestion");
        userName = (String)getValue("userName");
        userRole = (String)getValue("userRole");
        tempPassword = (Boolean)getValue("tempPassword");
        passwordExpired = (Boolean)getValue("passwordExpired");
        // The value is cast to Long, so it must arrive as a Long; an Integer value would make the
        // cast throw ClassCastException.
        passwordSetDate = (Long)getValue("passwordSetDate");
        person = getOrionModel(OrionPerson.class, "person");
        userProfile = getOrionModel(OrionUserProfile.class, "userProfile");
    }

    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public String getuserName(){
        return userName;
    }

    public String getuserRole() {
        return userRole;
    }

    /**
     * Each of the three boolean accessors unboxes its stored Boolean, so its key must be present
     * in the parsed JSON.
     */
    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public boolean isTempPassword() {
        return tempPassword;
    }

    public boolean isFirstTimeLogin() {
        return firstTimeLogin;
    }

    public OrionPerson getPersonDetails() {
        return person;
    }

    public OrionUserProfile getUserProfile() { return userProfile; }

    /**
     * Returns the receiver itself rather than a new or copied user.
     */
    public OrionUser getUser () {
        return this;
    }

}
