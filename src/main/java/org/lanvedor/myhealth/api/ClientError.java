/*
 * Wraps a caught exception as a connection error and reports that exception's message.
 */
package org.lanvedor.myhealth.api;

public class ClientError extends ConnectionError {
    private Exception exception;

    public ClientError(Exception ex) {
        exception = ex;
    }

    public String getMessage() {
        return exception.getMessage();
    }
}
