/*
 * Turns each element of the "medicationList" array in the model data into an
 * OrionMedicationRenewal through getOrionModelArray when init runs.
 */
package org.taltara.myhealth.orionapi.model.rxrenewals;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionMedicationRenewals extends OrionModel {

    private OrionMedicationRenewal[] renewals;

    @Override
    protected void init() {
        renewals = getOrionModelArray(OrionMedicationRenewal.class, "medicationList");
    }

    public OrionMedicationRenewal[] getRenewals() {
        return renewals;
    }
}
