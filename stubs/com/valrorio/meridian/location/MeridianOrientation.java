/*
 * Stands in for the indoor-maps SDK's MeridianOrientation (com.valrorio.meridian.location): the
 * device heading in degrees, clockwise from the map's up direction.
 */
package com.valrorio.meridian.location;

public class MeridianOrientation {

    private final float heading;

    public MeridianOrientation(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
