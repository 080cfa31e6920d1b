/*
 * A MeridianRequest built from an endpoint and payload that also carries two string values,
 * visible only inside the package.
 */
package org.lanvedor.myhealth.api;

/**
 * A Meridian request to the file storage, signed with the two values the Orion server hands out
 * in its device data (access key id and secret key).
 */
class AWSRequest extends MeridianRequest {

    /**
     * Both values are null until their setters are called.
     */
    private String value1;
    private String value2;

    AWSRequest(MeridianEndpoint meridianEndpoint, MeridianRequestPayload payload) {
        super(meridianEndpoint, payload);
    }

    String getValue1() {
        return value1;
    }

    void setValue1(String value1) {
        this.value1 = value1;
    }

    String getValue2() {
        return value2;
    }

    void setValue2(String value2) {
        this.value2 = value2;
    }
}
