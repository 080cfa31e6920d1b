/*
 * Holds the time-slot filter settings that the scheduling pages read and edit: the allowed and
 * chosen dates, AM and PM flags, selected weekdays, provider lists and panel-appointment state.
 * For non-panel appointments the provider getters return the stored name lists. For panel
 * appointments they compute names from the current panel component, using the first component
 * while the index is still -1. equals compares only the settings that affect filtering, and it
 * compares dates by calendar day and lists without regard to order.
 */
package org.lanvedor.myhealth.scheduling;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;

/**
 * Data class used to set and get which filters will be displayed
 *  on the TimeSlotsFilter page.
 */
public class TimeslotsFilter implements Serializable {

    public boolean isTicketScheduling = false;
    public boolean isNewPatientVisit = false;
    public boolean isRescheduling = false;

    /**
     * Server supports the concept of a 'team'
     */
    public boolean useTeams = true;

    /**
     * The initial setting for if providers should be filtered by teams
     */
    public boolean originalUseTeams = useTeams;

    /**
     * Server supports appts by providerNetwork.
     */
    boolean filterProviderNetwork = false;

    public boolean isAllowedAM;

    public boolean isAllowedPM;

    public boolean maleProvidersAllowed;

    public boolean femaleProvidersAllowed;

    public Date firstAllowedDate;

    public Date lastAllowedDate;

    public Date filterStartDate;

    public Date filterEndDate;

    /**
     * Weekday strings; equals reads this field, so it must be set before filters are compared.
     */
    public ArrayList<String> filterSelectedDays;

    public ArrayList<OrionAppointmentProvider> allOriginalProviders = new ArrayList<>();

    /**
     * Per-component data for panel appointments, and must be non-empty whenever isPanelAppt is
     * true.
     */
    ArrayList<OrionPanelBundleComponentData> panelData;

    /**
     * The names of all the providers, used when this is not a panel appointment.
     */
    public ArrayList<String> allProvidersNames = new ArrayList<>();

    /**
     * The names of the selected providers, used when this is not a panel appointment.
     */
    public ArrayList<String> selectedProvidersNames = new ArrayList<>();

    boolean isPanelAppt = false;
    boolean isPanelTimeslotsSelectionFlexible = false;
    /**
     * -1 means no component has been picked, and the provider getters then fall back to index 0.
     */
    int currentPanelComponentIndex = -1;

    /**
     * Fields that are not checked here, such as the allowed-date range, the gender flags and
     * allProvidersNames, do not affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(!(obj instanceof TimeslotsFilter))
            return false;
        TimeslotsFilter rhsFilter = (TimeslotsFilter)obj;

        if(this.isPanelAppt != rhsFilter.isPanelAppt) {
            return false;
        }

        {
            // Compares by size and then membership, so ["A","B"] equals ["B","A"].
            ArrayList<String> lhsProviders = this.getSelectedProvidersNames();
            ArrayList<String> rhsProviders = rhsFilter.getSelectedProvidersNames();

            if(lhsProviders.size() != rhsProviders.size()) {
                return false;
            }

            for (String provider: lhsProviders) {
                if(!rhsProviders.contains(provider)) {
                    return false;
                }
            }
        }

        if (this.useTeams != rhsFilter.useTeams) {
            return false;
        }

        if(this.filterProviderNetwork != rhsFilter.filterProviderNetwork) {
            return false;
        }

        // Dates are compared only by calendar day, so 9:00 and 17:30 on the same day count as
        // equal.
        if(this.isAllowedAM != rhsFilter.isAllowedAM
                || this.isAllowedPM != rhsFilter.isAllowedPM
                || this.getMillis(this.filterStartDate) != this.getMillis(rhsFilter.filterStartDate)
                || this.getMillis(this.filterEndDate) != this.getMillis(rhsFilter.filterEndDate)) {

            return false;
        }

        {
            if (this.filterSelectedDays.size() != rhsFilter.filterSelectedDays.size()) {
                return false;
            }

            for (String weekday : this.filterSelectedDays) {
                if (!rhsFilter.filterSelectedDays.contains(weekday))
                    return false;
            }
        }

        return true;
    }

    /**
     * True when the start or end day differs from rhsFilter's; a change to the time of day alone
     * does not count.
     */
    public boolean didFilterDatesChanged(TimeslotsFilter rhsFilter) {
        return ((this.getMillis(this.filterStartDate) != this.getMillis(rhsFilter.filterStartDate))
                || (this.getMillis(this.filterEndDate) != this.getMillis(rhsFilter.filterEndDate)));
    }

    /**
     * Truncates to local midnight in the default time zone, so both 14:30 and 08:05 on the same
     * day give the same value.
     */
    private long getMillis(Date dt) {
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis();
    }

    /**
     * For non-panel appointments this returns the field itself, so changes made by the caller go
     * straight into the filter.
     */
    public ArrayList<String> getAllProvidersNames() {
        if (!isPanelAppt) {
            return this.allProvidersNames;
        } else {
            // Panel appointments take names from the current component's providers for its
            // originally selected departments.
            return ProviderDepartmentHelper.getProviderNames(((currentPanelComponentIndex < 0) ? panelData.get(0) : panelData
                    .get(currentPanelComponentIndex)).getProvidersForOriginalSelectedDepartments());
        }
    }

    public ArrayList<String> getSelectedProvidersNames() {
        if (!isPanelAppt) {
            return this.selectedProvidersNames;
        } else {
            // Turns the component's selected mappings into names, using the component's
            // provider-department list.
            OrionPanelBundleComponentData currentSelectedPanel = (currentPanelComponentIndex < 0) ? panelData.get(0)
                    : panelData.get(currentPanelComponentIndex);
            return ProviderDepartmentHelper.getProviderNameListFromProviderDepartmentMappingList(
                    new ArrayList<>(Arrays.asList(currentSelectedPanel.getProviderDepartments())), currentSelectedPanel.getSelectedMappings());
        }
    }
}
