package org.taltara.myhealth.orionapi.model;

/**
 * Modal class holds the copay data received for specific appointment i.e. amount, payment status
 * and If it has value to ask patient.
 */
public class OrionCopay extends OrionModel {
    private String amount;
    private Boolean askPatient;
    private Boolean authorized;
    private Boolean enabled;
    private String paymentStatus;

    @Override
    protected void init() {
        amount = getValue("amount");
        // Only a JSON boolean true counts; a missing key or the string "true" gives false.
        askPatient = Boolean.TRUE.equals(getValue("askPatient"));
        paymentStatus = getValue("paymentStatus");
        //check for authorization status
        authorized = "Authorized".equalsIgnoreCase(paymentStatus);
        // Both flags compare paymentStatus case-insensitively, so at most one is true, and a null
        // status leaves both false.
        enabled = "Enabled".equalsIgnoreCase(paymentStatus);
    }

    public String getAmount() {
        return amount;
    }

    public Boolean getAskPatient () {
        return askPatient;
    }

    public Boolean getAuthorized() {
        return authorized;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getPaymentStatus () { return paymentStatus; }
}
