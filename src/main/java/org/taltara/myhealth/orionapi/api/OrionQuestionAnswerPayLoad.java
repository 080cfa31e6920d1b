/*
 * Pairs a question id with an answer; toString prints the underlying HashMap, whose key order is
 * not guaranteed.
 */
package org.taltara.myhealth.orionapi.api;

class OrionQuestionAnswerPayLoad extends OrionRequestPayload {
    public void setQuestionId(String id) {payload_keyvalues.put("questionId", id); }
    public void setAnswer(String answer) {payload_keyvalues.put("answer",answer); }

    @Override
    public String toString() {
        return payload_keyvalues.toString();
    }
}
