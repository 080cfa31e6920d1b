/*
 * Stands in for the indoor-maps SDK's TagMarker (com.valrorio.meridian.tags): the marker of an
 * asset tag at its last position.
 */
package com.valrorio.meridian.tags;

import android.content.Context;

import com.valrorio.meridian.maps.Marker;

public class TagMarker extends Marker {

    private final TagBeacon tagBeacon;

    public TagMarker(Context context, TagBeacon tagBeacon) {
        super(context);
        this.tagBeacon = tagBeacon;
        setName(tagBeacon.getName());
        if (tagBeacon.getLocation() != null) {
            setPosition(tagBeacon.getLocation().getPoint().x, tagBeacon.getLocation().getPoint().y);
        }
    }

    public TagBeacon getTagBeacon() {
        return tagBeacon;
    }
}
