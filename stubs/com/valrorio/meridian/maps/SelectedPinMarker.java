/*
 * Stands in for the indoor-maps SDK's SelectedPinMarker (com.valrorio.meridian.maps): the pin shown
 * over the selected marker.
 */
package com.valrorio.meridian.maps;

import android.content.Context;

import com.valrorio.meridian.editor.Placemark;

public class SelectedPinMarker extends Marker {

    private Placemark placemark;
    private int tintColor;
    private int iconId;

    SelectedPinMarker(Context context) {
        super(context);
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public int getTintColor() {
        return tintColor;
    }

    public int getIconId() {
        return iconId;
    }

    public static class Builder extends Marker.Builder<Builder> {
        private Placemark placemark;
        private int tintColor;
        private int iconId;

        public Builder(Context context) {
            super(context);
        }

        public Builder setPlacemark(Placemark placemark) {
            this.placemark = placemark;
            return this;
        }

        public Builder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public SelectedPinMarker build() {
            SelectedPinMarker marker = apply(new SelectedPinMarker(context));
            marker.placemark = placemark;
            marker.tintColor = tintColor;
            marker.iconId = iconId;
            if (placemark != null) {
                marker.setName(placemark.getName());
            }
            return marker;
        }
    }
}
