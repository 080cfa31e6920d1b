/*
 * Parses one questionnaire question, turning its responseType text into an enum value and its
 * response options into a String array. The required flag stays a raw string.
 */
package org.lanvedor.myhealth.model;

public class OrionVisitQuestion extends OrionModel {
    private String questionId;
    private String question;
    private OrionVisitQuestionType responseType;
    private String required;
    private String[] response;
    private String notes;

    public enum OrionVisitQuestionType
    {
        /**
         * Each constructor argument is the text that fromString compares against the responseType
         * JSON value, not the constant's name.
         */
        BOOLEAN("Yes/NO"),
        MULTIPLECHOICE("Custom List"),
        INFO("Info"),
        PHONE("Phone"),
        UNDEFINED("Undefined");

        private String text;
        OrionVisitQuestionType(String txt){
            this.text = txt;
        }

        /**
         * Compares val with each type's text ignoring case, so "custom list" gives MULTIPLECHOICE.
         * Anything unmatched, including null, gives UNDEFINED rather than an error.
         */
        public static OrionVisitQuestionType fromString(String val) {
            for(OrionVisitQuestionType type : OrionVisitQuestionType.values()) {
                if(type.text.equalsIgnoreCase(val)){
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    @Override
    protected void init() {
        questionId = (String)getValue("questionId");
        question = (String)getValue("question");
        responseType = OrionVisitQuestionType.fromString((String)getValue("responseType"));
        required = (String)getValue("required");
        response = getArray(String.class, "response");
        notes = (String)getValue("notes");
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public OrionVisitQuestionType getResponseType() {
        return responseType;
    }

    public String getRequired() {
        return required;
    }

    public String[] getResponse() {
        return response;
    }

    public String getNotes() {
        return notes;
    }

}
