/*
 * Turns one appointment's JSON into typed fields in init, building the nested
 * provider-departments, copay, IDs and e-check-in step statuses through the inherited helpers;
 * dates and times stay as raw strings. The derived getters all walk orionProviderDepartments. The
 * department getters let later entries overwrite earlier ones, while the provider getters stop at
 * the first non-empty value.
 */
package org.taltara.myhealth.orionapi.model;

import android.text.TextUtils;

import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStepStatus;

/**
 * Holds a single appointment data.
 */
public class OrionAppointment extends OrionModelExtended {

    private String appointmentDate;
    private String appointmentDateTime;
    private String appointmentTime;
    private OrionId[] contactIds;
    private String csn;
    private Integer duration;
    private String echeckInStatus;
    private OrionCopay orionCopay;
    private OrionECheckinStepStatus[] orionEcheckinSteps;
    private OrionProviderDepartment[] orionProviderDepartments;
    private OrionId[] visitTypeIDs;


    @Override
    protected void init() {
        // The one-argument lookups hand back the raw JSON value, so a missing key leaves the field
        // null.
        appointmentDate = getValue("appointmentDate");
        appointmentTime = getValue("appointmentTime");
        duration = getValue("duration", Integer.class);
        appointmentDateTime = getValue("appointmentDateTime");
        csn = getValue("csn");
        // The array helpers yield an empty array, not null, when the key is missing, so the loops
        // in the getters below can iterate without a null check.
        orionProviderDepartments = getOrionModelArray(OrionProviderDepartment.class, "providerDepartments");
        orionCopay = getOrionModel(OrionCopay.class, "copay");
        contactIds = getOrionModelArray(OrionId.class, "contactIds");
        visitTypeIDs = getOrionModelArray(OrionId.class, "visitTypeIDs");
        orionEcheckinSteps = getOrionModelArray(OrionECheckinStepStatus.class, "echeckInStepsStatus");
        echeckInStatus = getValue("echeckInStatus");
    }

    /**
     * Returns the id whose type is "external", matched ignoring case, from the departments' ID
     * lists, or an empty string when none matches.
     */
    public String getDepartmentID() {
        String departmentId = "";
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            for (OrionId orionId : oDep.getOrionAppointmentDepartment().getOrionIds()) {
                if ("external".equalsIgnoreCase(orionId.getType())) {
                    departmentId = orionId.getId();
                    // This break leaves only the inner loop, so scanning goes on and a later
                    // department with an external id replaces an earlier one: with two departments
                    // holding ids A and B, B is returned.
                    break;
                }
            }
        }
        return departmentId;
    }

    public String getDepartmentName() {
        // Each pass overwrites the name, so the last department's name wins even if it is null; no
        // departments gives the empty string.
        String departmentName="";
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            departmentName=oDep.getOrionAppointmentDepartment().getName();
        }
        return departmentName;
    }

    /**
     * Get provider by provider name.
     * @param providerName
     * @return OrionAppointmentProvider
     */
    public OrionAppointmentProvider getProviderByName(String providerName) {
        // Names are compared ignoring case and providers without a name are skipped; null is
        // returned when nothing matches.
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            if (oDep.getOrionAppointmentProvider().getName() != null
                    && oDep.getOrionAppointmentProvider().getName().equalsIgnoreCase(providerName)) {
                return oDep.getOrionAppointmentProvider();
            }
        }
        return null;
    }

    public String getProviderName() {
        // Returns the first non-empty name; if every entry is empty, the last entry's value is
        // returned, which may be null, and an empty list gives the empty string.
        String providerName="";
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            providerName=oDep.getOrionAppointmentProvider().getName();
            if (!TextUtils.isEmpty(providerName)) {
                return providerName;
            }
        }
        return providerName;
    }

    public String getProviderNetwork() {
        // Same first-non-empty scan as getProviderName, applied to the network status;
        // getInsurancePlanName below repeats it for the plan name.
        String providerNetwork="";
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            providerNetwork=oDep.getOrionAppointmentProvider().getNetworkStatus();
            if (!TextUtils.isEmpty(providerNetwork)) {
                return providerNetwork;
            }
        }
        return providerNetwork;
    }

    public String getInsurancePlanName() {
        String insurancePlanName="";
        for (OrionProviderDepartment oDep : orionProviderDepartments) {
            insurancePlanName = oDep.getOrionAppointmentProvider().getInsurancePlanName();
            if (!TextUtils.isEmpty(insurancePlanName)) {
                return insurancePlanName;
            }
        }
        return insurancePlanName;
    }


    public String getAppointmentDate() {
        return appointmentDate;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public OrionId[] getContactIds() {
        return contactIds;
    }

    public String getCsn() {
        return csn;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getEcheckInStatus() {
        return echeckInStatus;
    }

    public OrionCopay getOrionCopay() {
        return orionCopay;
    }

    public OrionECheckinStepStatus[] getOrionEcheckinSteps() {
        return orionEcheckinSteps;
    }

    public OrionProviderDepartment[] getOrionProviderDepartments() {
        return orionProviderDepartments;
    }

    public OrionId[] getVisitTypeIDs() {
        return visitTypeIDs;
    }
}
