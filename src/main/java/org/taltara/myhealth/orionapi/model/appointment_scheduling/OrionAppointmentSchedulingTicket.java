/*
 * Holds one appointment scheduling ticket that init() fills from the base model's values: dates,
 * status, order and request ids, provider departments, standing-order counts and panel or bundle
 * component data. A decision-tree flow can change the visit type id, the panel flag, the
 * multi-location flag and the component data through the setters. init() saves the values it first
 * read in the original* fields, and restoreDataAfterDTS() puts those values back. isTicketActive()
 * matches a request id against the ticket's own list, or for panels and bundles against each
 * component's ids.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;

public class OrionAppointmentSchedulingTicket extends OrionModelExtended {

    /**
     * Snapshot of the values init() read, kept so restoreDataAfterDTS() can undo changes made
     * through the setters; only init() writes these fields.
     */
    private String originalVisitTypeId;
    private boolean originalIsPanelAppointment;
    private OrionPanelBundleComponentData[] originalMultiAppointmentData;
    private boolean originalMultiLocationAllowed;

    /**
     * Current visit type id; for bundles init() fills it from the bundleId key instead, and
     * setVisitTypeId() may replace it later.
     */
    private String visitTypeId;
    private String decisionTreeId;
    private String displayName;
    private String fromDate;
    private String toDate;
    private String status;
    private String ticketId;
    private String[] orderIdList;
    private String[] requestIdList;
    private String specialtyName;
    private String instruction;
    private boolean newPatientVisit;
    private OrionProviderDepartment[] providerDepartments;
    private boolean indefiniteStandingOrder;
    private boolean limitedStandingOrder;
    private int totalOrderOccurrences;
    private int remainingOrderOccurrences;
    private boolean updateDemographics;
    private boolean updateInsurance;
    private boolean isPanelAppointment;
    private boolean isBundleAppointment;
    private boolean multiLocationAllowed;
    private OrionPanelBundleComponentData[] multiAppointmentData;

    @Override
    protected void init() {
        // Each chained assignment fills the current value and its saved original in one step, so
        // both start equal.
        originalVisitTypeId = visitTypeId = (String)getValue("visitTypeId", String.class);
        // isDecisionTreeScheduling() checks this value only for emptiness.
        decisionTreeId = (String)getValue("decisionTreeId");
        displayName = (String)getValue("displayName", String.class);
        fromDate = (String)getValue("fromDate", String.class);
        toDate = (String)getValue("toDate", String.class);
        status = (String)getValue("status", String.class);
        ticketId = (String)getValue("ticketId", String.class);
        orderIdList = getArray(String.class, "orderIdList");
        requestIdList = getArray(String.class, "requestIdList");
        specialtyName = (String)getValue("specialty", String.class);
        instruction = (String)getValue("instruction", String.class);
        newPatientVisit = (Boolean)getValue("newPatientVisit", Boolean.class);
        providerDepartments = getOrionModelArray(OrionProviderDepartment.class, "providerDepartments");

        // These flags and counts pass false or 0 as the default to getValue and unbox the result
        // into primitives.
        indefiniteStandingOrder = getValue("indefiniteStandingOrder", Boolean.FALSE).booleanValue();
        limitedStandingOrder = getValue("limitedStandingOrder", Boolean.FALSE).booleanValue();
        totalOrderOccurrences = getValue("totalOrderOccurrences", Integer.valueOf(0)).intValue();
        remainingOrderOccurrences = getValue("remainingOrderOccurrences", Integer.valueOf(0)).intValue();
        updateDemographics = getValue("updateDemographics", Boolean.FALSE).booleanValue();
        updateInsurance = getValue("updateInsurance", Boolean.FALSE).booleanValue();

        originalIsPanelAppointment = isPanelAppointment = getValue("isPanelAppointment", Boolean.FALSE).booleanValue();
        isBundleAppointment = getValue("isBundleAppointment", Boolean.FALSE).booleanValue();
        originalMultiLocationAllowed = multiLocationAllowed = getValue("multiLocationAllowed", Boolean.FALSE).booleanValue();

        // Component data is read only for panel or bundle tickets; for other tickets both arrays
        // stay null and getMultiAppointmentData() hands out an empty array.
        if (isPanelAppointment || isBundleAppointment) {
            originalMultiAppointmentData = multiAppointmentData = getOrionModelArray(OrionPanelBundleComponentData.class, "multiAppointmentData");
        }

        // For a bundle, bundleId replaces the visitTypeId read above in both the current and saved
        // value, so getVisitTypeId() returns the bundle id.
        if (isBundleAppointment) {
            originalVisitTypeId = visitTypeId = (String)getValue("bundleId", String.class);
        }
    }

    /**
     * Returns a new ArrayList copied from the array, so callers may change it without touching the
     * ticket; a null array gives an empty list.
     */
    public ArrayList<String> getRequestIdList() {
        if (this.requestIdList != null) {
            return new ArrayList<>(Arrays.asList(this.requestIdList));
        }

        return new ArrayList<>();
    }

    /**
     * With exactly one department, its provider name is returned as is, even if empty. Otherwise
     * the first non-empty name wins: names "" and "B" give "B". No departments, or only empty
     * names, give "". providerDepartments must be non-null.
     */
    public String getProviderName() {
        if (providerDepartments.length == 1) {
            return providerDepartments[0].getOrionAppointmentProvider().getName();
        }

        for (OrionProviderDepartment providerDepartment : providerDepartments) {
            if (!providerDepartment.getOrionAppointmentProvider().getName().equals("")) {
                return providerDepartment.getOrionAppointmentProvider().getName();
            }
        }

        return "";
    }

    /**
     * True when decisionTreeId is neither null nor empty.
     */
    public boolean isDecisionTreeScheduling() {
        return !TextUtils.isEmpty(this.decisionTreeId);
    }

    /**
     * The array must exist (a panel or bundle ticket, or a prior setMultiAppointmentData call) and
     * position must be below its length. Until setMultiAppointmentData installs a new array, this
     * is the same array object as originalMultiAppointmentData, so the write also shows in what
     * restoreDataAfterDTS() brings back.
     */
    public void setMultiAppointmentComponentData(OrionPanelBundleComponentData panelBundleComponentData, int position) {
        this.multiAppointmentData[position] = panelBundleComponentData;
    }

    public void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    /**
     * Copies the elements into a new array, so later slot writes through
     * setMultiAppointmentComponentData reach neither the caller's array nor the saved original;
     * the component objects themselves are shared. The argument must be non-null.
     */
    public void setMultiAppointmentData(OrionPanelBundleComponentData[] multiAppointmentData) {
        this.multiAppointmentData = new OrionPanelBundleComponentData[multiAppointmentData.length];
        for (int appointmentDataIndex = 0; appointmentDataIndex < this.multiAppointmentData.length; ++appointmentDataIndex) {
            this.multiAppointmentData[appointmentDataIndex] = multiAppointmentData[appointmentDataIndex];
        }
    }

    /**
     * Restores the values read in init():
     * 1. visitTypeId
     * 2. multiAppointmentData
     * 3. multiLocationAllowed
     * 4. isPanelAppointment
     * For bundle tickets the data of each bundle component is restored as well.
     */
    public void restoreDataAfterDTS() {
        visitTypeId = originalVisitTypeId;
        multiAppointmentData = originalMultiAppointmentData;
        multiLocationAllowed = originalMultiLocationAllowed;
        isPanelAppointment = originalIsPanelAppointment;
        // Component objects are restored only for bundles, and only when init() read a component
        // array. Because multiAppointmentData was just reset to that same array, these are the
        // components the ticket now holds.
        if (isBundleAppointment && originalMultiAppointmentData != null) {
            for (OrionPanelBundleComponentData appointmentData: originalMultiAppointmentData) {
                appointmentData.restoreBundleComponentDataAfterDTS();
            }
        }
    }

    /** Checks whether the given request id belongs to this ticket. For a panel/bundle the request ids of its components are checked.
     *
     * @param requestIdToFind The request id to look for.
     * @return True if the request id belongs to this ticket or to one of its panel/bundle components.
     */
    public boolean isTicketActive(String requestIdToFind) {
        // A plain ticket is matched against its own request ids. A panel or bundle ticket is
        // matched only against its components' request ids, not the ticket's own list.
        // requestIdToFind must be non-null.
        if (!isPanelAppointment() && !isBundleAppointment()) {
            for (String id: getRequestIdList()) {
                if (requestIdToFind.equals(id)) {
                    return true;
                }
            }
        } else {
            // The branch follows the current panel flag, which setIsPanelAppointment() may have
            // changed since init(). The getter yields an empty array when no data was read, and an
            // empty array falls through to false.
            OrionPanelBundleComponentData[] multiAppointmentData = getMultiAppointmentData();
            if (multiAppointmentData != null && multiAppointmentData.length > 0) {
                return isMultiAppointmentScheduled(multiAppointmentData, requestIdToFind);
            }
        }

        return false;
    }

    /**
     * Returns true at the first component that has a matching request id. requestIdToFind must be
     * non-null.
     */
    public boolean isMultiAppointmentScheduled(OrionPanelBundleComponentData[] multiAppointmentData, String requestIdToFind) {
        // Scans components in array order and each component's getRequestIds() in turn; an empty
        // component array gives false.
        for (OrionPanelBundleComponentData panelBundleComponentData : multiAppointmentData) {
            for (String requestId : panelBundleComponentData.getRequestIds()) {
                if (requestIdToFind.equals(requestId)) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getDecisionTreeId() {
        return decisionTreeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getInstruction() {
        return instruction;
    }

    public boolean getIsNewPatientVisit() {
        return newPatientVisit;
    }

    public boolean getLimitedStandingOrder() {
        return limitedStandingOrder;
    }

    /**
     * Never returns null, so callers can loop without a check. A non-null field is returned as is,
     * so writes into it change the ticket.
     */
    public OrionPanelBundleComponentData[] getMultiAppointmentData() {
        return this.multiAppointmentData != null ? this.multiAppointmentData : new OrionPanelBundleComponentData[0];
    }

    public String[] getOrderIdList() {
        return orderIdList;
    }

    public OrionProviderDepartment[] getProviderDepartments() {
        return providerDepartments;
    }

    public int getRemainingOrderOccurrences() {
        return remainingOrderOccurrences;
    }

    /**
     * Unlike getRequestIdList(), returns the field itself, which may be null.
     */
    public String[] getRequestIdArray() {
        return requestIdList;
    }

    public String getSpecialtyName() {
        return specialtyName;
    }

    public String getStatus() {
        return status;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getToDate() {
        return toDate;
    }

    public boolean getUpdateDemographics() {
        return updateDemographics;
    }

    public boolean getUpdateInsurance() {
        return updateInsurance;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public boolean isBundleAppointment() {
        return isBundleAppointment;
    }

    public boolean isMultilocationAllowed() {
        return multiLocationAllowed;
    }

    public boolean isPanelAppointment() {
        return isPanelAppointment;
    }

    /**
     * Changes which branch isTicketActive() takes; restoreDataAfterDTS() resets it to the value
     * init() read.
     */
    public void setIsPanelAppointment(boolean isPanelAppointment) {
        this.isPanelAppointment = isPanelAppointment;
    }

    public void setMultiLocationAllowed(boolean multiLocationAllowed) {
        this.multiLocationAllowed = multiLocationAllowed;
    }
}
