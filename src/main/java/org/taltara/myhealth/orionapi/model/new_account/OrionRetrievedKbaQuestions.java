/*
 * Holds the knowledge-based questions retrieved for a user, each parsed as a nested
 * OrionKbaQuestion, together with the session id read from the same payload.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionRetrievedKbaQuestions extends OrionModel {
    private OrionKbaQuestion[] kbaQuestions;
    private String sessionId;

    @Override
    protected void init() {
        this.kbaQuestions = getOrionModelArray(OrionKbaQuestion.class, "kbaQuestions");
        this.sessionId = (String)getValue("sessionId");
    }

    public OrionKbaQuestion[] getKbaQuestions() {
        return this.kbaQuestions;
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
