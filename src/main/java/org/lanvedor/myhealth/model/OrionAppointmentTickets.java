/*
 * Holds the ticket array from the "response" key and looks up the ticket for an appointment CSN.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointmentTickets extends OrionModel {

    private OrionAppointmentTicket[] appointmentTickets;

    @Override
    protected void init() {
        appointmentTickets = this.getOrionModelArray(OrionAppointmentTicket.class, "response");
    }

    /**
     * Returns the ticket id of the first ticket whose CSN matches, ignoring case; a null csn or no
     * match returns null.
     */
    public String findTicket(String csn) {
        if (csn != null) {
            for (OrionAppointmentTicket ticket : appointmentTickets) {
                if (ticket.getCSN().equalsIgnoreCase(csn))
                    return ticket.getTicketId();
            }
        }
        return null;
    }
}
