package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.Map;

/**
 * Payload that consists of a PanelSchedulingReviewPayload
 *
 */
class OrionPanelSchedulingReviewPayload extends OrionRequestPayload {
    /**
     * set the reviewOnly flag
     * @param reviewOnly
     */
    public void setReviewOnly(boolean reviewOnly)
    {
        // The boolean flags in this payload are stored as Booleans and serialize as true or false.
        payload_keyvalues.put("reviewOnly", reviewOnly);
    }

    /**
     * set the lockSchedulingSlot value
     * @param lockSchedulingSlot
     */
    public void setLockSchedulingSlot(boolean lockSchedulingSlot)
    {
        payload_keyvalues.put("lockSchedulingSlot", lockSchedulingSlot);
    }

    /**
     * set if the current credit card is a selfpay one
     * @param isSelfPay
     */
    public void setIsSelfPay(boolean isSelfPay)
    {
        payload_keyvalues.put("isSelfPay", isSelfPay);
    }

    /**
     * set the comment
     * @param comment
     */
    public void setComment(String comment)
    {
        payload_keyvalues.put("comment", comment);
    }

    /**
     * set the isMobile property
     * @param isMobile
     */
    public void setIsMobile(boolean isMobile)
    {
        payload_keyvalues.put("isMobile", isMobile);
    }

    /**
     * set the panelAppointments. Make sure PanelComponentAppointments in panelAppointments has all necessary values.
     * @param panelAppointments
     */
    public void setPanelAppointments(ArrayList<OrionPanelComponentAppointmentPayload> panelAppointments)
    {
        // Keeps each appointment's live map under multiAppointments. Keys set on an item before
        // getJson are sent, and keys never set are omitted.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (OrionPanelComponentAppointmentPayload item : panelAppointments)
        {
            list.add(item.payload_keyvalues);
        }

        payload_keyvalues.put("multiAppointments", list);
    }
}
