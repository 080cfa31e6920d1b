/*
 * Wraps a patient questionnaire whose only content is the nested "link" object, parsed into an
 * OrionPatientQuestionnaireLink that carries the URL.
 */
package org.taltara.myhealth.orionapi.model.patient_questionnaire;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientQuestionnaire extends OrionModelExtended {
    private OrionPatientQuestionnaireLink qnrLink;

    @Override
    protected void init() {
        qnrLink = getOrionModel(OrionPatientQuestionnaireLink.class, "link");
    }

    public OrionPatientQuestionnaireLink getQnrLink() {
        return qnrLink;
    }
}
