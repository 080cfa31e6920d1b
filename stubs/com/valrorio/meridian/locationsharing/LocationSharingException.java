/*
 * Stands in for the indoor-maps SDK's LocationSharingException (com.valrorio.meridian.locationsharing).
 */
package com.valrorio.meridian.locationsharing;

public class LocationSharingException extends Exception {

    public LocationSharingException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
