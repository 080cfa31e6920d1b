/*
 * Wraps an appointment status string and reports whether it equals "Arrived", ignoring case.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointmentStatus extends OrionModel {
    private String status;

    @Override
    protected void init() {
        status = (String)this.getValue("status");
    }

    public boolean isArrived() {
        return status.equalsIgnoreCase("Arrived");
    }
}
