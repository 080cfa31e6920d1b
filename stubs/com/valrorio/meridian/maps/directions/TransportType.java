/*
 * Stands in for the indoor-maps SDK's TransportType (com.valrorio.meridian.maps.directions): how the
 * route may be walked (ACCESSIBLE avoids stairs).
 */
package com.valrorio.meridian.maps.directions;

public enum TransportType {
    WALKING, ACCESSIBLE
}
