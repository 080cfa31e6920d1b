/*
 * Unwraps a demographics result by turning its "response" object into an OrionPatientDemographics
 * model.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinDemographicsResponseWrapper extends OrionModel {
    private OrionPatientDemographics orionPatientDemographics;

    public OrionPatientDemographics getOrionPatientDemographics() {
        return orionPatientDemographics;
    }

    @Override
    protected void init() {
        orionPatientDemographics = this.getOrionModel(OrionPatientDemographics.class, "response");
    }
}
