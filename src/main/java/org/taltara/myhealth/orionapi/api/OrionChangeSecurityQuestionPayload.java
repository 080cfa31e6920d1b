/*
 * Builds a security question change body from the new question, its answer and the old password,
 * each under its own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionChangeSecurityQuestionPayload extends OrionRequestPayload {

    public void setAnswer(String answer) {
        payload_keyvalues.put("answer", answer);
    }

    public void setOldPassword(String oldPassword) {
        payload_keyvalues.put("oldPassword", oldPassword);
    }

    public void setQuestion(String question) {
        payload_keyvalues.put("question", question);
    }
}
