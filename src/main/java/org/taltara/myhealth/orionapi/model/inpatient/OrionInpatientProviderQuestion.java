/*
 * Holds one question and the answer given to it. init reads both values as strings into
 * package-visible fields, and the getters return those fields unchanged.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * One "about me" question a care-team member answered on the profile.
 */
public class OrionInpatientProviderQuestion extends OrionModelExtended {
    String question;
    String answer;

    @Override
    protected void init() {
        question = (String) getValue("question", String.class);
        answer = (String) getValue("answer", String.class);
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
