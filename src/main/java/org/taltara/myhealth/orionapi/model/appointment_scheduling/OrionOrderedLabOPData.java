/*
 * Holds the scheduling link for one ordered lab: its request id, scheduled date, bundle id and
 * appointmentCsn. All four are strings that init() reads with an empty-string default and the
 * getters return as is.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionOrderedLabOPData extends OrionModelExtended implements Serializable {

    private String requestId;
    private String scheduledDate;
    private String bundleId;
    private String appointmentCsn;

    @Override
    protected void init() {
        requestId = getValue("requestId", "");
        scheduledDate = getValue("scheduledDate", "");
        bundleId = getValue("bundleId", "");
        appointmentCsn = getValue("appointmentCsn", "");
    }

    public String getAppointmentCsn() {
        return appointmentCsn;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }
}
