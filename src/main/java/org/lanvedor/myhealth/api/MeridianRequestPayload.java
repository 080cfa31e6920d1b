/*
 * Holds key-values for a request body; getJson must run before input is read, since input stays
 * null until then.
 */
package org.lanvedor.myhealth.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MeridianRequestPayload {
    Map<String, Object> payload_keyvalues = new HashMap<>();
    public String input;

    public void getJson(){
        JSONObject json = new JSONObject(payload_keyvalues);
        input = json.toString();
    }
}
