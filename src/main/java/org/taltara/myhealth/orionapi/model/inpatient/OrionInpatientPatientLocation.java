/*
 * Copies a patient location record onto plain fields: init reads five string values and an array
 * of provider profiles, and the getters return them unchanged. The patient name comes from the
 * "name" key, not a key called "patientName", so renaming the field does not change what is read.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientPatientLocation extends OrionModelExtended {
    String patientName;
    String nursingUnit;
    String roomAndBed;
    String csn;
    String dateAdmitted;
    OrionInpatientProviderProfile[] attendingPhysicianProfiles;

    @Override
    protected void init() {
        patientName = (String) getValue("name", String.class);
        nursingUnit = (String) getValue("nursingUnit", String.class);
        roomAndBed = (String) getValue("roomAndBed", String.class);
        csn = (String) getValue("csn", String.class);
        dateAdmitted = (String) getValue("dateAdmitted", String.class);
        // Each array element is built as an OrionInpatientProviderProfile from the
        // "attendingPhysicians" key. What an absent key yields is decided by getOrionModelArray.
        attendingPhysicianProfiles = getOrionModelArray(
                OrionInpatientProviderProfile.class, "attendingPhysicians"
        );
    }

    public OrionInpatientProviderProfile[] getAttendingPhysicianProfiles() {
        return attendingPhysicianProfiles;
    }

    public String getCsn() {
        return csn;
    }

    public String getDateAdmitted() {
        return dateAdmitted;
    }

    public String getNursingUnit() {
        return nursingUnit;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getRoomAndBed() {
        return roomAndBed;
    }
}
