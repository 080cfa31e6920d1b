/*
 * Pairs an OrionPatientEducationEncounterTitle with its PatientEducationEncounterInfo so both
 * travel as one value. The constructor stores the references it is given without checking them,
 * and the getters hand them back.
 */
package org.lanvedor.myhealth.patienteducation.pe_model;

import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterTitle;

public class PatientEducationEncounterTitle {
    OrionPatientEducationEncounterTitle encounterTitle;
    PatientEducationEncounterInfo encounterInfo;

    public PatientEducationEncounterTitle(OrionPatientEducationEncounterTitle encounterTitle, PatientEducationEncounterInfo encounterInfo){
        this.encounterTitle = encounterTitle;
        this.encounterInfo = encounterInfo;
    }

    public PatientEducationEncounterInfo getEncounterInfo() {
        return encounterInfo;
    }

    public OrionPatientEducationEncounterTitle getEncounterTitle() {
        return encounterTitle;
    }
}
