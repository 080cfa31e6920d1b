/*
 * Sends a scheduling reason-for-visit id under "schedReasonForVisitID" for the visit providers
 * request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionHealthRemindersVisitProvidersPayload extends OrionRequestPayload {
    public void setSchedReasonForVisitID(String v_id)
    {
        payload_keyvalues.put("schedReasonForVisitID", v_id);
    }
}
