/*
 * Reads one medication-renewal record from the underlying OrionModel data when init runs, then
 * exposes the values through read-only getters.
 */
package org.taltara.myhealth.orionapi.model.rxrenewals;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionMedicationRenewal extends OrionModel {

    private String commonName;
    private String medicationName;
    private String quantity;
    private String renewReqDate;

    @Override
    protected void init() {
        medicationName = (String) getValue("medicationName");
        renewReqDate = (String) getValue("renewReqDate");

        // Only commonName is guarded: if reading it throws, it falls back to an empty string,
        // while a failure on any of the other three keys propagates out of init.
        try {
            commonName = (String) getValue("commonName");
        } catch (Exception e){
            commonName = "";
        }
        quantity = (String) getValue("quantity");
    }

    public String getCommonName() {
        return commonName;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRenewReqDate() {
        return renewReqDate;
    }
}
