/*
 * Records a failed HTTP status: getCode returns it and getMessage renders it, so 404 becomes "Http
 * Failure 404".
 */
package org.taltara.myhealth.orionapi.api;

public class HttpError extends ConnectionError {

    private int httpResponseCode;

    @Override
    public int getCode() {
        return httpResponseCode;
    }

    @Override
    public String getMessage() {
        return "Http Failure " + httpResponseCode;
    }

    public HttpError(int connectionResult) {
        httpResponseCode = connectionResult;
    }

}
