/*
 * Carries one request's endpoint, optional JSON payload and optional query parameters from
 * MeridianApi to the connection task.
 */
package org.lanvedor.myhealth.api;

import java.util.LinkedHashMap;

class MeridianRequest {

    /**
     * Sent as the Content-Type header on every request.
     */
    static String contentType = "application/json; charset=UTF-8";
    MeridianEndpoint endpoint;
    MeridianRequestPayload payload;
    LinkedHashMap<String, String> params;

    MeridianRequest(MeridianEndpoint meridianEndpoint, MeridianRequestPayload payload) {
        this.endpoint = meridianEndpoint;
        this.payload = payload;
        // A null params map means no query string is appended.
        this.params = null;
    }

    MeridianRequest(MeridianEndpoint meridianEndpoint, MeridianRequestPayload payload, LinkedHashMap<String, String> params) {
        this.endpoint = meridianEndpoint;
        this.payload = payload;
        this.params = params;
    }

}
