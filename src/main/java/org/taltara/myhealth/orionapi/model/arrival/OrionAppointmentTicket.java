/*
 * Parses one appointment ticket whose ticket id sits under JSON key "a" and CSN under key "b",
 * both cast to String.
 */
package org.taltara.myhealth.orionapi.model.arrival;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionAppointmentTicket extends OrionModel {

    private String ticketId;
    private String csn;

    @Override
    protected void init() {
        ticketId = (String) getValue("a");
        csn = (String) getValue("b");
    }

    public String getCSN() {
        return csn;
    }

    public String getTicketId() {
        return ticketId;
    }

}
