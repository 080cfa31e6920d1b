/*
 * Describes one kind of patient request: its type and category strings plus an array of detail
 * entries built from "requestDetails". Unlike the provider models, it extends OrionModel and reads
 * values without a type argument. The String casts therefore need the stored values to already be
 * strings or null.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionPatientRequest extends OrionModel {
    private String requestType;
    private String category;
    private OrionPatientRequestDetail[] requestDetails;

    @Override
    protected void init() {
        requestType = (String) getValue("requestType");
        category = (String) getValue("category");
        requestDetails = getOrionModelArray(OrionPatientRequestDetail.class, "requestDetails");
    }

    public String getCategory() {
        return category;
    }

    public OrionPatientRequestDetail[] getRequestDetails() {
        return requestDetails;
    }

    public String getRequestType() {
        return requestType;
    }
}
