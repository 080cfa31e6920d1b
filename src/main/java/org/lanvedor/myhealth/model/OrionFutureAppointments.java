/*
 * Parses the "appointments" array into OrionAppointment objects, exposed through
 * getFutureAppointments; a missing key gives an empty array, not null.
 */
package org.lanvedor.myhealth.model;

public class OrionFutureAppointments extends OrionModel {
    private OrionAppointment[] appointments;

    // Must be public
    public OrionFutureAppointments() {
    }

    @Override
    protected void init() {
        appointments = getOrionModelArray(OrionAppointment.class, "appointments");
    }

    public OrionAppointment[] getFutureAppointments() {
        return appointments;
    }
}
