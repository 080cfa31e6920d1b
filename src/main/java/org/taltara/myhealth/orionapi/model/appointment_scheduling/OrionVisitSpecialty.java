/*
 * Models one specialty and its appointment types, keeping only types not hidden in mobile. init
 * reads the flags with false as the default and builds appointmentTypes through
 * getVisibleInMobileAppointmentTypes. That method reads either the "options" array or, when it is
 * absent, treats the specialty's own JSON as its single type. The copy constructor narrows an
 * existing specialty to the one type matching a visit type id. The lookup methods scan
 * appointmentTypes in order and return the first match.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.util.ArrayList;
import java.util.List;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionVisitSpecialty extends OrionModel {

    private boolean enable;
    private String title;
    private OrionVisitAppointmentType[] appointmentTypes;
    private boolean nonCareTeam;
    private boolean sortTop;
    private boolean alwaysOn;
    private boolean updateDemographics;
    private boolean updateInsurance;


    public OrionVisitSpecialty() { }

    /**
     * Copies the title and flags, then keeps only the first appointment type whose visit type id
     * equals id. Example: types with ids "10" and "20" and id "20" leave a one-element array
     * holding the "20" type. id must not be null, since equals is called on it.
     */
    public OrionVisitSpecialty(OrionVisitSpecialty currentSpecialty, String id) {
        enable = currentSpecialty.enable;
        title = currentSpecialty.title;
        // Starts empty so that the array is never null when no type matches id.
        appointmentTypes = new OrionVisitAppointmentType[] {};
        nonCareTeam = currentSpecialty.nonCareTeam;
        sortTop = currentSpecialty.sortTop;
        alwaysOn = currentSpecialty.alwaysOn;
        updateDemographics = currentSpecialty.updateDemographics;
        updateInsurance = currentSpecialty.updateInsurance;
        for (OrionVisitAppointmentType type : currentSpecialty.getOrionVisitAppointmentTypes()) {
            if (id.equals(type.getVisitTypeId())) {
                appointmentTypes  = new OrionVisitAppointmentType[] {type};
                break;
            }
        }
    }

    @Override
    protected void init() {
        enable  = getValue("enable", false);
        title = (String) getValue("title");
        nonCareTeam = getValue("nonCareTeam", false);
        sortTop = getValue("sortTop", false);
        alwaysOn = getValue("alwaysOn", false);
        updateDemographics = getValue("updateDemographics", false);
        updateInsurance = getValue("updateInsurance", false);

        // From here on appointmentTypes holds only the mobile-visible types, so every lookup below
        // ignores hidden ones.
        ArrayList<OrionVisitAppointmentType> list = getVisibleInMobileAppointmentTypes();
        appointmentTypes = list.toArray(new OrionVisitAppointmentType[list.size()]);
    }

    /**
     * A single type offers no choice, so this is true only for two or more types.
     */
    public boolean hasAppointmentTypeOptions() {
        return  appointmentTypes.length > 1;
    }

    public boolean hasAppointmentTypeForVisitTypeId(String idToCompare ) {
        for (int i = 0; i < appointmentTypes.length; i++) {
            if (appointmentTypes[i].getVisitTypeId().equals(idToCompare)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the provider of the first provider department of a matching type. A match whose
     * provider name is null is skipped and the scan goes on. "" means no match gave a name. Each
     * matching type must have at least one provider department, or indexing [0] throws.
     */
    public String getProviderNameForVisitId(String visitId) {
        for (int i = 0; i < appointmentTypes.length; i++) {
            if (appointmentTypes[i].getVisitTypeId().equals(visitId)) {
                if (appointmentTypes[i].getProviderDepartments()[0].getOrionAppointmentProvider().getName() != null)
                    return appointmentTypes[i].getProviderDepartments()[0].getOrionAppointmentProvider().getName();
            }
        }
        return "";
    }

    /**
     * A type is listed when its title is non-empty and it either has a non-empty mobile schedule
     * index or has questions. Example: "Checkup" with a null index but questions is listed; "Lab"
     * with index "" and no questions is not.
     */
    public List<String> getAppointmentTypesTitlesForSpecialty() {
        List<String> appointments = new ArrayList<String>();
        for (OrionVisitAppointmentType type : appointmentTypes) {
            if (!type.getTitle().isEmpty()) {
                String mobileIndex = type.getMobileScheduleIndex();
                if (!(mobileIndex == null || mobileIndex.isEmpty()) || type.getHasQuestions()) {
                    appointments.add(type.getTitle());
                }
            }
        }
        return appointments;
    }

    /**
     * Exact title match over the kept types; the first match wins and null means none.
     */
    public OrionVisitAppointmentType getAppointmentTypeFromTitle(String title) {
        for (OrionVisitAppointmentType type : appointmentTypes) {
            if (type.getTitle().equals(title)) {
                return type;
            }
        }
        return null;
    }


    /**
     * The result can be empty when every candidate is hidden in mobile.
     */
    private ArrayList<OrionVisitAppointmentType> getVisibleInMobileAppointmentTypes() {
        ArrayList<OrionVisitAppointmentType> apps = new ArrayList<OrionVisitAppointmentType>();

        if (getValue("options") != null) {
            OrionVisitAppointmentType[] allAppointmentTypes = getOrionModelArray(OrionVisitAppointmentType.class, "options");
            for (OrionVisitAppointmentType type : allAppointmentTypes) {
                if (!type.getHideInMobile()) {
                    apps.add(type);
                }
            }
        }
        else {
            // With no "options" key, the specialty's own JSON object is parsed as its only
            // appointment type.
            OrionVisitAppointmentType onlyAppointmentType =  getOrionModel(OrionVisitAppointmentType.class, getJSONObject());
            if (!onlyAppointmentType.getHideInMobile()) {
                apps.add(onlyAppointmentType);
            }
        }
        return apps;
    }

    public boolean getAlwaysOn() {
        return alwaysOn;
    }

    public boolean getEnable() {
        return enable;
    }

    public boolean getNonCareTeam() {
        return nonCareTeam;
    }

    public OrionVisitAppointmentType[] getOrionVisitAppointmentTypes() {
        return appointmentTypes;
    }

    public boolean getSortTop() {
        return sortTop;
    }

    public String getTitle() {
        return title;
    }

    public boolean getUpdateDemographics() {
        return updateDemographics;
    }


    public boolean getUpdateInsurance() {
        return updateInsurance;
    }
}
