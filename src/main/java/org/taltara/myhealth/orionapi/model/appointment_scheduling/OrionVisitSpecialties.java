/*
 * Holds a parsed set of visit specialties plus scheduling tickets and decline reasons, and answers
 * lookups over the specialties. init fills all three arrays from the JSON. The one-specialty
 * constructor wraps a single specialty with an empty ticket array and leaves decline reasons
 * unset. The name, title and visit-id lookups each scan the specialty array in order, so init or
 * that constructor must have set it first.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionVisitSpecialties extends OrionModel {

    private OrionVisitSpecialty[] orionVisitSpecialties;
    private OrionAppointmentSchedulingTicket[] schedulingTickets;
    private OrionTicketDeclineReasonCode[] declineReasons;

    public OrionVisitSpecialties(){ }

    public OrionVisitSpecialties(OrionVisitSpecialty vs) {
        orionVisitSpecialties = new OrionVisitSpecialty[] {vs};
        schedulingTickets = new OrionAppointmentSchedulingTicket[] {};
    }

    @Override
    protected void init() {
        // Specialties are read from the "appointmentVisitTypes" key, not from a key matching the
        // field name.
        orionVisitSpecialties =  getOrionModelArray(OrionVisitSpecialty.class,"appointmentVisitTypes");
        schedulingTickets = getOrionModelArray(OrionAppointmentSchedulingTicket.class, "schedulingTickets");
        declineReasons = getOrionModelArray(OrionTicketDeclineReasonCode.class, "declineReasons");
    }

    /**
     * Collects the title of each specialty that has at least one listed appointment type title,
     * puts sortTop titles first and sorts each group alphabetically; duplicates are kept. Example:
     * "Zeta" (sortTop), "Beta", "Alpha" gives ["Zeta", "Alpha", "Beta"].
     */
    public List<String> getSpecialtyNames() {
        List<String> specialty = new ArrayList<String>();
        List<String> top = new ArrayList();
        for (OrionVisitSpecialty orionVisitSpecialty : orionVisitSpecialties) {
            if (orionVisitSpecialty.getAppointmentTypesTitlesForSpecialty().size() > 0) {
                if (orionVisitSpecialty.getSortTop()) {
                    top.add(orionVisitSpecialty.getTitle());
                } else {
                    specialty.add(orionVisitSpecialty.getTitle());
                }
            }
        }
        Collections.sort(top);
        Collections.sort(specialty);
        // Appending the sorted non-top titles after the sorted top titles keeps the sortTop group
        // ahead in the returned list.
        top.addAll(specialty);
        return top;
    }

    /**
     * Exact, case-sensitive title match; the first match wins and null means no specialty has that
     * title.
     */
    public OrionVisitSpecialty getOrionVisitSpecialty(String name) {
        for (OrionVisitSpecialty specialty : orionVisitSpecialties) {
            if (specialty.getTitle().equals(name)) {
                return specialty;
            }
        }
        return null;
    }

    /**
     * Returns the first specialty whose kept appointment types include this visit type id, or
     * null.
     */
    public OrionVisitSpecialty getSpecialtyByVisitId(String visitId) {
        for (OrionVisitSpecialty specialty : orionVisitSpecialties) {
            if (specialty.hasAppointmentTypeForVisitTypeId(visitId)) {
                return specialty;
            }
        }
        return null;
    }

    /**
     * The title must exist: an unknown title makes the lookup return null and this call throws
     * NullPointerException.
     */
    public List<String> getAppointmentTypesForSpecialty(String specialty){
        return getOrionVisitSpecialty(specialty).getAppointmentTypesTitlesForSpecialty();
    }




    public OrionVisitSpecialty[] getVisitSpecialty() {
        return orionVisitSpecialties;
    }

    public OrionAppointmentSchedulingTicket[] getSchedulingTickets() {
        return schedulingTickets;
    }

    public OrionTicketDeclineReasonCode[] getDeclineReasons() {
        return declineReasons;
    }
}
