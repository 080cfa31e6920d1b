/*
 * Describes one questionnaire field. The type and required flag are fixed in the constructor, and
 * an SHQuestion is attached later through setPresenterData. Text, answer options and id are read
 * from that SHQuestion; before one is attached they fall back to "" or an empty list.
 */
package org.lanvedor.myhealth.workflowframework;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.questionnaires.SHQuestion;

/**
 * Models a question in the questionnaire.
 *
 */
public class WorkflowInputfieldDescriptor {
    QuestionType type;

    boolean isRequired;

    private String userSelection= null;

    private SHQuestion questionModel = null;

    public WorkflowInputfieldDescriptor (QuestionType type, boolean isRequired) {
        this.type = type;
        this.isRequired = isRequired;
    }

    public String getQuestionText() {
        if(questionModel != null) {
            return questionModel.getText();
        }
        return "";
    }

    public List<String> getAnswerOptions() {
        if(questionModel != null) {
            return questionModel.getAnswerOptions();
        }
        // A new list is returned on each call, so changes to it are not kept.
        return new ArrayList<>();
    }

    public String getQuestionId() {
        if(questionModel != null) {
            return questionModel.getQuestionId();
        }
        return "";
    }

    public SHQuestion getQuestionModel() {
        return this.questionModel;
    }

    public QuestionType getQuestionType() {
        return type;
    }

    public String getUserSelection() {
        // Only required fields report a selection; optional fields always return "".
        if(isRequired) {
            return userSelection;
        }
        return "";
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Questionnaire data associated with the question.
     * @param questionModel
     */
    public void setPresenterData(SHQuestion questionModel) {
        this.questionModel= questionModel;
   }

    /**
     * Each constant carries a numeric string code from "1" to "5", which getQuestionType returns.
     */
    public enum QuestionType {
        Unknown("1"),
        Info("2"),
        Phone("3"),
        Accept("4"),
        Multiplechoice("5");

        private String questionType;
        QuestionType(String questionType) {
            this.questionType = questionType;
        }

        public String getQuestionType() {
            return questionType;
        }
    }
}
