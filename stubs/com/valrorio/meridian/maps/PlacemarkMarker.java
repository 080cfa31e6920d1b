/*
 * Stands in for the indoor-maps SDK's PlacemarkMarker (com.valrorio.meridian.maps): the pin the map
 * view draws for a placemark, with its icon options.
 */
package com.valrorio.meridian.maps;

import android.content.Context;

import com.valrorio.meridian.editor.Placemark;

/**
 * Copies the placemark's position, name and type name once, at construction; its pin icon follows
 * the type, while the colour is fixed for every placemark.
 */
public class PlacemarkMarker extends Marker {

    private final Placemark placemark;
    private final PlacemarkMarkerOptions options;

    public PlacemarkMarker(Context context, Placemark placemark) {
        super(context);
        this.placemark = placemark;
        this.options = new PlacemarkMarkerOptions(placemark);
        setPosition(placemark.getX(), placemark.getY());
        setName(placemark.getName());
        setCalloutTitle(placemark.getName());
        setCalloutDetails(placemark.getTypeName());
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public String getPlacemarkId() {
        return placemark == null ? null : placemark.getId();
    }

    public PlacemarkMarkerOptions getPlacemarkMarkerOptions() {
        return options;
    }

    /** Icon and colour of a placemark's pin. */
    public static class PlacemarkMarkerOptions {
        private final int iconColor;
        private final int icon;

        PlacemarkMarkerOptions(Placemark placemark) {
            com.valrorio.meridian.util.Icons.Type type = com.valrorio.meridian.util.Icons.Type.fromString(placemark.getType());
            this.icon = type.getIconResource();
            this.iconColor = 0xFF1E88E5;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getIcon() {
            return icon;
        }
    }
}
