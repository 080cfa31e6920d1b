/*
 * Groups patient requests into two arrays, those available to make and those already submitted,
 * each built as OrionPatientRequest models from its own key in init.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionPatientRequests extends OrionModel {
    private OrionPatientRequest[] availableRequests;
    private OrionPatientRequest[] submittedRequests;

    @Override
    protected void init() {
        // The two arrays are filled independently. Whether either is null or empty for a missing
        // key is decided by getOrionModelArray.
        availableRequests = getOrionModelArray(OrionPatientRequest.class, "availableRequests");
        submittedRequests = getOrionModelArray(OrionPatientRequest.class, "submittedRequests");
    }

    public OrionPatientRequest[] getAvailableRequests() {
        return availableRequests;
    }

    public OrionPatientRequest[] getSubmittedRequests() {
        return submittedRequests;
    }
}
