/*
 * Holds a login ticket's id and type. init copies them out of the model's values, and the two
 * getters return them.
 */
package org.taltara.myhealth.orionapi.model.login;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionTicket extends OrionModel {

    private String ticketType, ticketId;

    @Override
    protected void init() {
        this.ticketId = (String) getValue("id");
        this.ticketType = (String) getValue("ticketType");
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketType() {
        return ticketType;
    }
}
