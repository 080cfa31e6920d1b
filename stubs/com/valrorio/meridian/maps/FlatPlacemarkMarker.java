/*
 * Stands in for the indoor-maps SDK's FlatPlacemarkMarker (com.valrorio.meridian.maps): a
 * placemark marker drawn flat on the map, used for placemarks otherwise hidden.
 */
package com.valrorio.meridian.maps;

import android.content.Context;

import com.valrorio.meridian.editor.Placemark;

public class FlatPlacemarkMarker extends PlacemarkMarker {

    public FlatPlacemarkMarker(Context context, Placemark placemark) {
        super(context, placemark);
    }

    public static class Builder extends Marker.Builder<Builder> {
        private Placemark placemark;

        public Builder(Context context) {
            super(context);
        }

        public Builder setPlacemark(Placemark placemark) {
            this.placemark = placemark;
            return this;
        }

        public FlatPlacemarkMarker build() {
            if (placemark == null) {
                throw new IllegalStateException("A placemark is required");
            }
            return new FlatPlacemarkMarker(context, placemark);
        }
    }
}
