/*
 * Builds the request body that carries a questionnaire's answers. setAnswers reduces each answer
 * to its own key-value map, collects those maps into one list in the given order and stores the
 * list under "answers". A second call replaces the earlier list.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The answers given so far to a visit questionnaire, sent as a list under "answers".
 */
class OrionQuestionAnswersPayLoad extends OrionRequestPayload {

    public void setAnswers(List<OrionQuestionAnswerPayLoad> answers) {
        ArrayList<HashMap<String, Object>> answerPayloads = new ArrayList<>();
        for (OrionQuestionAnswerPayLoad answer : answers) {
            answerPayloads.add(answer.payload_keyvalues);
        }
        payload_keyvalues.put("answers", answerPayloads);
    }
}
