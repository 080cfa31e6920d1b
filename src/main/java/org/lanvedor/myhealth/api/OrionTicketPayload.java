/*
 * Ticket with a type and an id; OrionForgotUserSmsPayload embeds this map under "ticket".
 */
package org.lanvedor.myhealth.api;

class OrionTicketPayload extends OrionRequestPayload {

    public void setTicketType(String ticketType) {
        payload_keyvalues.put("ticketType", ticketType);
    }
    public void setId(String id) {
        payload_keyvalues.put("id", id);
    }
}
