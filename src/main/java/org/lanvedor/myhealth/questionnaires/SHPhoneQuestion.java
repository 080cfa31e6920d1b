package org.lanvedor.myhealth.questionnaires;

/**
 * This class represents a special type of question whose answer is a phone number.
 *
 */
public class SHPhoneQuestion extends SHQuestion {

    public SHPhoneQuestion(String questionId, boolean required, String text, String subText) {
        super(questionId, required, text, subText);
        // Answered through the base raw input text; nothing here formats the number.
        mIsAnswerable = true;
    }
}
