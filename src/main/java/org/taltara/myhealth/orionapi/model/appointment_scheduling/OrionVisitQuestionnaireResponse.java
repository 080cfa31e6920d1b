/*
 * Wraps a service response whose visitQuestionnaireResponse key holds a questionnaire, parsed into
 * an OrionVisitQuestionnaire that the single getter returns.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionVisitQuestionnaireResponse extends OrionModel {
    private OrionVisitQuestionnaire orionVisitQuestionnaire;

    @Override
    protected void init() {
        orionVisitQuestionnaire = getOrionModel(OrionVisitQuestionnaire.class, "visitQuestionnaireResponse");
    }

    public OrionVisitQuestionnaire getOrionVisitQuestionnaire() {
        return orionVisitQuestionnaire;
    }
}
