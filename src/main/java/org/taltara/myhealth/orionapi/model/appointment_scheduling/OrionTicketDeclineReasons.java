/*
 * Holds the decline reasons parsed from the "declineReasonList" key into
 * OrionTicketDeclineReasonCode objects and returns that array as it is.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionTicketDeclineReasons extends OrionModelExtended {
    private OrionTicketDeclineReasonCode[] declineReasons;

    @Override
    protected void init() {
        declineReasons = getOrionModelArray(OrionTicketDeclineReasonCode.class, "declineReasonList");
    }

    public OrionTicketDeclineReasonCode[] getDeclineReasons() {
        return declineReasons;
    }
}
