/*
 * Lists upcoming appointments: init turns the "appointments" array into OrionAppointment models,
 * which getFutureAppointments returns as is.
 */
package org.taltara.myhealth.orionapi.model.futureappointments;

import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionFutureAppointments extends OrionModel {

    private OrionAppointment[] appointments;

    @Override
    protected void init() {
        this.appointments = getOrionModelArray(OrionAppointment.class, "appointments");
    }

    public OrionAppointment[] getFutureAppointments() {
        return appointments;
    }

}
