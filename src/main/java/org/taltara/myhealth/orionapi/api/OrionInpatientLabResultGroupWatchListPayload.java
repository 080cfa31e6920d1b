/*
 * Builds a user setting update for a lab result group watch list from a ticket, the setting key
 * and the list of tests.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;

class OrionInpatientLabResultGroupWatchListPayload extends OrionRequestPayload
{
    public void setTicket(String v_ticket)
    {
        payload_keyvalues.put("ticket", v_ticket);
    }

    public void setTests(ArrayList<String> v_value) {
        // Tests go under "value" as an Object[] copy, and setKey writes "userSettingKey".
        payload_keyvalues.put("value", v_value.toArray());
    }

    public void setKey(String v_userSettingKey) {
        payload_keyvalues.put("userSettingKey", v_userSettingKey);
    }
}
