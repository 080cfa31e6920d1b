/*
 * A connection error for an HTTP status, which getCode returns and getMessage embeds, so code 404
 * gives "Http Failure 404".
 */
package org.lanvedor.myhealth.api;

public class HttpError extends ConnectionError {
    private int httpResponseCode;

    @Override
    public int getCode() {
        return this.httpResponseCode;
    }

    @Override
    public String getMessage() {
        return "Http Failure " + this.httpResponseCode;
    }

    public HttpError(int responseCode)
    {
        httpResponseCode = responseCode;
    }
}
