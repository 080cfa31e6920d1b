/*
 * Ticket request body holding a ticket type and an id.
 */
package org.taltara.myhealth.orionapi.api;

class OrionTicketPayload extends OrionRequestPayload {

    public void setTicketType(String ticketType) {
        payload_keyvalues.put("ticketType", ticketType);
    }

    public void setId(String id) {
        payload_keyvalues.put("id", id);
    }
}
