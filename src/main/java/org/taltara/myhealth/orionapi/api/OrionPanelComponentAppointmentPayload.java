package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.Map;

/**
 * Payload that consists of a PanelComponentAppointment
 *
 */
class OrionPanelComponentAppointmentPayload extends OrionRequestPayload
{
    /**
     * set the patient's PanelId
     * @param id
     */
    public void setPanelId(String id)
    {
        payload_keyvalues.put("panelId", id);
    }

    /**
     * set the patient's BundleId
     * @param id
     */
    public void setBundleId(String id) {
        payload_keyvalues.put("bundleId", id);
    }

    /**
     * set the patient's VisitTypeId
     * @param id
     */
    public void setVisitTypeId(String id)
    {
        payload_keyvalues.put("visitTypeId", id);
    }

    /**
     * set whether a team is allowed
     *
     */
    public void setTeamAllowed(boolean isAllowed) {
        // Stored as a Boolean, so the JSON gets true or false rather than a string.
        payload_keyvalues.put("teamAllowed", isAllowed);
    }

    /**
     * set the patient's array of requestIds
     * @param requestIdsArrList
     */
    public void setRequestIds(ArrayList<String> requestIdsArrList) {
        // toArray copies the list at this moment, so later additions to the ArrayList are not
        // sent. A null list throws NullPointerException.
        payload_keyvalues.put("requestIds", requestIdsArrList.toArray());
    }

    /**
     * set the patient's array of orderIds
     * @param orderIdsArrList
     */
    public void setOrderIds(ArrayList<String> orderIdsArrList) {
        payload_keyvalues.put("orderIds", orderIdsArrList.toArray());
    }

    /**
     * set the patient's array of decisionTreeIds
     * @param decisionTreeIdsArrList
     */
    public void setDecisionTreeIds(ArrayList<String> decisionTreeIdsArrList) {
        payload_keyvalues.put("decisionTreeIds", decisionTreeIdsArrList.toArray());
    }

    /**
     * set the patient's array of patientAnswerIds
     * @param patientAnswerIdsArrList
     */
    public void setPatientAnswerIds(ArrayList<String> patientAnswerIdsArrList) {
        // Follows the same snapshot rule as the other ID lists, and an empty list sends an empty
        // array.
        payload_keyvalues.put("patientAnswerIds", patientAnswerIdsArrList.toArray());
    }

    /**
     * set the patient's list of VisitProviderDepartments
     * @param providerList
     */
    public void setProviderDepartments(ArrayList<OrionVisitSchedulingSlotProviderDepartmentPayload> providerList)
    {
        // Collects each item's live map into a new list, so fields set on an item later still
        // reach the JSON. An empty input sends an empty array.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (OrionVisitSchedulingSlotProviderDepartmentPayload item : providerList)
        {
            list.add(item.payload_keyvalues);
        }

        payload_keyvalues.put("visitProviderDepartments", list);
    }

    /**
     * set the patient's selected Provider Id
     */
    public void setSelectedProviderId(String providerId)
    {
        payload_keyvalues.put("selectedProviderId", providerId);
    }

    /**
     * set the patient's selected Department Id
     */
    public void setSelectedDepartmentId(String departmentId)
    {
        payload_keyvalues.put("selectedDepartmentId", departmentId);
    }

    /**
     * set the patient's selected Time Slot
     */
    public void setSelectedTimeslot(String selectedTimeslot)
    {
        // The key is spelled selectedTimeSlot, with a capital S.
        payload_keyvalues.put("selectedTimeSlot", selectedTimeslot);
    }

    /**
     * set the patient's selected primary provider length
     */
    public void setSelectedPrimaryProvLength(String primaryProvLength)
    {
        payload_keyvalues.put("selectedPrimaryProvLength", primaryProvLength);
    }

    /**
     * set the patient's selected time slot length
     */
    public void setSelectedTimeSlotLength(String selectedTimeSlotLength)
    {
        payload_keyvalues.put("selectedTimeSlotLength", selectedTimeSlotLength);
    }

    /**
     * set the patient's selected reservationKey
     */
    public void setReservationKey(String reservationKey)
    {
        payload_keyvalues.put("reservationKey", reservationKey);
    }

}
