package org.lanvedor.myhealth.questionnaires;

/**
 * This class represents a special type of question where no answer is required but rather additional information is being supplied for the patient.
 * 
 */
public class SHInfoQuestion extends SHQuestion {
    public SHInfoQuestion(String questionId, String text, String subText) {
        // Never required, and mIsAnswerable stays false, so this adds no entry to the
        // questionnaire's answers.
        super(questionId, false, text, subText);
    }
}
