package org.lanvedor.myhealth.questionnaires;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a multi-choice question. The selected key is mapped
 * to its answer through the choices map.
 */
public class SHMultipleChoiceQuestion extends SHQuestion  {

    List<String> mOrderedAnswerList;
    Map<String, String> mChoices;
    
    public SHMultipleChoiceQuestion(String questionId, boolean required, String text, String subText, List<String> orderedAnswerList, Map<String, String> choices) {
        super(questionId, required, text, subText);
        mOrderedAnswerList = orderedAnswerList;
        mChoices = choices;
        mIsAnswerable = true;
    }
    
    @Override
    public List<String> getAnswerOptions() {
        // Order follows the map's key set, not mOrderedAnswerList, and a new list is built on each
        // call.
        return new ArrayList<String>(mChoices.keySet());
    }

    /**
     * Gets the question response, looks up its index in the ordered answer
     * list and returns that index + 1.
     */
    public int getDTSAnswer() {
        // Example: list [Yes, No] with answer No gives 2. An answer not in the list, or null,
        // makes indexOf return -1, so the result is 0.
        return (mOrderedAnswerList.indexOf(answer()) + 1);
    }
    
    @Override
    public String answer() {
        // mInputText is a choice key; a key missing from the map gives null.
        return mChoices.get(mInputText);
    }
}
