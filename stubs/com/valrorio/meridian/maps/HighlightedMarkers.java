/*
 * Stands in for the indoor-maps SDK's HighlightedMarkers (com.valrorio.meridian.maps): a group of
 * markers shown highlighted together (e.g. every restroom of a floor).
 */
package com.valrorio.meridian.maps;

import java.util.ArrayList;
import java.util.List;

public class HighlightedMarkers extends Marker {

    private final List<Marker> markers;

    HighlightedMarkers(List<Marker> markers) {
        super(markers.isEmpty() ? null : markers.get(0).getContext());
        this.markers = new ArrayList<>(markers);
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /** @return the grouped marker itself when it belongs to this group, else null */
    public Marker markerForHighlightedMarker(Marker marker) {
        return markers.contains(marker) ? marker : null;
    }

    public static class Builder {
        private final List<Marker> markers;

        public Builder(List<Marker> markers) {
            this.markers = markers;
        }

        public HighlightedMarkers build() {
            return new HighlightedMarkers(markers);
        }
    }
}
