/*
 * Holds one insurance coverage from an eCheckin reply: plan, payor, subscriber and member details
 * as strings, front and back card images as nested OrionECheckinInsuranceCard models, and a flag
 * for whether a card may be uploaded. init fills every field once from same-named keys; the class
 * then only exposes getters.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionECheckinInsuranceCoverage extends OrionModelExtended {

    private boolean canUploadCard;
    private OrionECheckinInsuranceCard cardBack;
    private OrionECheckinInsuranceCard cardFront;
    private String coverageID;
    private String fromDate;
    private String memberId;
    private String payorName;
    private String pendingVerification;
    private String planName;
    private String status;
    private String subscriberName;
    private String subscriberNumber;

    @Override
    protected void init() {
        planName = getValue("planName");
        status = getValue("status");
        coverageID = getValue("coverageID");
        subscriberNumber = getValue("subscriberNumber");
        fromDate = getValue("fromDate");
        pendingVerification = getValue("pendingVerification");
        subscriberName = getValue("subscriberName");
        payorName = getValue("payorName");
        memberId = getValue("memberId");
        // The card models use the two-argument getOrionModel, with no fallback argument given,
        // unlike most other nested reads in these files.
        cardFront = getOrionModel(OrionECheckinInsuranceCard.class, "cardFront");
        cardBack = getOrionModel(OrionECheckinInsuranceCard.class, "cardBack");

        // canUploadCard defaults to true when missing or unreadable
        try {
            // Any exception thrown while reading this key or assigning it to the primitive field
            // lands in the catch below, so the flag is false only when a value is read and is
            // false.
            canUploadCard = getValue("canUploadCard");
        } catch (Exception e) {
            canUploadCard = true;
        }
    }

    public OrionECheckinInsuranceCard getCardBack() {
        return cardBack;
    }

    public OrionECheckinInsuranceCard getCardFront() {
        return cardFront;
    }

    public String getCoverageID() {
        return coverageID;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getPayorName() {
        return payorName;
    }

    public String getPendingVerification() {
        return pendingVerification;
    }

    public String getPlanName() {
        return planName;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getSubscriberNumber() {
        return subscriberNumber;
    }

    public boolean isCanUploadCard() {
        return canUploadCard;
    }
}
