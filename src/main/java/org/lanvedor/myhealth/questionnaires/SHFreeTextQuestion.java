package org.lanvedor.myhealth.questionnaires;

/**
 * This class represents a special type of free form input question where a numerical digits only keypad could be displayed and the UI can be altered accordingly.
 * 
 */
public class SHFreeTextQuestion extends SHQuestion {

    /**
     * When true, the view limits input to TYPE_CLASS_NUMBER, otherwise TYPE_CLASS_TEXT; the answer
     * is still the raw string.
     */
    private boolean mIsNumeric;

    public SHFreeTextQuestion(String questionId, boolean required, String text, String subText, boolean isNumeric) {
        super(questionId, required, text, subText);
        mIsNumeric = isNumeric;
        mIsAnswerable = true;
    }
    
    public boolean isNumeric() {
        return mIsNumeric;
    }
}
