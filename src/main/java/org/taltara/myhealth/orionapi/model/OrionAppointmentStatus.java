/*
 * Reads an appointment's status string and tells whether it is arrived, completed or present,
 * ignoring case.
 */
package org.taltara.myhealth.orionapi.model;

/**
 * Modal class to store current status of the appointment.
 */
public class OrionAppointmentStatus extends OrionModel {
    private String status;

    @Override
    protected void init() {
        // The empty-string default lets the is-methods return false instead of failing when status
        // is missing.
        status = getValue("status", "");
    }

    public boolean isArrived() {
        return status.equalsIgnoreCase("Arrived");
    }

    public boolean isCompleted() {
        return status.equalsIgnoreCase("completed");
    }

    public boolean isPresent() {
        return status.equalsIgnoreCase("Present");
    }
}
