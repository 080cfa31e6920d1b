/*
 * Builds a request to add an allergy: plain setters store name, date, baseID, comment and csn, and
 * setAllergyReactions nests the reaction codes under allergyReactions.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.ArrayList;
import java.util.List;

class OrionAddAllergyPayload extends OrionRequestPayload {
    public void setName(String name) {
        payload_keyvalues.put("name", name);
    }

    public void setDate(String date) {
        payload_keyvalues.put("date", date);
    }

    public void setBaseId(String baseId) {
        payload_keyvalues.put("baseID", baseId);
    }

    public void setComment(String comment) {
        payload_keyvalues.put("comment", comment);
    }

    public void setCsn(String csn) {
        payload_keyvalues.put("csn", csn);
    }

    public void setAllergyReactions(List<Integer> reactionValues) {
        List<OrionRequestPayload> reactions = new ArrayList<>();

        // Null or empty input leaves allergyReactions unset instead of writing an empty list; for
        // [3, 7] the key holds a map whose Reactions entry is [{Value: 3}, {Value: 7}].
        if (reactionValues != null && !reactionValues.isEmpty()) {
            for (int value : reactionValues) {
                OrionRequestPayload reaction = new OrionRequestPayload();
                reaction.payload_keyvalues.put("Value", value);
                reactions.add(reaction);
            }
            OrionAddAllergyReactionsPayload payload = new OrionAddAllergyReactionsPayload();

            payload.setReactions(reactions);

            payload_keyvalues.put("allergyReactions", payload.payload_keyvalues);
        }
    }
}
