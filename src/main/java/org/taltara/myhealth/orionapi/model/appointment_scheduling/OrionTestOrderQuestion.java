/*
 * Holds one order question with its answer and comment. Each is read in init with "" as the
 * fallback, so the getters return "" rather than null when it applies.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionTestOrderQuestion extends OrionModelExtended implements Serializable {

    private String answer;
    private String comment;
    private String question;

    @Override
    protected void init() {
        question = getValue("question", "");
        answer = getValue("answer", "");
        comment = getValue("comment", "");
    }

    public String getAnswer() {
        return answer;
    }

    public String getComment() {
        return comment;
    }

    public String getQuestion() {
        return question;
    }
}
