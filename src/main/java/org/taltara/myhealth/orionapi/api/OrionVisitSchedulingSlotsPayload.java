/*
 * Builds the body for looking up open scheduling slots. Scalar setters store visit type, date
 * range, reschedule, decision-tree, ticket and reason-for-visit values under matching keys.
 * Provider/department pairs become a list of maps under "providerDepartments".
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;

class OrionVisitSchedulingSlotsPayload extends OrionRequestPayload {

    public void setVisitTypeId(String visitTypeId) {
        payload_keyvalues.put("visitTypeId", visitTypeId);
    }

    /**
     * Dates are passed as strings; this class does no parsing or checking of the range.
     */
    public void setStartDate(String startDate) {
        payload_keyvalues.put("startDate", startDate);
    }

    public void setEndDate(String endDate) {
        payload_keyvalues.put("endDate", endDate);
    }

    public void setTeamAllowed(boolean teamAllowed) {
        payload_keyvalues.put("teamAllowed", teamAllowed);
    }

    public void setRescheduleCsn(String rescheduleCsn) {
        payload_keyvalues.put("rescheduleCsn", rescheduleCsn);
    }

    public void setDecisionTreeId(String decisionTreeId) {
        payload_keyvalues.put("decisionTreeId", decisionTreeId);
    }

    public void setTicketId(String ticketId) {
        payload_keyvalues.put("ticketId", ticketId);
    }

    public void setReasonForVisitLine(String reasonForVisitLine) {
        payload_keyvalues.put("reasonForVisitLine", reasonForVisitLine);
    }

    public void setReasonForVisitValue(String reasonForVisitValue) {
        payload_keyvalues.put("reasonForVisitValue", reasonForVisitValue);
    }

    public void setTopicId(String topicId) {
        payload_keyvalues.put("topicId", topicId);
    }

    /**
     * Each element's map is added in order, so two pairs give a two-entry array. An empty list
     * still stores an empty array, and a null list throws from the loop.
     */
    public void setProviderDepartments(ArrayList<OrionVisitSchedulingSlotProviderDepartmentPayload> providerDepartments) {
        ArrayList<HashMap<String, Object>> providerDepartmentPayloads = new ArrayList<>();
        for (OrionVisitSchedulingSlotProviderDepartmentPayload providerDepartment : providerDepartments) {
            providerDepartmentPayloads.add(providerDepartment.payload_keyvalues);
        }
        payload_keyvalues.put("providerDepartments", providerDepartmentPayloads);
    }
}
