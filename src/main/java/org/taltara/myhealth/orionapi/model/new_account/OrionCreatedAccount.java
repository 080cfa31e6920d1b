/*
 * Holds the outcome of an account-creation call as a patient id plus a set of yes/no flags. Each
 * value is copied once in init from the key of the same name in the model data, and is then only
 * read through getters. The fields are private and have no setters, so only init in this class
 * assigns them.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import org.taltara.myhealth.orionapi.model.OrionId;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionCreatedAccount extends OrionModelExtended {
    private OrionId patientId;
    private boolean creationInEpic;
    private boolean creationOfWebAccount;
    private boolean creationOfSSOAccount;
    private boolean userNameFoundInSSO;
    private boolean userNameFoundInMyHealth;
    private boolean ok;
    private boolean loginMismatch;

    @Override
    protected void init() {
        // The patient id is built as a nested OrionId model from the "patientId" key rather than
        // read as a plain value.
        this.patientId = getOrionModel(OrionId.class, "patientId");
        // Each flag is fetched as a Boolean and unboxed into a primitive field. A null result for
        // any of these keys would throw a NullPointerException here and stop the rest of init.
        this.creationInEpic = (Boolean)getValue("creationInEpic", Boolean.class);
        this.creationOfWebAccount = (Boolean)getValue("creationOfWebAccount", Boolean.class);
        this.creationOfSSOAccount = (Boolean)getValue("creationOfSSOAccount", Boolean.class);
        this.userNameFoundInSSO = (Boolean)getValue("userNameFoundInSSO", Boolean.class);
        this.userNameFoundInMyHealth = (Boolean)getValue("userNameFoundInMyHealth", Boolean.class);
        this.ok = (Boolean)getValue("ok", Boolean.class);
        this.loginMismatch = (Boolean)getValue("loginMismatch", Boolean.class);
    }

    public OrionId getPatientId() {
        return patientId;
    }

    public boolean isCreationInEpic() {
        return creationInEpic;
    }

    public boolean isCreationOfSSOAccount() {
        return creationOfSSOAccount;
    }

    public boolean isCreationOfWebAccount() {
        return creationOfWebAccount;
    }

    public boolean isLoginMismatch() {
        return loginMismatch;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isUserNameFoundInMyHealth() {
        return userNameFoundInMyHealth;
    }

    public boolean isUserNameFoundInSSO() {
        return userNameFoundInSSO;
    }
}
