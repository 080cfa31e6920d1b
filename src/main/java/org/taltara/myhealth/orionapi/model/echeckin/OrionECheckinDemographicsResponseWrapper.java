/*
 * Unwraps a demographics reply: init builds an OrionPatientDemographics from the "response" key,
 * passing null as the fallback argument, and the getter hands that object back.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionECheckinDemographicsResponseWrapper extends OrionModelExtended {

    private OrionPatientDemographics orionPatientDemographics;

    protected void init() {
        orionPatientDemographics = getOrionModel(OrionPatientDemographics.class, "response", null);
    }

    public OrionPatientDemographics getOrionPatientDemographics() {
        return orionPatientDemographics;
    }
}
