/*
 * Wraps one clinical update. init reads the comment text and the reference id as strings from the
 * "Comments" and "ReferenceID" keys. It then builds a nested status model, a title and value pair,
 * from the "Status" key.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionClinicalUpdateInformation extends OrionModelExtended implements Serializable {

    private String comments;
    private String referenceId;
    private OrionClinicalUpdateInformationStatus clinicalInformationStatus;

    @Override
    protected void init() {
        comments = (String) getValue("Comments", String.class);
        referenceId = (String) getValue("ReferenceID", String.class);
        clinicalInformationStatus = getOrionModel(OrionClinicalUpdateInformationStatus.class, "Status");
    }

    public OrionClinicalUpdateInformationStatus getClinicalInformationStatus() {
        return clinicalInformationStatus;
    }

    public String getComments() {
        return comments;
    }

    public String getReferenceId() {
        return referenceId;
    }
}
