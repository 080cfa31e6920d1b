/*
 * Self sign-in body with a csn and a department id.
 */
package org.taltara.myhealth.orionapi.api;

class OrionSelfGPSSignInPayload extends OrionRequestPayload {

    public void setCSN(String CSN) {
        payload_keyvalues.put("csn", CSN);
    }

    public void setDepartmentId(String departmentId) {
        payload_keyvalues.put("departmentId", departmentId);
    }
}
