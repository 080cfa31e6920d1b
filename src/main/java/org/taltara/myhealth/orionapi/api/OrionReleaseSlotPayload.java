/*
 * Carries only the reservation key, under the same key name the panel appointment payload uses.
 */
package org.taltara.myhealth.orionapi.api;

/**
 * Payload of ReleaseSlot
 *
 */
class OrionReleaseSlotPayload extends OrionRequestPayload
{

    public void setReservationKey(String key)
    {
        payload_keyvalues.put("reservationKey", key);
    }
}
