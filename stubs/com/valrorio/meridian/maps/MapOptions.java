/*
 * Stands in for the indoor-maps SDK's MapOptions (com.valrorio.meridian.maps.MapOptions): the
 * display settings of a map view that the app's code reads or sets.
 */
package com.valrorio.meridian.maps;

import java.io.Serializable;

public class MapOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Colour of selections, buttons and the route line. */
    public int ACCENT_COLOR = 0xFF1E88E5;
    /** Shows details in a bottom sheet instead of callouts. */
    public boolean USE_BOTTOMSHEET;
    public boolean HIDE_LEVELS_CONTROL;
    public boolean HIDE_LOCATION_BUTTON;

    public MapOptions() {
    }

    public MapOptions(MapOptions other) {
        set(other);
    }

    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }

    /** Copies every setting of other into this object. */
    public void set(MapOptions other) {
        if (other == null) {
            return;
        }
        ACCENT_COLOR = other.ACCENT_COLOR;
        USE_BOTTOMSHEET = other.USE_BOTTOMSHEET;
        HIDE_LEVELS_CONTROL = other.HIDE_LEVELS_CONTROL;
        HIDE_LOCATION_BUTTON = other.HIDE_LOCATION_BUTTON;
    }
}
