/*
 * Holds the outcome of an API call as a response object, plus a connection error that stays null
 * until one is set.
 */
package org.lanvedor.myhealth.api;

public class OrionAPIResult {

    public OrionResponse responseObject;
    private ConnectionError connectionError = null;

    public void setConnectionError(ConnectionError undeterminedError) {
        connectionError =  undeterminedError;
    }

    public ConnectionError getConnectionError() {
        return connectionError;
    }

    public OrionResponse getResponseObject() {
        return responseObject;
    }
}
