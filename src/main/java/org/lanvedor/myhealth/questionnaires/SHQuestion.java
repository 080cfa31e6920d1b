/*
 * Holds one question's id, required flag, text, sub-text and the raw input the user typed. The
 * base class leaves the answerable flag false; subclasses set it to true in their constructors and
 * may override answer and getAnswerOptions to turn the raw input into a different answer.
 */
package org.lanvedor.myhealth.questionnaires;

import java.util.List;

/**
 * This class represents the most simple kind of question with no special
 * formatting. It is the superclass of all other question types.
 *
 */
public class SHQuestion  {

    protected boolean mIsAnswerable;
    protected boolean mRequired;
    protected String mSubText;
    protected String mText;
    protected String mInputText;
    protected String mQuestionId;

    public SHQuestion(String questionId, boolean required, String text, String subText) {
        mQuestionId = questionId;
        mRequired = required;
        // Null text and sub-text become empty strings, so views can call trim or isEmpty on
        // getText and getSubText without a null check.
        mText = (text != null) ? text : "";
        mSubText = (subText != null) ? subText : "";
    }

    /**
     * Leaves every field at its default, so getText and getSubText return null and the question is
     * not answerable.
     */
    public SHQuestion() {
    }

    public void setInputText(String text) {
        mInputText = text;
    }

    public String answer() {
        return mInputText;
    }

    public List<String> getAnswerOptions() {
        return null;
    }

    public boolean getIsAnswerable() {
        return mIsAnswerable;
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    public String getSubText() {
        return mSubText;
    }

    public String getText() {
        return mText;
    }

}
