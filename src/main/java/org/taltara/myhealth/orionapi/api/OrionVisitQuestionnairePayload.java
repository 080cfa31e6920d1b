/*
 * Questionnaire request body: answer flag, questionnaire and visit-type ids, and a nested
 * question-answers map under "questionnaireRequest".
 */
package org.taltara.myhealth.orionapi.api;

class OrionVisitQuestionnairePayload extends OrionRequestPayload {

    public void setHasAnswers(boolean hasAnswers) {
        payload_keyvalues.put("hasAnswers", hasAnswers);
    }

    public void setQuestionnaireId(String questionnaireId) {
        payload_keyvalues.put("questionnaireId", questionnaireId);
    }

    public void setVisitTypeId(String visitTypeId) {
        payload_keyvalues.put("visitTypeId", visitTypeId);
    }

    /**
     * Stores only the nested payload's key-value map, not the payload object.
     */
    public void setQuestionnaireRequestPayload(OrionQuestionAnswersPayLoad questionnaireRequest) {
        payload_keyvalues.put("questionnaireRequest", questionnaireRequest.payload_keyvalues);
    }
}
