/*
 * Wraps the "appointment" JSON object as an OrionAppointment; when the key is missing, an
 * OrionAppointment initialised with no JSON is returned instead of null.
 */
package org.lanvedor.myhealth.model;

public class OrionFutureAppointment extends OrionModel {
    private OrionAppointment orionAppointment;

    public OrionAppointment getOrionAppointment() {
        return orionAppointment;
    }

    // Must be public
    public OrionFutureAppointment() {
    }

    @Override
    protected void init() {
        orionAppointment = getOrionModel(OrionAppointment.class, "appointment");
    }
}
