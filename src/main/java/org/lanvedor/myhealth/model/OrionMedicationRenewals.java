/*
 * Parses the "medicationList" array into OrionMedicationRenewal objects; a missing key gives an
 * empty array rather than null.
 */
package org.lanvedor.myhealth.model;

public class OrionMedicationRenewals extends OrionModel{
    private OrionMedicationRenewal[] renewals;

    public OrionMedicationRenewals(){}

    @Override
    protected void init() {
        renewals = getOrionModelArray(OrionMedicationRenewal.class, "medicationList");
    }

    public OrionMedicationRenewal[] getRenewals() { return renewals;}
}
