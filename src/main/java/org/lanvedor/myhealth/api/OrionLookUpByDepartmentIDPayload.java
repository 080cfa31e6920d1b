/*
 * Sends the department id under the generic key "payload", not "departmentId".
 */
package org.lanvedor.myhealth.api;

class OrionLookUpByDepartmentIDPayload extends OrionRequestPayload {

    public void setDepartmentId(String departmentId) {
        payload_keyvalues.put("payload", departmentId);
    }

}
