/*
 * Stands in for the indoor-maps SDK's Transaction (com.valrorio.meridian.maps.Transaction): a batch
 * of markers to add, update or remove on a map view in one go.
 */
package com.valrorio.meridian.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Transaction {

    public enum Type { ADD, UPDATE, REMOVE }

    private final Type type;
    private final int animationDuration;
    private final List<Marker> markers;

    private Transaction(Builder builder) {
        this.type = builder.type;
        this.animationDuration = builder.animationDuration;
        this.markers = new ArrayList<>(builder.markers);
    }

    public Type getType() {
        return type;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public static class Builder {
        private Type type = Type.ADD;
        private int animationDuration;
        private final List<Marker> markers = new ArrayList<>();

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setAnimationDuration(int millis) {
            this.animationDuration = millis;
            return this;
        }

        public Builder addMarker(Marker marker) {
            if (marker != null) {
                markers.add(marker);
            }
            return this;
        }

        public Builder addMarkers(Collection<? extends Marker> markers) {
            for (Object marker : markers) {
                addMarker((Marker) marker);
            }
            return this;
        }

        public int getSize() {
            return markers.size();
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
