/*
 * Identifies the inpatient request to cancel by its requestId and attaches a free-text comment,
 * each under its own key.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInPatientCancelRequestPayload extends OrionRequestPayload {

    public void setRequestId(String v_requestId)
    {
        payload_keyvalues.put("requestId", v_requestId);
    }

    public void setComment(String v_comment)
    {
        payload_keyvalues.put("comment", v_comment);
    }

}
