/*
 * KBA answer body: the list of integer answers and the session id.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.List;

class OrionVerifyKbaQuestionsPayload extends OrionRequestPayload {

    public void setAnswers(List<Integer> answers) {
        payload_keyvalues.put("answers", answers);
    }

    public void setSessionId(String sessionId) {
        payload_keyvalues.put("sessionId", sessionId);
    }
}
