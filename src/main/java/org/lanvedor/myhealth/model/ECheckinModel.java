/*
 * Defines the e-check-in steps and statuses as enums. Each constant carries a fixed string code,
 * so callers can compare step or status text with geteCheckInStepID or geteCheckinStatus. Step
 * codes run from "1" to "8" and status codes from "0" to "6", in declaration order.
 */
package org.lanvedor.myhealth.model;

public class ECheckinModel {

    public enum SHCECheckinSteps {
        SHCECheckInCopay("1"),
        SHCECheckInDemographics("2"),
        SHCECheckInInsurance("3"),
        SHCECheckInMedications("4"),
        SHCECheckInAllergies("5"),
        SHCECheckInQuestionnaired("6"),
        SHCECheckInSigningDocuments("7"),
        SHCECheckinCompleted("8");

        /**
         * Set once by the constructor and only read afterwards.
         */
        private String eCheckInStepID;

        public String geteCheckInStepID() {
            return eCheckInStepID;
        }

        SHCECheckinSteps(String stepId) {
            eCheckInStepID = stepId;
        }
    }

    public enum SHCECheckinStatus {
        SHCECheckInStatusUnknown("0"),
        SHCECheckInStatusNotOffered("1"),
        SHCECheckInStatusNotYetAvailable("2"),
        SHCECheckInStatusNotStarted("3"),
        SHCECheckInStatusInProgress("4"),
        SHCECheckInStatusCompleted("5"),
        SHCECheckInStatusNotNeeded("6");

        /**
         * Set once by the constructor; "0" is the code for the unknown status.
         */
        private String eCheckinStatus;

        SHCECheckinStatus(String eCheckinStatus) {
            this.eCheckinStatus = eCheckinStatus;
        }

        public String geteCheckinStatus() {
            return eCheckinStatus;
        }
    }
}
