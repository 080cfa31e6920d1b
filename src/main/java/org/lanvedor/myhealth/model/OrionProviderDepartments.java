/*
 * Pairs a provider with a department, parsing the "provider" and "department" objects into
 * OrionAppointmentProvider and OrionAppointmentDepartment; a missing key gives an instance
 * initialised with no JSON rather than null.
 */
package org.lanvedor.myhealth.model;

public class OrionProviderDepartments extends OrionModel {
    private OrionAppointmentProvider orionAppointmentProvider;
    private OrionAppointmentDepartment orionAppointmentDepartment;

    public OrionAppointmentProvider getOrionAppointmentProvider() {
        return orionAppointmentProvider;
    }

    public OrionAppointmentDepartment getOrionAppointmentDepartment() {
        return orionAppointmentDepartment;
    }

    // Must be public
    public OrionProviderDepartments() {
    }

    @Override
    protected void init() {
        orionAppointmentProvider = getOrionModel(OrionAppointmentProvider.class, "provider");
        orionAppointmentDepartment = getOrionModel(OrionAppointmentDepartment.class, "department");
    }
}
