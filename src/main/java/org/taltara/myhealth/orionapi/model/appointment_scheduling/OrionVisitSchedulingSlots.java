/*
 * Holds one availability response. init parses the lists of slots, providers and departments. It
 * then links each slot to its provider and department objects by matching ids with a linear search
 * over each list. Callers get the three arrays, with the slots already linked.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionVisitSchedulingSlots extends OrionModelExtended {

    private OrionVisitSchedulingSlot[] schedulingSlots;
    private OrionAppointmentProvider[] providers;
    private OrionAppointmentDepartment[] departments;

    @Override
    protected void init() {
        schedulingSlots = getOrionModelArray(OrionVisitSchedulingSlot.class,"schedulingSlots");
        providers = getOrionModelArray(OrionAppointmentProvider.class, "providers");
        departments = getOrionModelArray(OrionAppointmentDepartment.class, "departments");
        // The length checks imply all three arrays are non-null. Linking is skipped when there are
        // no slots, and provider or department linking is skipped when that list is empty, leaving
        // those slot fields unset.
        if(schedulingSlots.length> 0)
        for (OrionVisitSchedulingSlot ref :schedulingSlots ){
            if (providers.length>0)
                ref.setProvider(getProviderById(ref.getProviderId()));
            if (departments.length>0)
                ref.setDepartment(getDepartmentById(ref.getDepartmentId()));
        }
    }

    /**
     * Returns the first provider whose id equals provId, or null when none does, which leaves that
     * slot's provider null. equals is called on each provider's id, so every provider checked
     * needs one.
     */
    private OrionAppointmentProvider getProviderById(String provId) {
        for (OrionAppointmentProvider ref :providers ){
            if (ref.getId().equals(provId))
                return ref;
        }
        return null;
    }
    private OrionAppointmentDepartment getDepartmentById(String deptId) {
        for (OrionAppointmentDepartment ref :departments ){
            // Matches only against each department's first id from getOrionIds. Other ids of the
            // same department are never compared, and every department checked must have at least
            // one.
            if (ref.getOrionIds()[0].getId().equals(deptId))
                return ref;
        }
        return null;
    }

    public OrionAppointmentDepartment[] getDepartments() {
        return departments;
    }

    public OrionAppointmentProvider[] getProviders() {
        return providers;
    }

    public OrionVisitSchedulingSlot[] getSchedulingSlots() {
        return schedulingSlots;
    }
}
