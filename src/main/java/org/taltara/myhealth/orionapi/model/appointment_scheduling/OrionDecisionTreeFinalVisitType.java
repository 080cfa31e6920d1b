/*
 * Holds one visit type offered at the end of a decision tree. init() fills it from the base
 * model's values: permission flags, ids and names, a provider count, provider-department mappings,
 * and panel or bundle component data. Only init() writes the fields, and the getters return stored
 * arrays directly.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

public class OrionDecisionTreeFinalVisitType extends OrionModelExtended {

    private boolean hasQuestions;
    private boolean isTelemedicine;
    private boolean notAllowed;
    private boolean teamAllowed;
    private boolean careTeamAllowed;
    private boolean makeAppointmentAllowed;
    private boolean hideProviderSelection;
    private String id;
    private String name;
    private String externalName;
    private String schedulingVisitTypeId;
    private int providerCount;
    private boolean samedayPCPAllowed;
    private ProviderDepartmentMapping[] providerDepartments;
    private boolean isPanelAppointment;
    private boolean isBundleAppointment;
    private boolean isMultiLocationAllowed;
    private OrionPanelBundleComponentData[] multiAppointmentData;

    @Override
    protected void init() {
        // These flags and providerCount are cast from getValue with no default and unboxed into
        // primitives, so a value of another type throws ClassCastException.
        hasQuestions = (Boolean)getValue("hasQuestions");
        isTelemedicine = (Boolean)getValue("isTelemedicine");
        notAllowed = (Boolean)getValue("notAllowed");
        teamAllowed = (Boolean)getValue("teamAllowed");
        careTeamAllowed = (Boolean)getValue("careTeamAllowed");
        makeAppointmentAllowed = (Boolean)getValue("makeAppointmentAllowed");
        hideProviderSelection = (Boolean)getValue("hideProviderSelection");
        id = (String)getValue("id");
        name = (String)getValue("name");
        externalName = (String)getValue("externalName");
        schedulingVisitTypeId = (String)getValue("schedulingVisitTypeId");
        providerCount = (Integer)getValue("providerCount");
        samedayPCPAllowed = (Boolean)getValue("samedayPCPAllowed");
        providerDepartments = getOrionModelArray(ProviderDepartmentMapping.class, "providerDepartments");

        // The panel and bundle flags pass false as the default, and component data is read only
        // when one of them is set. Otherwise multiAppointmentData stays null, and this class's
        // getter returns that null, unlike the ticket's getter, which returns an empty array.
        isPanelAppointment = getValue("isPanelAppointment", Boolean.FALSE).booleanValue();
        isBundleAppointment = getValue("isBundleAppointment", Boolean.FALSE).booleanValue();
        if (isPanelAppointment || isBundleAppointment) {
            multiAppointmentData = getOrionModelArray(OrionPanelBundleComponentData.class, "multiAppointmentData");
        }
        // Read from the multiLocationAllowed key by cast with no default, unlike the two flags
        // above.
        isMultiLocationAllowed =(Boolean)getValue("multiLocationAllowed");
    }

    public String getExternalName() { return externalName; }

    public String getId() {
        return id;
    }

    /**
     * Null for visit types that are neither panel nor bundle.
     */
    public OrionPanelBundleComponentData[] getMultiAppointmentData() { return multiAppointmentData; }

    public String getName() {
        return name;
    }

    public int getProviderCount() {
        return providerCount;
    }

    public ProviderDepartmentMapping[] getProviderDepartments() { return providerDepartments; }

    public String getSchedulingVisitTypeId() {
        return schedulingVisitTypeId;
    }

    public boolean isBundleAppointment() {
        return isBundleAppointment;
    }

    public boolean isCareTeamAllowed() {
        return careTeamAllowed;
    }

    public boolean isHasQuestions() {
        return hasQuestions;
    }

    public boolean isHideProviderSelection() {
        return hideProviderSelection;
    }

    public boolean isMakeAppointmentAllowed() {
        return makeAppointmentAllowed;
    }

    public boolean isMultiLocationAllowed() { return isMultiLocationAllowed; }

    public boolean isNotAllowed() {
        return notAllowed;
    }

    public boolean isPanelAppointment() {
        return isPanelAppointment;
    }

    public boolean isSamedayPCPAllowed() { return samedayPCPAllowed; }

    public boolean isTeamAllowed() {
        return teamAllowed;
    }

    public boolean isTelemedicine() {
        return isTelemedicine;
    }
}
