/*
 * Holds the editable scheduling state of one bundle component. init reads visit type,
 * telemedicine, team, request, order and provider-department data, then snapshots the telemedicine
 * flag, encrypted visit type id, visit type name and both provider-department arrays into the
 * original fields. Setters let callers replace those values, and
 * restoreBundleComponentDataAfterDTS puts the snapshot back and clears decisionTreeAnswerId.
 * Selected mappings, providers for the original departments, the chosen time slot and the
 * reservation key are not read from data, so they stay null until their setters run. The list
 * setters copy into lists this object owns.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

public class OrionPanelBundleComponentData extends OrionModelExtended implements Serializable {
    /**
     * Not read in init. It changes only through setDecisionTreeAnswerId and is reset to "" by
     * restoreBundleComponentDataAfterDTS, whereas decisionTreeId starts as "" and is then
     * overwritten from data.
     */
    private String decisionTreeAnswerId = "";
    private String decisionTreeId = "";
    private String encryptedVisitTypeId;
    private boolean isTelemedicine;
    private String[] orderIds;
    private ProviderDepartmentMapping[] originalPanelDepartmentProviderIds;
    private OrionProviderDepartment[] originalProviderDepartments;
    private ArrayList<ProviderDepartmentMapping> originalSelectedMappings;
    private String originalVisitTypeName;
    private ProviderDepartmentMapping[] panelDepartmentProviderIds;
    private OrionProviderDepartment[] providerDepartments;
    ArrayList<OrionAppointmentProvider> providersForOriginalSelectedDepartments;
    private String[] requestIds;
    private ArrayList<ProviderDepartmentMapping> selectedMappings;
    private OrionVisitSchedulingSlot selectedTimeSlot;
    private String slotReservationKey;
    private boolean teamAllowed;
    private String visitTypeId;
    private String visitTypeName;
    private String originalEncryptedVisitTypeId;
    private boolean originalIsTelemedicine;

    @Override
    protected void init() {
        visitTypeName = getValue("visitTypeName", "");
        visitTypeId = getValue("visitTypeId", "");
        encryptedVisitTypeId = getValue("encryptedVisitTypeId", "");
        isTelemedicine = getValue("isTelemedicine", false);
        teamAllowed = getValue("teamAllowed", false);
        requestIds = getArray(String.class, "requestIds");
        orderIds = getArray(String.class, "orderIds");
        // The mapping array comes from the "visitProviderDepartments" key, not a key named after
        // the field.
        panelDepartmentProviderIds = getOrionModelArray(ProviderDepartmentMapping.class, "visitProviderDepartments");
        providerDepartments = getOrionModelArray(OrionProviderDepartment.class, "providerDepartments");
        decisionTreeId = getValue("decisionTreeId", "");
        // The originals take the same array references, not copies. Restore therefore still works
        // after setters swap in new arrays, but writing into an element of the current array also
        // changes the snapshot.
        originalIsTelemedicine = isTelemedicine;
        originalEncryptedVisitTypeId = encryptedVisitTypeId;
        originalVisitTypeName = visitTypeName;
        originalPanelDepartmentProviderIds = panelDepartmentProviderIds;
        originalProviderDepartments = providerDepartments;
    }

    /**
     * Returns a new modifiable list on each call, so edits never reach the stored array; a null
     * requestIds gives an empty list.
     */
    public ArrayList<String> getRequestIds() {
        if (requestIds != null) {
            return new ArrayList<>(Arrays.asList(requestIds));
        }
        return new ArrayList<>();
    }

    /**
     * Copies mappings into the original list and then into the selected list through
     * setSelectedMappings. The two lists start equal but are separate, so changing one later
     * leaves the other alone. A null argument makes addAll throw NullPointerException.
     */
    public void setOriginalSelectedMappings(ArrayList<ProviderDepartmentMapping> mappings) {
        if (originalSelectedMappings == null) {
            originalSelectedMappings = new ArrayList<>();
        } else {
            originalSelectedMappings.clear();
        }
        originalSelectedMappings.addAll(mappings);

        setSelectedMappings(mappings);
    }

    /**
     * Clears and refills the existing list rather than replacing it, so a list obtained earlier
     * from getSelectedMappings shows the new contents. Passing that same list in would clear it
     * before addAll and leave it empty.
     */
    public void setSelectedMappings(ArrayList<ProviderDepartmentMapping> mappings) {
        if (selectedMappings == null) {
            selectedMappings = new ArrayList<>();
        } else {
            selectedMappings.clear();
        }
        selectedMappings.addAll(mappings);
    }

    public void setProvidersForOriginalSelectedDepartments(ArrayList<OrionAppointmentProvider> providers) {
        if (providersForOriginalSelectedDepartments == null) {
            providersForOriginalSelectedDepartments = new ArrayList<>();
        } else {
            providersForOriginalSelectedDepartments.clear();
        }
        providersForOriginalSelectedDepartments.addAll(providers);
    }

    public String getDecisionTreeAnswerId() {
        return decisionTreeAnswerId;
    }

    public String getDecisionTreeId() {
        return decisionTreeId;
    }

    public String getEncryptedVisitTypeId() {
        return encryptedVisitTypeId;
    }

    public String[] getOrderIds() {
        return orderIds;
    }

    /**
     * Returns the internal list itself, or null before setOriginalSelectedMappings has run;
     * changes the caller makes to it alter this object's state.
     */
    public ArrayList<ProviderDepartmentMapping> getOriginalSelectedMappings() {
        return originalSelectedMappings;
    }

    public ProviderDepartmentMapping[] getPanelDepartmentProviderIds() {
        return panelDepartmentProviderIds;
    }

    public OrionProviderDepartment[] getProviderDepartments() {
        return providerDepartments;
    }

    public ArrayList<OrionAppointmentProvider> getProvidersForOriginalSelectedDepartments() {
        return providersForOriginalSelectedDepartments;
    }

    public ArrayList<ProviderDepartmentMapping> getSelectedMappings() {
        return selectedMappings;
    }

    public OrionVisitSchedulingSlot getSelectedTimeSlot() {
        return selectedTimeSlot;
    }

    public String getSlotReservationKey() {
        return slotReservationKey;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public String getVisitTypeName() {
        return visitTypeName;
    }

    public boolean isTeamAllowed() {
        return teamAllowed;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }

    /**
     * Only the five snapshot fields and decisionTreeAnswerId are reset. decisionTreeId,
     * visitTypeId, request and order ids, selected mappings, the time slot and the reservation key
     * keep their current values.
     */
    public void restoreBundleComponentDataAfterDTS() {
        this.decisionTreeAnswerId = "";
        this.isTelemedicine = originalIsTelemedicine;
        this.encryptedVisitTypeId = originalEncryptedVisitTypeId;
        this.visitTypeName = originalVisitTypeName;
        this.panelDepartmentProviderIds = originalPanelDepartmentProviderIds;
        this.providerDepartments = originalProviderDepartments;
    }

    public void setDecisionTreeAnswerId(String decisionTreeAnswerId) {
        this.decisionTreeAnswerId = decisionTreeAnswerId;
    }

    public void setDecisionTreeId(String decisionTreeId) {
        this.decisionTreeId = decisionTreeId;
    }

    public void setEncryptedVisitTypeId(String encryptedVisitTypeId) {
        this.encryptedVisitTypeId = encryptedVisitTypeId;
    }

    public void setOrderIds(String[] orderIds) {
        this.orderIds = orderIds;
    }

    public void setPanelDepartmentProviderIds(ProviderDepartmentMapping[] panelDepartmentProviderIds) {
        this.panelDepartmentProviderIds = panelDepartmentProviderIds;
    }

    public void setProviderDepartments(OrionProviderDepartment[] providerDepartments) {
        this.providerDepartments = providerDepartments;
    }

    public void setRequestIds(String[] requestIds) {
        this.requestIds = requestIds;
    }

    /**
     * Stores into slotReservationKey, which getSlotReservationKey reads back.
     */
    public void setReservationKey(String slotReservationKey) {
        this.slotReservationKey = slotReservationKey;
    }

    public void setSelectedTimeSlot(OrionVisitSchedulingSlot selectedTimeSlot) {
        this.selectedTimeSlot = selectedTimeSlot;
    }

    public void setTelemedicine(boolean isTelemedicine) {
        this.isTelemedicine = isTelemedicine;
    }

    public void setVisitTypeName(String visitTypeName) {
        this.visitTypeName = visitTypeName;
    }
}
