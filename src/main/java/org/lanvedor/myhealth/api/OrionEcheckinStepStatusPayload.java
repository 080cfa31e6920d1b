/*
 * Holds the "step" and "status" strings for one check-in step, used as an entry in the
 * "echeckinStepsStatus" list.
 */
package org.lanvedor.myhealth.api;

class OrionEcheckinStepStatusPayload extends OrionRequestPayload {

    public void setECheckinStepStatus(String status) {
        payload_keyvalues.put("status", status);
    }

    public void setECheckinStep(String step) {
        payload_keyvalues.put("step", step);
    }

}
