/*
 * Stands in for the indoor-maps SDK's Marker (com.valrorio.meridian.maps.Marker): something drawn
 * at a map position (placemark pin, tag, friend, selection). The stand-in draws nothing; it keeps
 * the position, name and callout text the app reads.
 */
package com.valrorio.meridian.maps;

import android.content.Context;

/**
 * Keeps position, weight, callout flag, name and callout texts as plain fields, and the callout
 * title falls back to the name; builders gather position and name, which apply copies onto a
 * marker, skipping a null name.
 */
public abstract class Marker {

    private final Context context;
    private float x;
    private float y;
    private int weight;
    private boolean showsCallout = true;
    private String name;
    private String calloutTitle;
    private String calloutDetails;

    protected Marker(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** @return {x, y} in map units */
    public float[] getPosition() {
        return new float[]{x, y};
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean getShowsCallout() {
        return showsCallout;
    }

    public void setShowsCallout(boolean showsCallout) {
        this.showsCallout = showsCallout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCalloutTitle() {
        return calloutTitle != null ? calloutTitle : name;
    }

    public void setCalloutTitle(String calloutTitle) {
        this.calloutTitle = calloutTitle;
    }

    public String getCalloutDetails() {
        return calloutDetails;
    }

    public void setCalloutDetails(String calloutDetails) {
        this.calloutDetails = calloutDetails;
    }

    /**
     * Base of the markers' builders: position and name.
     */
    public abstract static class Builder<T extends Builder<T>> {
        protected final Context context;
        protected float x;
        protected float y;
        protected String name;

        protected Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setName(String name) {
            this.name = name;
            return (T) this;
        }

        protected <M extends Marker> M apply(M marker) {
            marker.setPosition(x, y);
            if (name != null) {
                marker.setName(name);
            }
            return marker;
        }
    }
}
