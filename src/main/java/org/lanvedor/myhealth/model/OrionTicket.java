/*
 * Reads a ticket's identifier, taken from the JSON key id rather than ticketId, and its ticketType
 * string.
 */
package org.lanvedor.myhealth.model;

public class OrionTicket extends OrionModel {
    private String ticketId;
    private String ticketType;

    @Override
    protected void init() {
        ticketId = (String)getValue("id");
        ticketType = (String)getValue("ticketType");

    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketType() {
        return ticketType;
    }
}
