/*
 * Turns a list of reaction payloads into a list of their key-value maps stored under "Reactions",
 * keeping the input order; an empty list gives an empty one.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;

class OrionAddAllergyReactionsPayload extends OrionRequestPayload {

    public void setReactions(List<OrionRequestPayload> reactions) {
        List<Object> arrayList = new ArrayList<>();
        for (OrionRequestPayload reaction : reactions) {
            arrayList.add(reaction.payload_keyvalues);
        }

        payload_keyvalues.put("Reactions", arrayList);
    }
}
