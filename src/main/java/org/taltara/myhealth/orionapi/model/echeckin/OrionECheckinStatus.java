/*
 * Holds the eCheckin state of a visit: an overall status code string, an array of per-step
 * statuses from "echeckinSteps", and an optional self-pay flag. The nested enums map status and
 * step names to their string codes, and CheckinSteps also turns a page type code into a display
 * label.
 */
package org.taltara.myhealth.orionapi.model.echeckin;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionECheckinStatus extends OrionModel {

    private String echeckinStatus;
    private Boolean isSelfPay;
    private OrionECheckinStepStatus[] orionECheckinStepStatuses;

    protected void init() {
        echeckinStatus = getValue("status");
        orionECheckinStepStatuses = getOrionModelArray(OrionECheckinStepStatus.class, "echeckinSteps");

        // isSelfPay is an optional field
        isSelfPay = getValue("isSelfPay", null);
    }

    /**
     * Stores the enum's code string, not its name, so both setter overloads leave echeckinStatus
     * in the same code form that init reads, e.g. SHCECheckInStatusCompleted stores "5".
     */
    public void seteCheckinStatus(CheckinStatus checkinStatus) {
        echeckinStatus = checkinStatus.geteCheckinStatus();
    }

    public void seteCheckinStatus(String checkinStatus) {
        echeckinStatus = checkinStatus;
    }

    public String getEcheckinStatus() {
        return echeckinStatus;
    }

    public Boolean getIsSelfPay() {
        return isSelfPay;
    }

    public OrionECheckinStepStatus[] getOrionECheckinStepStatuses() {
        return orionECheckinStepStatuses;
    }

    /**
     * Each constant carries a status code string; the codes skip "7", so no constant matches it.
     */
    public enum CheckinStatus {
        SHCECheckInStatusUnknown("0"),
        SHCECheckInStatusNotOffered("1"),
        SHCECheckInStatusNotYetAvailable("2"),
        SHCECheckInStatusNotStarted("3"),
        SHCECheckInStatusInProgress("4"),
        SHCECheckInStatusCompleted("5"),
        SHCECheckInStatusNotNeeded("6"),
        SHCECheckInStatusFiltered("8");

        private String eCheckinStatus;

        CheckinStatus(String status) {
            this.eCheckinStatus = status;
        }

        public String geteCheckinStatus() {
            return eCheckinStatus;
        }

    }

    /**
     * Step constants carry codes "0" through "8" in the order the enum lists them.
     */
    public enum CheckinSteps {
        SHCECheckinInstructions("0"),
        SHCECheckInCopay("1"),
        SHCECheckInDemographics("2"),
        SHCECheckInInsurance("3"),
        SHCECheckInMedications("4"),
        SHCECheckInAllergies("5"),
        SHCECheckInQuestionnaires("6"),
        SHCECheckInSigningDocuments("7"),
        SHCECheckinCompleted("8");

        private String eCheckInStepID;

        CheckinSteps(String stepID) {
            this.eCheckInStepID = stepID;
        }

        public String geteCheckInStepID() {
            return eCheckInStepID;
        }

        public boolean equalsStepId(String stepIdToCompare) {
            // A null argument yields false, since the call is made on the constant's own non-null
            // code.
            return eCheckInStepID.equals(stepIdToCompare);
        }

        /**
         * Only codes "1" to "7" get a label; "0", "8" and any other string give "". The argument
         * must not be null, because a switch on a null String throws NullPointerException.
         */
        public static String translatePageType(String pageType) {
            switch (pageType) {
                case "1":
                    return "Copay";
                case "2":
                    return "Personal Information";
                case "3":
                    return "Insurance";
                case "4":
                    return "Medicines";
                case "5":
                    return "Allergies";
                case "6":
                    return "Questionnaires";
                case "7":
                    return "Documents";
                default:
                    return "";
            }
        }
    }
}
