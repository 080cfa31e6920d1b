package org.lanvedor.myhealth.questionnaires;

import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestion;

/**
 * This class represents a special type of free form input question asking for a date, a time, or both,
 * as given by its question type.
 *
 */
public class SHDateTimeQuestion extends SHQuestion {
    
    /**
     * Sets which fields DateTimeView shows and validates: DATE hides the time field, TIME hides
     * the date field, and any other value needs both filled.
     */
    private OrionVisitQuestion.OrionVisitQuestionType mOrionVisitQuestionType;
    
    public SHDateTimeQuestion(String questionId, boolean required, String text, String subText, OrionVisitQuestion.OrionVisitQuestionType orionVisitQuestionType) {
        super(questionId, required, text, subText);
        mOrionVisitQuestionType = orionVisitQuestionType;
        mIsAnswerable = true;
    }
    
    public OrionVisitQuestion.OrionVisitQuestionType getOrionVisitQuestionType() {
        return mOrionVisitQuestionType;
    }
}
