/*
 * Holds an appointment's overall e-check-in status string and its per-step statuses from the
 * "echeckinSteps" key. The nested enums repeat the step and status codes, so a status string or a
 * step's code can be compared with geteCheckinStatus or geteCheckInStepID.
 */
package org.lanvedor.myhealth.model;

public class OrionECheckinStatus extends OrionModel {

    private String echeckinStatus;
    private OrionECheckinStepStatus[] orionECheckinStepStatuses;

    public String getEcheckinStatus() {
        return echeckinStatus;
    }

    public OrionECheckinStepStatus[] getOrionECheckinStepStatuses() {
        return orionECheckinStepStatuses;
    }

    @Override
    protected void init() {
        // The overall status is read from the "status" key, while each step's own status lives in
        // its OrionECheckinStepStatus.
        echeckinStatus = (String) this.getValue("status");
        orionECheckinStepStatuses = this.getOrionModelArray(OrionECheckinStepStatus.class, "echeckinSteps");
    }

    /**
     * Carries the same eight steps and codes "1" to "8" as ECheckinModel.SHCECheckinSteps, but the
     * two enums are separate types.
     */
    public enum CheckinSteps {
        SHCECheckInCopay("1"),
        SHCECheckInDemographics("2"),
        SHCECheckInInsurance("3"),
        SHCECheckInMedications("4"),
        SHCECheckInAllergies("5"),
        SHCECheckInQuestionnaired("6"),
        SHCECheckInSigningDocuments("7"),
        SHCECheckinCompleted("8");

        private String eCheckInStepID;

        public String geteCheckInStepID() {
            return eCheckInStepID;
        }

        CheckinSteps(String stepId) {
            eCheckInStepID = stepId;
        }
    }

    /**
     * Carries the codes "0" to "6", matching ECheckinModel.SHCECheckinStatus constant by constant.
     */
    public enum CheckinStatus {
        SHCECheckInStatusUnknown("0"),
        SHCECheckInStatusNotOffered("1"),
        SHCECheckInStatusNotYetAvailable("2"),
        SHCECheckInStatusNotStarted("3"),
        SHCECheckInStatusInProgress("4"),
        SHCECheckInStatusCompleted("5"),
        SHCECheckInStatusNotNeeded("6");

        private String eCheckinStatus;

        CheckinStatus(String eCheckinStatus) {
            this.eCheckinStatus = eCheckinStatus;
        }

        public String geteCheckinStatus() {
            return eCheckinStatus;
        }
    }
}
