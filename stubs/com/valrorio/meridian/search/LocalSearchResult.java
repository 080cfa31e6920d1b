/*
 * Stands in for the indoor-maps SDK's LocalSearchResult (com.valrorio.meridian.search): a placemark
 * found near the user, with its distance in meters.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.Placemark;

public class LocalSearchResult {

    private final Placemark placemark;
    private final double distance;

    public LocalSearchResult(Placemark placemark, double distance) {
        this.placemark = placemark;
        this.distance = distance;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    /** Straight-line distance in meters from the search location, on the same map. */
    public double getDistance() {
        return distance;
    }
}
