/*
 * Carries a signed-in user's account state, which init reads from the model's values: the password
 * flags, status, name, role, security question and the time the password was set. The nested
 * person and profile models are built from the "person" and "userProfile" keys. The profile's
 * display preferences and lockout flag are reached through this object.
 */
package org.taltara.myhealth.orionapi.model.login;

import org.taltara.myhealth.orionapi.model.OrionModel;
import org.taltara.myhealth.orionapi.model.OrionPerson;

public class OrionUser extends OrionModel {
    private Boolean tempPassword, firstTimeLogin, passwordExpired;
    OrionPerson person;
    OrionUserProfile userProfile;
    private String securityQuestion;
    private String userStatus, userName, userRole;
    private Long passwordSetDate;

    @Override
    protected void init() {
        this.firstTimeLogin = (Boolean) getValue("firstTimeLogin");
        this.userStatus = (String) getValue("userStatus");
        this.securityQuestion = (String) getValue("securityQuestion");
        this.userName = (String) getValue("userName");
        this.userRole = (String) getValue("userRole");
        this.tempPassword = (Boolean) getValue("tempPassword");
        this.passwordExpired = (Boolean) getValue("passwordExpired");
        // Read as a Long by a plain cast, so the stored value must already be of that type or the
        // cast throws.
        this.passwordSetDate = (Long) getValue("passwordSetDate");
        this.person = getOrionModel(OrionPerson.class, "person");
        this.userProfile = getOrionModel(OrionUserProfile.class, "userProfile");
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public boolean isTempPassword() {
        return tempPassword;
    }

    public boolean isFirstTimeLogin() {
        return firstTimeLogin;
    }

    public OrionPerson getPersonDetails(){
        return person;
    }

    public String getSecurityQuestion(){
        return securityQuestion;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public OrionUser getUser(){
        return this;
    }

    public OrionUserProfile getUserProfile(){
        return userProfile;
    }

    public String getuserName(){
        return userName;
    }

    public String getuserRole(){
        return userRole;
    }
}
