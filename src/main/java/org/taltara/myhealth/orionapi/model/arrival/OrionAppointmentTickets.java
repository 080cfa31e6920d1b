/*
 * Parses the "response" array into tickets and maps a CSN to its ticket id.
 */
package org.taltara.myhealth.orionapi.model.arrival;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionAppointmentTickets extends OrionModel {

    private OrionAppointmentTicket[] appointmentTickets;

    @Override
    protected void init() {
        appointmentTickets = getOrionModelArray(OrionAppointmentTicket.class, "response");
    }


    /**
     * Compares CSNs ignoring case and returns the first matching ticket id. A null csn or no match
     * gives null. Each ticket's CSN must be non-null.
     */
    public String findTicket(String csn) {
        if (csn != null) {
            for (OrionAppointmentTicket ticket : appointmentTickets) {
                if ((ticket.getCSN()).equalsIgnoreCase(csn)) {
                    return ticket.getTicketId();
                }
            }
        }
        return null;
    }

}
