/*
 * Carries an e-check-in status update. It holds the status string, the appointment-details map
 * nested under "appointmentId" and the step statuses under "echeckinStepsStatus".
 */
package org.lanvedor.myhealth.api;

import java.util.ArrayList;
import java.util.List;

class OrionECheckinUpdateStatusPayload extends OrionRequestPayload {

    public void setECheckInStatus(String echeckinStatus) {
        payload_keyvalues.put("echeckinStatus", echeckinStatus);
    }

    public void setAppointmentDetailsPayload(OrionEChekcinAppointmentDetailsPayload appointmentDetailsPayload) {
        payload_keyvalues.put("appointmentId", appointmentDetailsPayload.payload_keyvalues);
    }

    public void setECheckinStepStatusPayload(List<OrionEcheckinStepStatusPayload> echeckinStepStatusPayload) {
        // Each step payload's map is added in list order; an empty input list still stores an
        // empty list.
        List<Object> statusList = new ArrayList<>();
        for(int i=0;i<echeckinStepStatusPayload.size();i++){
            statusList.add(echeckinStepStatusPayload.get(i).payload_keyvalues);
        }
        payload_keyvalues.put("echeckinStepsStatus",statusList);
    }
}
