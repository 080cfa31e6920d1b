/*
 * Base for request failures, with defaults meaning no detail: zero codes, null property, not an
 * API error, empty message.
 */
package org.taltara.myhealth.orionapi.api;

public abstract class ConnectionError {

    public int getCode() {
       return 0;
    }

    public int getErrorCode() {
        return 0;
    }

    public Integer getProperty(String key) {
        return null;
    }

    public boolean isApiError() {
        return false;
    }

    public String getMessage() {
        return "";
    }

}
