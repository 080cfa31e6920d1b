/*
 * Parses a visit questionnaire and normalises two fields as it reads them. A non-numeric index
 * becomes the NOT_SET_FOR_MOBILE marker, and the string notAllowed flag becomes a boolean. The
 * questions array is parsed into OrionVisitQuestion models.
 */
package org.lanvedor.myhealth.model;

public class OrionVisitQuestionnaire extends OrionModel {
    private String questionniareId;
    private String index;
    private String visitTypeId;
    private String message;
    private boolean notAllowed;
    private OrionVisitQuestion[] questions;

    @Override
    protected void init() {
        questionniareId = (String)getValue("questionnaireId");
        index = (String)getValue("index");
        // Null or non-integer text such as "abc" or "2.5" is replaced, so getIndex returns either
        // an integer string or the marker.
        if(!isInteger(index)){
            index = "NOT_SET_FOR_MOBILE";
        }
        visitTypeId = (String)getValue("visitTypeId");
        message = (String)getValue("message");
        String tempVal = (String)getValue("notAllowed");
        // Both "1" and an empty string set notAllowed, while null, "0" or any other text leaves it
        // false.
        if(tempVal!=null && (tempVal.equals("1") || tempVal.isEmpty())){
            notAllowed = true;
        } else{
            notAllowed = false;
        }
        questions = getOrionModelArray(OrionVisitQuestion.class, "questions");
    }

    public String getQuestionniareId() {
        return questionniareId;
    }

    public String getIndex() {
        return index;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNotAllowed() {
        return notAllowed;
    }

    public OrionVisitQuestion[] getQuestions() {
        return questions;
    }

    /**
     * Reports whether input parses as an int; text outside the int range, such as 3000000000, also
     * returns false.
     */
    public boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }
}
