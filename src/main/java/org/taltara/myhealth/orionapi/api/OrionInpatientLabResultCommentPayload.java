/*
 * Carries an order id under "orderId" for an inpatient lab result comment request.
 */
package org.taltara.myhealth.orionapi.api;

class OrionInpatientLabResultCommentPayload  extends OrionRequestPayload {
    public void setOrderId(String v_id)
    {
        payload_keyvalues.put("orderId", v_id);
    }
}
