/*
 * Holds one group of scheduling slots read from the "multiAppointmentSlotGroup" key;
 * OrionPanelBundleSchedulingSlots walks these slots to attach providers and departments.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionPanelBundleSlotGroup extends OrionModelExtended {

    private OrionVisitSchedulingSlot[] groupSlots;

    @Override
    protected void init() {
        groupSlots = getOrionModelArray(OrionVisitSchedulingSlot.class, "multiAppointmentSlotGroup");
    }

    public OrionVisitSchedulingSlot[] getGroupSlots() {
        return groupSlots;
    }
}
