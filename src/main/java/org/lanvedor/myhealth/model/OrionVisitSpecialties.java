/*
 * Holds the specialty list parsed from the appointmentVisitTypes key and answers lookups by title.
 * Callers get a display list of names, resolve a name back to its specialty, then list that
 * specialty's offered appointment-type titles.
 */
package org.lanvedor.myhealth.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrionVisitSpecialties extends OrionModel {
    private OrionVisitSpecialty[] orionVisitSpecialties;

    @Override
    protected void init() {
        orionVisitSpecialties = getOrionModelArray(OrionVisitSpecialty.class, "appointmentVisitTypes");
    }

    public OrionVisitSpecialty[] getAppointmentVisitTypes() { return orionVisitSpecialties; }

    /**
     * Keeps only specialties with at least one offered appointment title. It sorts the sortTop
     * ones and the rest separately, then puts the top group first; for example, Skin, Eye (top)
     * and Ear give Eye, Ear, Skin.
     */
    public List<String> getSpecialtyNames(){
        List<String> topSpecialtyNames = new ArrayList<>();
        List<String> specialtyNames = new ArrayList<>();
        for(OrionVisitSpecialty specialty: orionVisitSpecialties){
            if(specialty.getAppointmentTypesTitlesForSpecialty().size()>0){
                if(specialty.getSortTop()){
                    topSpecialtyNames.add(specialty.getTitle());
                }else {
                    specialtyNames.add(specialty.getTitle());
                }
            }
        }
        Collections.sort(topSpecialtyNames);
        Collections.sort(specialtyNames);
        topSpecialtyNames.addAll(specialtyNames);
        return topSpecialtyNames;
    }

    /**
     * Returns the first specialty whose title equals the argument exactly, or null when none
     * matches.
     */
    public OrionVisitSpecialty getOrionVisitSpecialty(String specialty) {
        for (OrionVisitSpecialty orionVisitSpecialty : orionVisitSpecialties) {
            if (orionVisitSpecialty.getTitle().equals(specialty)) {
                return orionVisitSpecialty;
            }
        }
        return null;
    }

    public List<String> getAppointmentTypesForSpecialty(String specialtyName){
        OrionVisitSpecialty specialty = getOrionVisitSpecialty(specialtyName);
        // When no specialty has that title, the lookup returns null and this call throws
        // NullPointerException.
        return specialty.getAppointmentTypesTitlesForSpecialty();
    }
}
