/*
 * Holds the insurance coverage fields for an e-check-in insurance update. Each setter stores its
 * string under a key in the inherited payload_keyvalues map, such as "payorId", "groupNumber" or
 * "subscriberLName". Some setter names have a lower-case letter after "set", but the key always
 * matches the parameter name. No value is checked or formatted here, so dates such as fromDate are
 * passed on exactly as given.
 */
package org.lanvedor.myhealth.api;

class OrionECheckinCoveragePayload extends OrionRequestPayload {

    public void setComments(String comments) {
        payload_keyvalues.put("comments", comments);
    }
    public void setSubscriberFName(String subscriberFName) {
        payload_keyvalues.put("subscriberFName", subscriberFName);
    }
    public void setPayorId(String payorId) {
        payload_keyvalues.put("payorId", payorId);
    }
    public void setFromDate(String fromDate) {
        payload_keyvalues.put("fromDate", fromDate);
    }
    public void setGroupName(String groupName) {
        payload_keyvalues.put("groupName", groupName);
    }
    public void setGroupNumber(String groupNumber) {
        payload_keyvalues.put("groupNumber", groupNumber);
    }
    public void setstatus(String status) {
        payload_keyvalues.put("status", status);
    }
    public void setcoverageID(String coverageID) {
        payload_keyvalues.put("coverageID", coverageID);
    }
    public void setplanName(String planName) {
        payload_keyvalues.put("planName", planName);
    }
    public void setsubscriberLName(String subscriberLName) {
        payload_keyvalues.put("subscriberLName", subscriberLName);
    }
    public void setmemberId(String memberId) {
        payload_keyvalues.put("memberId", memberId);
    }
    public void setsubscriberNumber(String subscriberNumber) {
        payload_keyvalues.put("subscriberNumber", subscriberNumber);
    }
    public void setpayorName(String payorName) {
        payload_keyvalues.put("payorName", payorName);
    }

}
