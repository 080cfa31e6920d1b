/*
 * Holds the connection details for a bedside session: the ticket string read from "ticket" and the
 * patient's admissions, from which getCurrentAdmission picks the active one.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientConnectInfo extends OrionModelExtended {
    private String bedsideTicket;
    private OrionInpatientAdmission[] admissions;

    @Override
    protected void init() {
        this.bedsideTicket = getValue("ticket", String.class);
        this.admissions = getOrionModelArray(OrionInpatientAdmission.class, "admissions");
    }

    /**
     * Scans admissions in received order and returns the first with isCurrentAdmission true, so
     * when several are flagged the earliest wins. Returns null when none is flagged.
     */
    public OrionInpatientAdmission getCurrentAdmission() {
        for (OrionInpatientAdmission admission : this.admissions) {
            if (admission.isCurrentAdmission()) {
                return admission;
            }
        }

        return null;
    }

    public OrionInpatientAdmission[] getAdmissions() {
        return admissions;
    }

    public String getBedsideTicket() {
        return bedsideTicket;
    }
}
