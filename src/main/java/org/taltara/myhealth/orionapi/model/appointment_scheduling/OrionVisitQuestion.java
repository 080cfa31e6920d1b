/*
 * Holds one question of a visit questionnaire. init reads its id, text, required flag, allowed
 * responses and notes. It also converts the responseType label into an OrionVisitQuestionType
 * through fromString, which falls back to UNDEFINED.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionVisitQuestion extends OrionModel {
    private String questionId;
    private String question;
    private OrionVisitQuestionType responseType;
    private boolean required;
    private String[] response;
    private String notes;

    @Override
    protected void init() {
        questionId = getValue("questionId");
        question = getValue("question");
        responseType = OrionVisitQuestionType.fromString(getValue("responseType"));
        // Unboxed into a primitive, so the question entry needs a required value.
        required= getValue("required");
        response = getArray(String.class, "response");
        notes = getValue("notes");
    }

    public enum OrionVisitQuestionType {
        BOOLEAN ("Yes/NO"),
        MULTIPLECHOICE("Custom List"),
        CATEGORY_INI("Category - INI"),
        INFO ("Info"),
        PHONE ("Phone"),
        PHONE_NUMBER ("Phone Number"),
        FREE_TEXT ("Free Text"),
        DATE ("Date"),
        TIME ("Time"),
        DATE_TIME ("Date & Time"),
        NUMERIC ("Numeric"),
        TEMPERATURE ("Temperature"),
        HEIGHT ("Height"),
        WEIGHT ("Weight"),
        UNDEFINED ("Undefined");

        /**
         * Display label that fromString compares against the JSON responseType.
         */
        private String text;

        OrionVisitQuestionType(String text) {
            this.text = text;
        }

        /**
         * Walks the constants in declaration order and returns the first whose label matches
         * ignoring case. For example, "yes/no" matches BOOLEAN through its label "Yes/NO", and
         * "date & time" matches DATE_TIME. An unknown label, or null (which equalsIgnoreCase never
         * matches), falls through to UNDEFINED.
         */
        public static OrionVisitQuestionType fromString(String text) {
            for (OrionVisitQuestionType b : OrionVisitQuestionType.values()) {
                if (b.text.equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return UNDEFINED;
        }
    }

    public String getNotes() {
        return notes;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionId() {
        return questionId;
    }

    public boolean getRequired() {
        return required;
    }

    public String[] getResponse() {
        return response;
    }

    public OrionVisitQuestionType getResponseType() {
        return responseType;
    }
}
