/*
 * Stands in for the indoor-maps SDK's OrientationDetector (com.valrorio.meridian.location): tells
 * whether the user faces along the current route step.
 */
package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

public abstract class OrientationDetector {

    public interface Listener {
        void onOrientationRight();

        void onOrientationWrong();
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step);

    /** Forgets the last verdict, e.g. when directions end. */
    public abstract void reset();
}
