/*
 * Wraps one insurance coverage entry: init reads its id and builds payer and plan submodels, which
 * the getters return typed only as OrionModel.
 */
package org.taltara.myhealth.orionapi.model.account;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionInsuranceCoverage extends OrionModel {

    private String id;
    private OrionInsurancePayer insurancePayer;
    private OrionInsurancePlan insurancePlan;

    @Override
    protected void init() {
        id = (String) getValue("id");
        // The payer object is read from the key spelled insurancePayor.
        insurancePayer = getOrionModel(OrionInsurancePayer.class, "insurancePayor");
        insurancePlan = getOrionModel(OrionInsurancePlan.class, "insurancePlan");
    }

    public String getId() {
        return id;
    }

    public OrionModel getInsurancePayer() {
        return insurancePayer;
    }

    public OrionModel getInsurancePlan() {
        return insurancePlan;
    }
}
