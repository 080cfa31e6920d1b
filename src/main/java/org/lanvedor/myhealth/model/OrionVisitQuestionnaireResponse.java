/*
 * Unwraps the questionnaire nested under the visitQuestionnaireResponse key and exposes it as a
 * single OrionVisitQuestionnaire.
 */
package org.lanvedor.myhealth.model;

public class OrionVisitQuestionnaireResponse extends OrionModel {
    private OrionVisitQuestionnaire orionVisitQuestionnaire;

    @Override
    protected void init() {
        orionVisitQuestionnaire = getOrionModel(OrionVisitQuestionnaire.class, "visitQuestionnaireResponse");
    }

    public OrionVisitQuestionnaire getOrionVisitQuestionnaire() { return orionVisitQuestionnaire; }
}
