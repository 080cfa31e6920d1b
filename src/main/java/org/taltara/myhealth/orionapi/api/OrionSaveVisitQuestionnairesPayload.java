/*
 * Request body carrying a csn and a list of questionnaire maps.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class OrionSaveVisitQuestionnairesPayload extends OrionRequestPayload {

    public void setCSN(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    public void setQuestionnaires(List<OrionSaveQuestionnairePayload> questionnaires) {
        ArrayList<HashMap<String, Object>> questionnairePayload = new ArrayList<>();
        for (OrionSaveQuestionnairePayload questionnaire : questionnaires) {
            questionnairePayload.add(questionnaire.payload_keyvalues);
        }
        // The list goes under the singular key "questionnaire"; an empty list is still stored.
        payload_keyvalues.put("questionnaire", questionnairePayload);
    }

}
