/*
 * Base request body: subclasses fill the map, and getJson writes its JSON text into input.
 */
package org.lanvedor.myhealth.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class OrionRequestPayload {
    Map<String, Object> payload_keyvalues = new HashMap<>();
    public String input;

    /**
     * Must run before input is read; any later map change needs another call.
     */
    public void getJson() {
        JSONObject jsonObjectResponse = new JSONObject(this.payload_keyvalues);
        input = jsonObjectResponse.toString();

    }
}
