/*
 * Holds one insurance coverage: its id plus nested payer and plan objects, with the payer read
 * from the "insurancePayor" key.
 */
package org.lanvedor.myhealth.model;

public class OrionInsuranceCoverage extends OrionModel {
    private String id;
    private OrionInsurancePayer insurancePayer;
    private OrionInsurancePlan insurancePlan;

    @Override
    protected void init() {
        this.id = getValue("id");
        this.insurancePayer = getOrionModel(OrionInsurancePayer.class, "insurancePayor");
        this.insurancePlan = getOrionModel(OrionInsurancePlan.class, "insurancePlan");
    }

    /**
     * Typed as OrionModel, so callers must cast to OrionInsurancePayer or OrionInsurancePlan to
     * reach their getters.
     */
    public OrionModel getInsurancePayer() { return insurancePayer; }
    public OrionModel getInsurancePlan() { return insurancePlan; }
    public String getId() { return id; }
}
