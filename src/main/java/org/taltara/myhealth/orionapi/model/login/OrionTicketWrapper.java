/*
 * Pairs the user and ticket taken from one login response. init builds each nested model from the
 * "user" and "ticket" keys, and the getters return them as built.
 */
package org.taltara.myhealth.orionapi.model.login;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionTicketWrapper extends OrionModel {

    private OrionTicket ticket;
    private OrionUser user;

    @Override
    protected void init() {
        this.user = getOrionModel(OrionUser.class, "user");
        this.ticket = getOrionModel(OrionTicket.class, "ticket");
    }

    public OrionTicket getTicket() { return ticket; }

    public OrionUser getUser() { return user; }

}
