/*
 * Builds the request body for one answered questionnaire. The id is stored under
 * "questionnaireId". setAnswers reduces each answer to its key-value map and puts the resulting
 * list under "answers". Calling either setter again overwrites only its own key, so the two calls
 * can come in either order.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One answered questionnaire of a visit being scheduled: its id and the answers.
 */
class OrionSaveQuestionnairePayload extends OrionRequestPayload {

    public void setQuestionnaireId(String questionnaireId) {
        payload_keyvalues.put("questionnaireId", questionnaireId);
    }

    public void setAnswers(List<OrionQuestionAnswerPayLoad> answers) {
        ArrayList<HashMap<String, Object>> answerPayloads = new ArrayList<>();
        for (OrionQuestionAnswerPayLoad answer : answers) {
            answerPayloads.add(answer.payload_keyvalues);
        }
        payload_keyvalues.put("answers", answerPayloads);
    }
}
