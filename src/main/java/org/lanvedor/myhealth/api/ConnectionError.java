/*
 * Base for connection failures, where every accessor returns a neutral default (false, null, empty
 * text or zero) unless a subclass overrides it.
 */
package org.lanvedor.myhealth.api;

public abstract class ConnectionError {
    public boolean isApiError() { return false; };

    public Integer getProperty(String name) {
        return null;
    }

    public String getMessage() {
        return "";
    }

    public int getErrorCode() {
        return 0;
    }

    public int getCode() {
        return 0;
    }
}
