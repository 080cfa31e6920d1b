package org.taltara.myhealth.orionapi.api;

class OrionVisitSchedulingSlotProviderDepartmentPayload extends OrionRequestPayload {

    public void setProviderId(String providerId) {
        payload_keyvalues.put("providerId", providerId);
    }

    public void setDepartmentId(String departmentId) {
        payload_keyvalues.put("departmentId", departmentId);
    }
}
