/*
 * Bundles the details for one medication: a nested form model from "Form" and an info link read
 * from "contentLinkURL" with "" as the default. It also holds an array of patient-friendly name
 * models built from "PatientFriendlyNames". The array getter returns the stored array itself, not
 * a copy.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMedicationDetails extends OrionModelExtended implements Serializable {

    private OrionMedicationForm medicationForm;
    private String infoLinkURL;
    private OrionMedicationFriendlyName[] medicationFriendlyNames;

    @Override
    protected void init() {
        medicationForm = getOrionModel(OrionMedicationForm.class, "Form");
        infoLinkURL = getValue("contentLinkURL", "");
        medicationFriendlyNames = getOrionModelArray(OrionMedicationFriendlyName.class, "PatientFriendlyNames");
    }

    public String getInfoLinkURL() {
        return infoLinkURL;
    }

    public OrionMedicationForm getMedicationForm() {
        return medicationForm;
    }

    public OrionMedicationFriendlyName[] getMedicationFriendlyNames() {
        return medicationFriendlyNames;
    }
}
