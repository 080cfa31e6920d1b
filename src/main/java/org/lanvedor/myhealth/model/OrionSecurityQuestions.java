/*
 * Reads the securityQuestions JSON array into a String array, which getQuestions returns as
 * stored.
 */
package org.lanvedor.myhealth.model;

public class OrionSecurityQuestions extends OrionModel {
    private String [] questions;

    @Override
    protected void init() {
        questions = getArray(String.class, "securityQuestions");
    }
    public String[] getQuestions() {return questions;}
}
