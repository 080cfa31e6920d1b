package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.Map;

/**
 * Start and end dates are passed through as strings; no format or order is checked here.
 */
class OrionPanelSchedulingSlotsPayload extends OrionRequestPayload {
    /**
     * set the startDate value
     * @param startDate
     */
    public void setStartDate(String startDate) { payload_keyvalues.put("startDate", startDate); }

    /**
     * set the endDate value
     * @param endDate
     */
    public void setEndDate(String endDate) { payload_keyvalues.put("endDate", endDate); }

    /**
     * set the panelAppointments. Make sure PanelComponentAppointments in panelAppointments has all necessary values.
     * @param panelAppointments
     */
    public void setPanelAppointments(ArrayList<OrionPanelComponentAppointmentPayload> panelAppointments)
    {
        // Uses the same multiAppointments key and live-map rule as the review payload.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (OrionPanelComponentAppointmentPayload item : panelAppointments)
        {
            list.add(item.payload_keyvalues);
        }

        payload_keyvalues.put("multiAppointments", list);
    }
}
