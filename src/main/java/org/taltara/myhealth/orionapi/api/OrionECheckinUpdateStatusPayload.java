/*
 * Reports e-checkin progress: a status string, the appointment map, a self-pay flag and a list of
 * per-step statuses.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;

class OrionECheckinUpdateStatusPayload extends OrionRequestPayload {
    public void setECheckInStatus(String value){
        payload_keyvalues.put("echeckinStatus",value);
    }
    public void setAppointmentDetailsPayload(OrionEChekcinAppointmentDetailsPayload detailsPayload){
        payload_keyvalues.put("appointmentId",detailsPayload.payload_keyvalues);
    }
    /**
     * Collects each step payload's map in list order into a new list, so the request carries plain
     * maps rather than payload objects.
     */
    public void setECheckinStepStatusPayload(List<OrionEcheckinStepStatusPayload> stepStatusPayloads){
        List<Object> stepStatusPayloadObj = new ArrayList<>();
        for(int i = 0; i < stepStatusPayloads.size(); i++){
            OrionEcheckinStepStatusPayload stepStatusPayload = stepStatusPayloads.get(i);
            stepStatusPayloadObj.add(stepStatusPayload.payload_keyvalues);
        }
        payload_keyvalues.put("echeckinStepsStatus",stepStatusPayloadObj);
    }
    public void setIsSelfPay(boolean value){
        payload_keyvalues.put("isSelfPay", value);
    }

}
