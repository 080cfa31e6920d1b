/*
 * Holds two flags for a prescription: whether the patient reported it and whether it is waiting
 * for insurance authorization. OrionPrescription uses the first flag to choose its "Self-added"
 * approval phrase.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPrescriptionSettings extends OrionModelExtended implements Serializable {

    private boolean isPatientReported;
    private boolean isWaitingForInsuranceAuthorization;

    @Override
    protected void init() {
        // These reads pass false as the second argument instead of Boolean.class.
        isPatientReported = (boolean) this.getValue("IsPatientReported", false);
        isWaitingForInsuranceAuthorization = (boolean) this.getValue("IsWaitingForInsuranceAuthorization", false);
    }

    public boolean isPatientReported() {
        return isPatientReported;
    }

    public boolean isWaitingForInsuranceAuthorization() {
        return isWaitingForInsuranceAuthorization;
    }

}
