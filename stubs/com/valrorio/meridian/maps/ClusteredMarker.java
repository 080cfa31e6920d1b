/*
 * Stands in for the indoor-maps SDK's ClusteredMarker (com.valrorio.meridian.maps): one marker
 * standing for several close markers.
 */
package com.valrorio.meridian.maps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClusteredMarker extends Marker {

    private final List<Marker> markers;

    public ClusteredMarker(Context context, List<Marker> markers) {
        super(context);
        this.markers = new ArrayList<>(markers);
        float sx = 0;
        float sy = 0;
        for (Marker m : markers) {
            sx += m.getPosition()[0];
            sy += m.getPosition()[1];
        }
        if (!markers.isEmpty()) {
            setPosition(sx / markers.size(), sy / markers.size());
        }
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
