/*
 * Pairs a provider with a department from one JSON object: init builds the nested "provider" and
 * "department" objects as OrionAppointmentProvider and OrionAppointmentDepartment through
 * getOrionModel, and each getter returns the stored object.
 */
package org.taltara.myhealth.orionapi.model;

import java.io.Serializable;

public class OrionProviderDepartment extends OrionModel implements Serializable {

    private OrionAppointmentProvider orionAppointmentProvider;
    private OrionAppointmentDepartment orionAppointmentDepartment;

    @Override
    protected void init() {
        this.orionAppointmentProvider = getOrionModel(OrionAppointmentProvider.class, "provider");
        this.orionAppointmentDepartment = getOrionModel(OrionAppointmentDepartment.class, "department");
    }

    public OrionAppointmentDepartment getOrionAppointmentDepartment() {
        return this.orionAppointmentDepartment;
    }

    public OrionAppointmentProvider getOrionAppointmentProvider() {
        return this.orionAppointmentProvider;
    }

}
