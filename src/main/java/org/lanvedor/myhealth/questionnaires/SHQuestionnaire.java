/*
 * Keeps a questionnaire id with its ordered question list and collects the answers of the
 * answerable questions into a map keyed by question id.
 */
package org.lanvedor.myhealth.questionnaires;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHQuestionnaire {

    private List<SHQuestion> mQuestions;
    private String mQuestionnaireId;

    public SHQuestionnaire(String id, List<SHQuestion> shQuestions) {
        mQuestionnaireId = id;
        mQuestions = shQuestions;
    }

    /**
     * @return Returns the map of questionID to corresponding answers.
     */
    public Map<String,String> getQuestionAnswers() {
        Map<String,String> result = new HashMap<String,String>();

        for (SHQuestion q : mQuestions) {
            // Info questions never set the answerable flag, so they are skipped. A null answer is
            // still stored as a null value, and a repeated id keeps the answer of the later
            // question.
            if (q.getIsAnswerable()) {
                result.put(q.getQuestionId(), q.answer());
            }
        } 
        return result;
    }

    public String getQuestionniareId() {
        return mQuestionnaireId;
    }

    public List<SHQuestion> getQuestions() {
        return mQuestions;
    }
}
