/*
 * Request body holding a suffix string and a nested ticket object.
 */
package org.lanvedor.myhealth.api;

class OrionForgotUserSmsPayload extends OrionRequestPayload {

    public void setSuffix(String suffix) {
        payload_keyvalues.put("suffix", suffix);
    }
    public void setTicketPayload(OrionTicketPayload ticketPayload) {
        // Stores the ticket's map object itself, so later changes to that ticket still show in
        // this body; a null ticket throws NullPointerException.
        payload_keyvalues.put("ticket", ticketPayload.payload_keyvalues);

    }

}
