/*
 * Parses slot groups, providers and departments. init then links every slot in every group to its
 * provider and department object by id, so callers can read those objects from the slot directly.
 * Lookups scan the arrays in order and return the first match or null.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPanelBundleSchedulingSlots extends OrionModelExtended {

    private OrionAppointmentDepartment[] departments;
    private OrionPanelBundleSlotGroup[] panelGroups;
    private OrionAppointmentProvider[] providers;

    @Override
    protected void init() {
        panelGroups = getOrionModelArray(OrionPanelBundleSlotGroup.class, "schedulingSlots");
        providers = getOrionModelArray(OrionAppointmentProvider.class, "providers");
        departments = getOrionModelArray(OrionAppointmentDepartment.class, "departments");

        if (panelGroups.length > 0) {
            for (OrionPanelBundleSlotGroup group : panelGroups) {
                if (group.getGroupSlots().length > 0) {
                    for (OrionVisitSchedulingSlot slot : group.getGroupSlots()) {
                        // When the providers or departments array is empty, the slot's provider or
                        // department is left untouched; otherwise a failed lookup sets it to null.
                        if (providers.length > 0) {
                            slot.setProvider(getProviderById(slot.getProviderId()));
                        }
                        if (departments.length > 0) {
                            slot.setDepartment(getDepartmentById(slot.getDepartmentId()));
                        }
                    }
                }
            }
        }
    }

    private OrionAppointmentProvider getProviderById(String id) {
        for (OrionAppointmentProvider provider : providers) {
            if (provider.getId().equals(id)) {
                return provider;
            }
        }
        return null;
    }

    private OrionAppointmentDepartment getDepartmentById(String id) {
        for (OrionAppointmentDepartment department : departments) {
            // Departments match only on the id of the first element of getOrionIds(), so each
            // department needs at least one such entry or the index access throws.
            if (department.getOrionIds()[0].getId().equals(id)) {
                return department;
            }
        }
        return null;
    }

    public OrionPanelBundleSlotGroup[] getPanelGroups() {
        return panelGroups;
    }

    public OrionAppointmentProvider[] getProviders() {
        return providers;
    }
}
