/*
 * Bundles what one call needs: an endpoint, a payload, optional string parameters kept in
 * insertion order, and a relationship id. The three constructors differ only in which of these the
 * caller supplies, defaulting params to null and relationshipId to an empty string.
 */
package org.taltara.myhealth.orionapi.api;

import java.util.LinkedHashMap;

/**
 * Container object that consists of a endpoint and a payload object.
 *
 */
class OrionRequest
{
    static String contentType = "application/json; charset=UTF-8";
    OrionEndpoint endpoint;
    OrionRequestPayload payload;
    /**
     * Null when the two-argument constructor is used, so code reading it has to handle null.
     */
    LinkedHashMap<String, String> params;
    String relationshipId;

    OrionRequest(OrionEndpoint endpoint, OrionRequestPayload payload)
    {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = null;
        this.relationshipId = "";
    }

    OrionRequest(OrionEndpoint endpoint, OrionRequestPayload payload, LinkedHashMap<String, String> params)
    {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = params;
        this.relationshipId = "";
    }

    OrionRequest(OrionEndpoint endpoint, OrionRequestPayload payload, String relationshipId, LinkedHashMap<String, String> params)
    {
        this.endpoint = endpoint;
        this.payload = payload;
        this.params = params;
        this.relationshipId = relationshipId;
    }

}
