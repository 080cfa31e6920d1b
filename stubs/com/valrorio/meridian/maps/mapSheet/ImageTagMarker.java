/*
 * Stands in for the indoor-maps SDK's ImageTagMarker (com.valrorio.meridian.maps.mapSheet): an asset
 * tag's marker drawn with the tag's picture.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.Context;

import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagMarker;

public class ImageTagMarker extends TagMarker {

    private final int size;

    public ImageTagMarker(Context context, TagBeacon tag) {
        this(context, tag, 40);
    }

    /** @param size marker size in dp */
    public ImageTagMarker(Context context, TagBeacon tag, int size) {
        super(context, tag);
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
