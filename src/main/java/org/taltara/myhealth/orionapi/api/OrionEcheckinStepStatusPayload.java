/*
 * Fills the inherited payload_keyvalues with an eCheck-in step name and its status, each under its
 * own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionEcheckinStepStatusPayload extends OrionRequestPayload {

    public void setECheckinStepStatus(String v_status) {
        payload_keyvalues.put("status", v_status);
    }

    public void setECheckinStep(String v_step) {
        payload_keyvalues.put("step", v_step);
    }

}
