/*
 * Carries the state of a decision-tree scheduling questionnaire: the visit type and whether its id
 * is encrypted, tree, questionnaire, answer and ticket ids, the answered questions, request and
 * order ids, and a stepBack flag. Each setter writes one entry of the inherited payload_keyvalues.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.Map;

class OrionDecisionTreeSchedulingQuestionnairePayload extends OrionRequestPayload {
    public void setVisitTypeId(String value){
        payload_keyvalues.put("visitTypeId", value);
    }
    public void setVisitTypeIdEncrypted(boolean value){
        payload_keyvalues.put("visitTypeIdEncrypted", value);
    }
    public void setDecisionTreeId(String value){
        payload_keyvalues.put("decisionTreeId", value);
    }
    /**
     * The list itself is stored, with each element a map from field name to value, so later
     * changes to that list are still visible here.
     */
    public void setQuestionAnswers(ArrayList<Map<String, Object>> value){
        payload_keyvalues.put("questionAnswers", value);
    }
    public void setTreeAnswerId(String value){
        payload_keyvalues.put("treeAnswerId", value);
    }
    public void setAnswerId(String value){
        payload_keyvalues.put("answerId", value);
    }
    public void setQuestionnaireId(String value){
        payload_keyvalues.put("questionnaireId", value);
    }
    public void setTicketId(String value){
        payload_keyvalues.put("ticketId", value);
    }
    /**
     * The id lists are copied into Object arrays, so later changes to the list are not seen. A
     * null list throws NullPointerException.
     */
    public void setRequestIds(ArrayList<String> values){
        payload_keyvalues.put("requestIds", values.toArray());
    }
    public void setOrderIds(ArrayList<String> values){
        payload_keyvalues.put("orderIds", values.toArray());
    }

    public void setStepBack(boolean value) {
        payload_keyvalues.put("stepBack", value);
    }
}
