/*
 * Holds the questionnaire URL from the "url" key, read through the getValue overload that takes an
 * empty-string default.
 */
package org.taltara.myhealth.orionapi.model.patient_questionnaire;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientQuestionnaireLink extends OrionModelExtended {
    private String url;

    @Override
    protected void init() {
        url = getValue("url", "");
    }

    public String getUrl() {
        return url;
    }
}
