package org.lanvedor.myhealth.questionnaires;

import java.util.List;
import java.util.Map;

/**
 * This class represents a special type of multiple choice question that the
 * user answers by accepting. The answer is the raw input text.
 *
 */
public class SHAcceptQuestion extends SHMultipleChoiceQuestion {

    public SHAcceptQuestion(String questionId, boolean required, String text, String subText, List<String> orderedAnswerList, Map<String, String> choices) {
        super(questionId, required, text, subText, orderedAnswerList, choices);
        mIsAnswerable = true;
    }
    
    /**
     * Returns the raw input text without the choices-map lookup the superclass does, so the answer
     * is the exact text the view reported.
     */
    @Override
    public String answer() {
        return mInputText;
    }

}
