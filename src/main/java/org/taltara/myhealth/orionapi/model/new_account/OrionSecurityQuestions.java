/*
 * Exposes the security question texts, read as a String array. The field is named questions, but
 * it is filled from the "securityQuestions" key.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSecurityQuestions extends OrionModel {
    private String[] questions;

    @Override
    protected void init() {
        this.questions = getArray(String.class, "securityQuestions");
    }

    public String[] getQuestions() {
        return this.questions;
    }
}
