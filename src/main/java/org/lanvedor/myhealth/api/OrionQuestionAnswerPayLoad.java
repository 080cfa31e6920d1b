/*
 * Holds a single answer as a "questionId" and "answer" pair of strings in the inherited map.
 */
package org.lanvedor.myhealth.api;

class OrionQuestionAnswerPayLoad extends OrionRequestPayload {

    public void setQuestionId(String questionId) {
        payload_keyvalues.put("questionId", questionId);
    }

    public void setAnswer(String answer) {
        payload_keyvalues.put("answer", answer);
    }
}
