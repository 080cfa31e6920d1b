/*
 * Holds one bookable time slot. init reads its start time, length, visit type id, provider and
 * department ids, daylight saving flag, network, primary provider length and insurance plan name.
 * The provider and department objects are not parsed here. OrionVisitSchedulingSlots attaches them
 * afterwards through the setters by matching the ids. isEqual treats two slots as the same booking
 * choice when four identifying strings match.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;

import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionVisitSchedulingSlot extends OrionModelExtended implements Serializable {
    private String availableTimeSlot;
    private String timeSlotLength;
    private String schedulingVisitTypeId;
    private String providerId;
    private String departmentId;
    private Boolean daylightSavingTime;
    private String providerNetwork;
    private String primaryProvLength;
    private String insurancePlanName;

    private OrionAppointmentProvider provider;
    private OrionAppointmentDepartment department;

    @Override
    protected void init() {
        availableTimeSlot = getValue("availableTimeSlot", String.class);
        timeSlotLength = getValue("timeSlotLength", String.class);
        // Read from the key visitTypeId, not schedulingVisitTypeId.
        schedulingVisitTypeId = getValue("visitTypeId", String.class);
        // The provider and department keys hold ids; the matching objects arrive later through
        // setProvider and setDepartment.
        providerId = getValue("provider", String.class);
        departmentId = getValue("department", String.class);
        daylightSavingTime = getValue("daylightSavingTime", Boolean.class);
        providerNetwork = getValue("providerNetwork");
        primaryProvLength = getValue("primaryProvLength", String.class);
        // insurancePlanName is read by passing "" in place of a Class token, like the plain-value
        // reads elsewhere.
        insurancePlanName = getValue("insurancePlanName", "");
    }

    /**
     * Unboxes the Boolean, so this needs daylightSavingTime to have been filled.
     */
    public boolean isDaylightSavingTime() {
        return daylightSavingTime;
    }

    /**
     * Compares start time, visit type id, provider id and department id. Length, network, plan and
     * the daylight flag are ignored, so two slots differing only in length count as equal. equals
     * is called on this slot's fields, so those four must be non-null; null fields on next just
     * yield false.
     */
    public boolean isEqual(OrionVisitSchedulingSlot next) {
        return availableTimeSlot.equals(next.availableTimeSlot) &&
                schedulingVisitTypeId.equals(next.schedulingVisitTypeId) &&
                providerId.equals(next.providerId) &&
                departmentId.equals(next.departmentId);
    }

    public String getAvailableTimeSlot() {
        return availableTimeSlot;
    }

    public OrionAppointmentDepartment getDepartment() {
        return department;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getInsurancePlanName() {
        return insurancePlanName;
    }

    public String getPrimaryProvLength() {
        return primaryProvLength;
    }

    public OrionAppointmentProvider getProvider() {
        return provider;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getProviderNetwork() {
        return providerNetwork;
    }

    public String getSchedulingVisitTypeId() {
        return schedulingVisitTypeId;
    }

    public String getTimeSlotLength() {
        return timeSlotLength;
    }

    public void setDepartment(OrionAppointmentDepartment company) {
        department = company;
    }

    public void setProvider(OrionAppointmentProvider orionAppointmentProvider) {
        provider = orionAppointmentProvider;
    }
}
