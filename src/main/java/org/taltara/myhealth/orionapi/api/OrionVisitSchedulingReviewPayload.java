/*
 * Builds the body for reviewing or booking a scheduling slot. Most setters store one scalar under
 * a key matching their name. The provider/department payload is nested as a map, and
 * questionnaires become a list of maps. Calling a setter again replaces that key's earlier value.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class OrionVisitSchedulingReviewPayload extends OrionRequestPayload {

    public void setVisitTypeId(String visitTypeId) {
        payload_keyvalues.put("visitTypeId", visitTypeId);
    }

    public void setAppointmentTime(String appointmentTime) {
        payload_keyvalues.put("appointmentTime", appointmentTime);
    }

    public void setIsMobile(boolean isMobile) {
        payload_keyvalues.put("isMobile", isMobile);
    }

    public void setReviewOnly(boolean reviewOnly) {
        payload_keyvalues.put("reviewOnly", reviewOnly);
    }

    public void setLockSchedulingSlot(boolean lockSchedulingSlot) {
        payload_keyvalues.put("lockSchedulingSlot", lockSchedulingSlot);
    }

    public void setReservationKey(String reservationKey) {
        payload_keyvalues.put("reservationKey", reservationKey);
    }

    public void setAppointmentLength(String appointmentLength) {
        payload_keyvalues.put("appointmentLength", appointmentLength);
    }

    public void setComment(String comment) {
        payload_keyvalues.put("comment", comment);
    }

    public void setRescheduleCsn(String rescheduleCsn) {
        payload_keyvalues.put("rescheduleCsn", rescheduleCsn);
    }

    public void setTicketId(String ticketId) {
        payload_keyvalues.put("ticketId", ticketId);
    }

    /**
     * The provider and department ids arrive as their own payload; only its map goes under
     * "providerDepartment".
     */
    public void setProviderDepartment(OrionVisitSchedulingSlotProviderDepartmentPayload provDepartment) {
        payload_keyvalues.put("providerDepartment", provDepartment.payload_keyvalues);
    }

    public void setRescheduleReason(String rescheduleReason) {
        payload_keyvalues.put("rescheduleReason", rescheduleReason);
    }

    /**
     * Unlike the visit-questionnaire payload, the list here goes under "answeredQuestions". An
     * empty list adds no key at all, so an earlier non-empty value stays in place; a null list
     * throws NullPointerException from isEmpty.
     */
    public void setQuestionnaires(List<OrionSaveQuestionnairePayload> questionnaires) {
        if (!questionnaires.isEmpty()) {
            ArrayList<HashMap<String, Object>> questionnairePayload = new ArrayList<>();
            // Maps are added in list order, one per questionnaire, so two answers become a
            // two-element array.
            for (OrionSaveQuestionnairePayload questionnaire : questionnaires) {
                questionnairePayload.add(questionnaire.payload_keyvalues);
            }
            payload_keyvalues.put("answeredQuestions", questionnairePayload);
        }
    }

    public void setDecisionTreeId(String decisionTreeId) {
        payload_keyvalues.put("decisionTreeId", decisionTreeId);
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
     * Length values here are strings, not numbers, just as in setAppointmentLength.
     */
    public void setPrimaryProvLength(String primaryProvLength) {
        payload_keyvalues.put("primaryProvLength", primaryProvLength);
    }

    public void setIsSelfPay(boolean isSelfPay) {
        payload_keyvalues.put("isSelfPay", isSelfPay);
    }
}
