/*
 * Wraps a single message id in a new one-element list stored under the key "list".
 */
package org.lanvedor.myhealth.api;

import java.util.ArrayList;
import java.util.List;

class OrionDeleteSentMessagePayload extends OrionRequestPayload {

    public void setMessageId(String id) {
        List<String> list = new ArrayList<>();
        list.add(id);
        payload_keyvalues.put("list", list);
    }
}
