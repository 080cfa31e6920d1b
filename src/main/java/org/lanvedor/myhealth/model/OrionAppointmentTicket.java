/*
 * Pairs a ticket id with an appointment CSN, read from the short keys "a" and "b" of the parsed
 * object.
 */
package org.lanvedor.myhealth.model;

public class OrionAppointmentTicket extends OrionModel {

    private String ticketId;
    private String csn;

    @Override
    protected void init() {
        ticketId = (String)this.getValue("a");
        csn = (String)this.getValue("b");

    }

    public String getTicketId() {
        return ticketId;
    }

    public String getCSN() {
        return csn;
    }
}
