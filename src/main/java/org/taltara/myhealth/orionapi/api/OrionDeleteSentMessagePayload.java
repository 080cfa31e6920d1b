/*
 * Sends a single message id, wrapped in a one-element list under the key "list".
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;

class OrionDeleteSentMessagePayload extends OrionRequestPayload {
    /**
     * Each call builds a new one-element list and puts it under the same key.
     */
    public void setMessageId(String value){
        List<String> list = new ArrayList<>();
        list.add(value);
        payload_keyvalues.put("list", list);
    }

}
