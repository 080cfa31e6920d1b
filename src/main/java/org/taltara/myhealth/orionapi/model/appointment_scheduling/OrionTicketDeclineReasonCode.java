/*
 * Holds one decline reason as a code and a title, both read in init with "" as the fallback;
 * OrionTicketDeclineReasons collects these.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionTicketDeclineReasonCode extends OrionModelExtended {
    private String reasonCode;
    private String reasonTitle;

    @Override
    protected void init() {
        reasonCode = getValue("reasonCode", "");
        reasonTitle = getValue("reasonTitle", "");
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }
}
