/*
 * Stands in for the indoor-maps SDK's DirectionsStartSearchResult (com.valrorio.meridian.search):
 * the start point picked for directions when the user's location is unknown.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.Placemark;

public class DirectionsStartSearchResult {

    private final Placemark placemark;

    public DirectionsStartSearchResult(Placemark placemark) {
        this.placemark = placemark;
    }

    public Placemark getPlacemark() {
        return placemark;
    }
}
