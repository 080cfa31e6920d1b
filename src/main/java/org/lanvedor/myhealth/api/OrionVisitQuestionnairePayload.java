/*
 * Visit questionnaire body with a boolean flag, questionnaire and visit type ids, and a nested
 * answers map.
 */
package org.lanvedor.myhealth.api;

class OrionVisitQuestionnairePayload extends OrionRequestPayload {

    public void setHasAnswers(boolean hasAnswers) {
        // Autoboxed to a Boolean, so the JSON holds true or false rather than a string.
        payload_keyvalues.put("hasAnswers", hasAnswers);
    }

    public void setQuestionnaireId(String questionnaireId) {
        payload_keyvalues.put("questionnaireId", questionnaireId);
    }

    public void setVisitTypeId(String visitTypeId) {
        payload_keyvalues.put("visitTypeId", visitTypeId);
    }

    public void setQuestionnaireRequestPayload(OrionQuestionAnswersPayLoad questionnaireRequestPayload) {

        // Nests the answers object's map under "questionnaireRequest"; a null argument throws
        // NullPointerException.
        payload_keyvalues.put("questionnaireRequest", questionnaireRequestPayload.payload_keyvalues);
    }


}
