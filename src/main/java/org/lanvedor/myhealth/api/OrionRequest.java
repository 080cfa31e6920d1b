/*
 * Bundles what one call needs: the endpoint, the body payload, optional ordered string parameters
 * and a relationship id. Each of the three constructors fills all four fields, defaulting params
 * to null and the relationship id to an empty string.
 */
package org.lanvedor.myhealth.api;

import java.util.LinkedHashMap;

class OrionRequest {

    OrionEndpoint endpoint;
    OrionRequestPayload payload;
    /**
     * LinkedHashMap keeps the parameters in insertion order; this field is null when the
     * two-argument constructor is used.
     */
    LinkedHashMap<String,String> params;
    /**
     * Shared JSON content type with a UTF-8 charset, the same for every request.
     */
    static String contentType = "application/json; charset=UTF-8";
    String relationshipId;

    OrionRequest (OrionEndpoint endpoint, OrionRequestPayload payload) {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = null;
        // Set to an empty string, not null, by both shorter constructors; only the four-argument
        // constructor supplies a real value.
        this.relationshipId = "";
    }
    OrionRequest (OrionEndpoint endpoint, OrionRequestPayload payload,LinkedHashMap<String,String> params) {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = params;
         this.relationshipId = "";
    }
     OrionRequest (OrionEndpoint endpoint, OrionRequestPayload payload, String relationshipId, LinkedHashMap<String,String> params) {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = params;
        this.relationshipId = relationshipId;
    }
}
