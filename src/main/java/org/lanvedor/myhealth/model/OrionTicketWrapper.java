/*
 * Pairs the user and ticket objects nested under the user and ticket keys, parsing each into its
 * own model type.
 */
package org.lanvedor.myhealth.model;

public class OrionTicketWrapper extends OrionModel {
    private OrionUser user;
    private OrionTicket ticket;

    @Override
    protected void init() {
        user = getOrionModel(OrionUser.class, "user");
        ticket = getOrionModel(OrionTicket.class, "ticket");
    }

    public OrionUser getUser(){ return user; }
    public OrionTicket getTicket() { return ticket; }
}
