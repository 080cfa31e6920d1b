/*
 * Builds a request body from a csn and a department id, stored under csn and departmentId.
 */
package org.taltara.myhealth.orionapi.api;

class OrionArrivedLoggedInPayload extends OrionRequestPayload {

    public void setCSN(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    public void setDepartmentId(String departmentId) {
        payload_keyvalues.put("departmentId", departmentId);
    }
}
