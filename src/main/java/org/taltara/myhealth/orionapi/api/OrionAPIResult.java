/*
 * Holds the outcome of one call as a response object and a connection error; the error stays null
 * until setConnectionError assigns one.
 */
package org.taltara.myhealth.orionapi.api;

public class OrionAPIResult {

    private ConnectionError connectionError = null;
    public OrionResponse responseObject;

    public ConnectionError getConnectionError() {
        return connectionError;
    }

    public OrionResponse getResponseObject() {
        return responseObject;
    }

    public void setConnectionError(ConnectionError connectionError) {
        this.connectionError = connectionError;
    }
}
