/*
 * Holds a copay amount as text, a payment status, and whether to ask the patient, all read by
 * init.
 */
package org.lanvedor.myhealth.model;

public class OrionCopay extends OrionModel {
    private Boolean askPatient;
    private String amount;
    private String paymentStatus;

    public String getAmount() {
        return amount;
    }
    public Boolean getAskPatient() {
        return askPatient;
    }
    public String getPaymentStatus() {
        return paymentStatus;
    }
    @Override
    protected void init() {
        amount = (String)this.getValue("amount");
        Boolean askPatientValue = (Boolean)this.getValue("askPatient");
        // A missing or null askPatient value becomes false, so getAskPatient returns a non-null
        // value after init.
        askPatient = askPatientValue != null && askPatientValue;
        paymentStatus = (String)this.getValue("paymentStatus");
    }
}
