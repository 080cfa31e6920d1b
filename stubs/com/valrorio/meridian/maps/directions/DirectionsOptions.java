/*
 * Stands in for the indoor-maps SDK's DirectionsOptions
 * (com.valrorio.meridian.maps.directions.DirectionsOptions): the route display settings.
 */
package com.valrorio.meridian.maps.directions;

import java.io.Serializable;

public class DirectionsOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ROUTE_COLOR = 0xFF1E88E5;
    public boolean SHOW_STEP_DISTANCES = true;

    public DirectionsOptions() {
    }

    public DirectionsOptions(DirectionsOptions other) {
        set(other);
    }

    public static DirectionsOptions getDefaultOptions() {
        return new DirectionsOptions();
    }

    public void set(DirectionsOptions other) {
        if (other == null) {
            return;
        }
        ROUTE_COLOR = other.ROUTE_COLOR;
        SHOW_STEP_DISTANCES = other.SHOW_STEP_DISTANCES;
    }
}
