/*
 * Combines a suffix string with a nested ticket payload's key/value collection for the
 * forgotten-user SMS request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionForgotUserSmsPayload extends OrionRequestPayload {

    public void setSuffix(String v_suffix)
    {
        payload_keyvalues.put("suffix", v_suffix);
    }

    public void setTicketPayload(OrionTicketPayload v_ticket)
    {
        payload_keyvalues.put("ticket", v_ticket.payload_keyvalues);
    }

}
