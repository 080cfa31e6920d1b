package org.taltara.myhealth.orionapi.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * Payload that holds data for request. The payload member can be referenced and added data within the same package. <br>
 *
 */
class OrionRequestPayload {
    /**
     * Container for data in the request.
     */

    public String input;
    HashMap<String,Object> payload_keyvalues = new HashMap<String,Object>();

    /**
     * Fills input instead of returning a value. input stays null until this is called and goes
     * stale if the map changes afterwards.
     */
    public void getJson() {
        JSONObject obj = new JSONObject(payload_keyvalues);
        input = obj.toString();
    }

}
