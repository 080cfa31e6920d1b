/*
 * Wraps a local exception as a ConnectionError and reports that exception's message as its own.
 */
package org.taltara.myhealth.orionapi.api;

public class ClientError extends ConnectionError {

    @Override
    public String getMessage() {
        return exception.getMessage();
    }

    private Exception exception;

    public ClientError(Exception e){
        exception = e;
    }



}
