/*
 * Top-level model for a patient's medications and pharmacies. init builds arrays of prescription
 * and pharmacy models from "prescriptions" and "pharmacyList", and one settings model from
 * "medicationSettings". getPrescriptionsWithStatus filters the prescriptions by status and uses
 * hasPrescriptions as its guard.
 */
package org.taltara.myhealth.orionapi.model.medications_pharmacies;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPatientMedicationsAndPharmacies extends OrionModelExtended {

    private OrionMedicationSettings medicationSettings;
    private OrionPharmacy[] pharmacies;
    private OrionPrescription[] prescriptions;

    @Override
    protected void init() {
        prescriptions = getOrionModelArray(OrionPrescription.class, "prescriptions");
        pharmacies = getOrionModelArray(OrionPharmacy.class, "pharmacyList");
        medicationSettings = getOrionModel(OrionMedicationSettings.class, "medicationSettings");
    }

    /**
     * False when the array is null or has length zero.
     */
    public boolean hasPrescriptions() {
        return prescriptions != null && prescriptions.length > 0;
    }

    /**
     * Builds a new list on each call and keeps the array's order. For example, if the second and
     * third of three prescriptions match, it returns those two in that order. It returns an empty
     * list, not null, when there are no prescriptions or no matches.
     */
    public ArrayList<OrionPrescription> getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus status) {
        ArrayList<OrionPrescription> prescriptionsList = new ArrayList<>();
        if (hasPrescriptions()) {
            for (OrionPrescription prescription : prescriptions) {
                if (prescription.getPrescriptionStatus() == status) {
                    prescriptionsList.add(prescription);
                }
            }
        }

        return prescriptionsList;
    }

    public OrionMedicationSettings getMedicationSettings() {
        return medicationSettings;
    }

    public OrionPharmacy[] getPharmacies() {
        return pharmacies;
    }

    public OrionPrescription[] getPrescriptions() {
        return prescriptions;
    }

}
