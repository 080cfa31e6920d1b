/*
 * Holds a single ticket string under "ticket" for inpatient requests.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInpatientPayload extends OrionRequestPayload {

    public void setTicket(String v_ticket)
    {
        payload_keyvalues.put("ticket", v_ticket);
    }

}
