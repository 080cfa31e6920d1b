/*
 * Holds one payment account's id, patient name and service area. init reads nothing from JSON, so
 * each value comes only through its setter and stays null until set.
 */
package org.taltara.myhealth.orionapi.model.billing;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPaymentAccount extends OrionModelExtended {
    private String accountId;
    private String patientName;
    /**
     * The service area id and name are independent fields; setting one leaves the other unchanged.
     */
    private String serviceAreaId;
    private String serviceAreaName;

    @Override
    protected void init() {

    }

    public String getAccountId() {
        return accountId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getServiceAreaId() {
        return serviceAreaId;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setServiceAreaId(String serviceAreaId) {
        this.serviceAreaId = serviceAreaId;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }
}
