/*
 * Holds one insurance coverage as used in e-check-in: plan and payor names, status, coverage and
 * subscriber identifiers, member id, start date and a pending-verification value. init copies each
 * field from the key of the same name, all as strings, so nothing is parsed further. A missing key
 * makes that getter return null.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinInsuranceCoverage extends OrionModel {

    private String planName;
    private String status;
    private String coverageID;
    private String subscriberNumber;
    private String fromDate;
    /**
     * Kept as a string, not a boolean, exactly as init reads it.
     */
    private String pendingVerification;
    private String subscriberName;
    private String payorName;
    private String memberId;

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getPayorName() {
        return payorName;
    }


    public String getPlanName() {
        return planName;
    }

    public String getStatus() {
        return status;
    }

    public String getPendingVerification() {
        return pendingVerification;
    }

    public String getCoverageID() {
        return coverageID;
    }

    public String getSubscriberNumber() {
        return subscriberNumber;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    protected void init() {
        planName = (String)this.getValue("planName");
        status = (String)this.getValue("status");
        coverageID = (String)this.getValue("coverageID");
        subscriberNumber = (String)this.getValue("subscriberNumber");
        fromDate = (String)this.getValue("fromDate");
        pendingVerification = (String)this.getValue("pendingVerification");
        subscriberName = (String)this.getValue("subscriberName");
        payorName = (String)this.getValue("payorName");
        memberId  = (String)this.getValue("memberId");
    }
}
